package com.quavarex.matchygame;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/*******************
 * Dialog fragment to display message and score information to the user.
 */
public class GameOverDialogFragment extends DialogFragment {

    /*****************
     * On creation, get our score (and high score) values,
     * then construct and display the dialog box.
     * @param savedInstanceState Unused
     * @return The constructed alert dialog for display.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Disallow canceling dialog unless user clicks option button.
        setCancelable(false);
        // Get the score and high score information.
        Bundle args = getArguments();
        // Keys match GameActivity.showGameOver and default to 0. Arguments must be set before
        // show, because getArguments has no null check here.
        int score = args.getInt("score", 0);
        int highScore = args.getInt("high_score", 0);
        // Create builder for alert popup.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Create custom TextView for title to avoid colored divider from default style.
        TextView titleTV = new TextView(getActivity());
        titleTV.setText("Game Over");
        titleTV.setGravity(Gravity.CENTER);
        titleTV.setTextColor(Color.WHITE);
        // The float overload of setTextSize uses sp units.
        titleTV.setTextSize(25);
        titleTV.setPadding(10, 15, 10, 15);
        // Create custom view and update its elements to display the score info.
        LinearLayout ll = new LinearLayout(getActivity());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);
        TextView scoreTV = new TextView(getActivity());
        scoreTV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Locale.US fixes the number format, giving for example "Score: 120" with the label from
        // resources.
        String scoreText = String.format(Locale.US, "%s: %d", getString(R.string.score_label), score);
        scoreTV.setText(scoreText);
        scoreTV.setGravity(Gravity.CENTER);
        scoreTV.setTextColor(Color.WHITE);
        scoreTV.setTextSize(20);
        scoreTV.setPadding(10,10,10,10);
        TextView highScoreTV = new TextView(getActivity());
        highScoreTV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        String highScoreText = String.format(Locale.US,"%s: %d", getString(R.string.highscore_label), highScore);
        highScoreTV.setText(highScoreText);
        highScoreTV.setGravity(Gravity.CENTER);
        highScoreTV.setTextColor(Color.WHITE);
        highScoreTV.setTextSize(20);
        highScoreTV.setPadding(10, 10, 10, 10);
        ll.addView(scoreTV);
        ll.addView(highScoreTV);
        // Set everything to alert builder and display to user.
        builder.setCustomTitle(titleTV).setView(ll).setPositiveButton("Replay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Close the dialog and reset the game.
                GameActivity parentActivity = ((GameActivity)getActivity());
                // Builder buttons dismiss the dialog themselves, so only the game reset is needed.
                parentActivity.resetGame();
            }
        }).setNeutralButton("Main Menu", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)  {
                // Finishing the game activity returns to whatever screen started it.
                getActivity().finish();
            }
        });
        final AlertDialog alert = builder.create();
        // The dialog's buttons exist only once it is shown, so their text size is set in this
        // listener rather than on the builder.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                positive.setTextSize(15);
                Button neutral = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
                neutral.setTextSize(15);
            }
        });
        return alert;
    }

}
