package com.quavarex.matchygame;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

/***********************
 * Dialog box in which player can enter a suggested feature and send it to the developer.
 */
public class FeatureSuggestionDialogFragment extends DialogFragment {

    /***************
     * Initializes the activity view and text input.
     * @param savedInstanceState Unused.
     * @return returns new dialog box.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Disallow canceling dialog unless user clicks option button.
        setCancelable(false);
        // Create builder for alert popup.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Create custom TextView for title to avoid colored divider from default style.
        TextView titleTV = new TextView(getActivity());
        titleTV.setText(R.string.feature_suggestion);
        titleTV.setGravity(Gravity.CENTER);
        titleTV.setTextColor(Color.WHITE);
        // The float overload of setTextSize uses sp units.
        titleTV.setTextSize(20);
        titleTV.setPadding(10, 15, 10, 15);
        // Create view and load in our feature suggestion layout.
        LinearLayout ll = (LinearLayout) ((LayoutInflater) getActivity().
                getSystemService( Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_feature_suggestion, null);
        // Final so the positive-button listener can read the input at click time.
        final EditText text = ll.findViewById(R.id.edit_text_feature_suggestion);
        // Set everything to alert builder and display to user.
        builder.setCustomTitle(titleTV).setView(ll).setPositiveButton(R.string.button_send, new DialogInterface.OnClickListener() {
            @Override
            /****************
             * On button click, launch an email intent with the developer
             * email populated in the addresses field.
             * @param dialog Dialog is passed along with pressed button.
             * @param which Unused.
             */
            public void onClick(DialogInterface dialog, int which) {
                String suggestion = text.getText().toString();
                // Builder buttons dismiss the dialog after onClick returns. On empty input the
                // toast shows and the dialog still closes.
                if(suggestion.length()>0){
                    // Email intent
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // The message/rfc822 type narrows the chooser to apps that handle email-style
                    // messages.
                    intent.setType("message/rfc822");
                    // EXTRA_EMAIL expects a String array of recipients, not a single String.
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "suggestions@studio.example" });
                    // Locale.US keeps the subject format independent of the device locale. The
                    // result is the subject string followed by a version tag in parentheses.
                    intent.putExtra(Intent.EXTRA_SUBJECT, String.format(Locale.US, "%s (Ver %s)", getString(R.string.suggestion_email_subject), "1.1"));
                    intent.putExtra(Intent.EXTRA_TEXT, text.getText());
                    try {
                        // The chooser asks every time. If no app can take the intent,
                        // ActivityNotFoundException is caught below.
                        startActivity(Intent.createChooser(intent, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(getActivity(), "Please enter a suggestion.", Toast.LENGTH_SHORT).show();
                }
            }
        }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            /***************
             * On button click, dismiss the dialog.
             * @param dialog Dialog is passed along with pressed button.
             * @param which Unused.
             */
            public void onClick(DialogInterface dialog, int which) {
                // setCancelable(false) only blocks back-press and outside-touch cancels. An
                // explicit cancel() still closes the dialog.
                getDialog().cancel();
            }
        });
        return builder.create();
    }
}
