package com.quavarex.matchygame;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Hosts the board, a countdown timer, the score display, ads and a first-run tutorial overlay. The
 * game ends when the timer reaches 0 while the board is not animating.
 */
public class GameActivity extends AppCompatActivity {
    private GameBoard mBoard; // A matrix to hold the cells for display in GridLayout object.
    private FrameLayout mTimerLayout; // Border layout for timer and current score.
    private ProgressBar mTimer; // The timer progress bar.
    private Context mContext = this;
    private ObjectAnimator mTimerAnim; // Timer count down.
    /**
     * 10000 ms is 10 seconds. This is also the progress bar's max, so progress reads directly as
     * remaining milliseconds.
     */
    final int MAX_TIME = 10000; // The max time for the timer progress bar in milliseconds
    private ObjectAnimator mScoreAnim; // Current score increase.
    private AutoTextView mScore; // The current score TextView object from the layout.
    private int currentScore; // The numeric value of the current score.
    private int displayedScore; // The current score to display on the score TextView.
    private GameOverDialogFragment gameOverFragment; // Fragment to display on game over.
    private SharedPreferences sp; // Preference handler
    private int highScore; // The numeric value of the high score.
    private AdView mAdView; // Banner Ad
    private InterstitialAd mInterstitialAd; // Interstitial Ad
    private boolean tutorialCompleted = false; // Flag to keep track of tutorial completion.
    private RelativeLayout tutorialLayout;
    private FragmentManager fm = getFragmentManager();
    private int consecutiveGameCounter;
    /**
     * An interstitial is only considered once consecutiveGameCounter reaches this value.
     */
    final int AD_GAME_COUNT = 3;
    @Override
    /************************
     * On create, extract xml layout and assign our objects to their respective elements.
     * @param savedInstanceState Unused.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assign layout to activity
        setContentView(R.layout.activity_game);

        // Assign the grid layout GameBoard to its object.
        // See com.quavarex.matchygame.GameBoard for details.
        mBoard = findViewById(R.id.board_grid);

        // Timer assignment to display layout.
        mTimerLayout = findViewById(R.id.timer_layout);
        mTimer = findViewById(R.id.timer);
        // Max and progress are in milliseconds, so getProgress() is the remaining time.
        mTimer.setMax(MAX_TIME);
        mTimer.setProgress(MAX_TIME);
        // Score elements setup.
        currentScore = 0;
        displayedScore = currentScore;
        mScore = findViewById(R.id.current_score);
        mScore.setText(Integer.toString(currentScore));

        // Banner ad Setup.
        mAdView = findViewById(R.id.banner_ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Interstitial ad setup.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            // Called when dismiss button is pressed, show game over.
            // Also load next interstitial ad.
            public void onAdClosed() {
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                // Resetting here makes the next ad wait another AD_GAME_COUNT games. The game over
                // dialog is shown here because onAnimationEnd skips it when the ad is shown.
                resetConsecutiveGameCounter();
                showGameOver();
            }
        });
        // Init our consecutive game counter so the first ad doesn't show.
        resetConsecutiveGameCounter();

        // Check for first time user
        sp = getPreferences(MODE_PRIVATE);
        // A missing key defaults to false, so a first run shows the tutorial.
        tutorialCompleted = sp.getBoolean(getString(R.string.preferences_tutorial_complete_key), false);

        // The overlay is laid over the game layout through addContentView. Timer and board input
        // start only from the tutorial button.
        if (!tutorialCompleted) {
            // Add elements to convey the tutorial.
            // Containing layout setup (Relative Layout)
            tutorialLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams lp =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Transparent rectangle to denote board location.
            TransparentRect focusRect = new TransparentRect(this);
            // The IDs let the tutorial step methods find these views later through findViewById.
            focusRect.setId(R.id.focus_rect);
            RelativeLayout.LayoutParams childlp =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            focusRect.setLayoutParams(childlp);
            tutorialLayout.addView(focusRect);
            // Description text for each tutorial step.
            TextView tutorialDesc = new TextView(this);
            tutorialDesc.setId(R.id.tutorial_desc);
            childlp =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tutorialDesc.setLayoutParams(childlp);
            tutorialDesc.setBackground(ContextCompat.getDrawable(this, R.drawable.textview_background));
            tutorialDesc.setPadding(20,20,20,20);
            tutorialDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            // Kept hidden until a tutorial step positions and shows it.
            tutorialDesc.setVisibility(View.INVISIBLE);
            tutorialLayout.addView(tutorialDesc);
            // Button to continue.
            Button tutorialButton = new Button(this);
            tutorialButton.setId(R.id.tutorial_button);
            childlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tutorialButton.setLayoutParams(childlp);
            tutorialButton.setText(R.string.tutorial_2_button);
            tutorialButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tutorialButton.setVisibility(View.INVISIBLE);
            tutorialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                // Upon clicking button, complete the tutorial,
                // remove the tutorial views, allow board input, and start the timer.
                public void onClick(View v) {
                    // Order: persist completion, remove the overlay, resume the timer from its
                    // current progress rather than full time, then accept board input.
                    completeTutorial();
                    ((ViewGroup)tutorialLayout.getParent()).removeView(tutorialLayout);
                    startTimer(getTimerProgress());
                    mBoard.allowInput();
                }
            });
            tutorialLayout.addView(tutorialButton);
            addContentView(tutorialLayout, lp);
        }
    }

    /**
     * These views exist only while the overlay is attached. resetGame calls this only when the
     * tutorial is not completed.
     */
    public void hideTutorialViews() {
        TransparentRect focusRect = findViewById(R.id.focus_rect);
        focusRect.setVisibility(View.INVISIBLE);
        TextView description = findViewById(R.id.tutorial_desc);
        description.setVisibility(View.INVISIBLE);
        Button button = findViewById(R.id.tutorial_button);
        button.setVisibility(View.INVISIBLE);
    }

    public void setTutorialStep1(int l, int t, int r, int b) {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) findViewById(R.id.game_layout).getLayoutParams();
        TransparentRect focusRect = findViewById(R.id.focus_rect);
        // Set focus rect to white padded board.
        focusRect.setFocusRect(l-20+mlp.leftMargin, t-20+mlp.topMargin, r+20+mlp.leftMargin, b+20+mlp.topMargin);
        focusRect.setVisibility(View.VISIBLE);
        TextView description = findViewById(R.id.tutorial_desc);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(mBoard.getMeasuredWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Centres the text in the space above the board. For example, board top 300, margin 20 and
        // text height 80 give (300+20-80)/2=120.
        rlp.topMargin = (mBoard.getTop() + mlp.topMargin - description.getMeasuredHeight()) / 2;
        description.setLayoutParams(rlp);
        description.setText(R.string.tutorial_1_desc);
        description.setVisibility(View.VISIBLE);
    }

    public void setTutorialStep2() {
        int newLeft, newTop, newRight, newBottom;
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) findViewById(R.id.game_layout).getLayoutParams();

        // The rectangle spans the outer edges of score and timer, from the score's top to the
        // timer's bottom, padded by 20 and shifted by the layout margins.
        newLeft = Math.min(mScore.getLeft(), mTimerLayout.getLeft()) + mlp.leftMargin - 20;
        newTop = mScore.getTop() + mlp.topMargin - 20;
        newRight = Math.max(mScore.getRight(), mTimerLayout.getRight()) + mlp.leftMargin + 20;
        newBottom = mTimerLayout.getBottom() + mlp.topMargin + 20;

        TextView description = findViewById(R.id.tutorial_desc);
        description.setText(R.string.tutorial_2_desc);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)description.getLayoutParams();
        rlp.topMargin = mBoard.getTop() + mlp.topMargin;
        description.setLayoutParams(rlp);
        // Text and button stay hidden while the rectangle animates. continueTutorialStep2 shows
        // them.
        description.setVisibility(View.INVISIBLE);
        Button button = findViewById(R.id.tutorial_button);
        rlp = (RelativeLayout.LayoutParams)button.getLayoutParams();
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The button sits centred directly below the description.
        rlp.addRule(RelativeLayout.BELOW, R.id.tutorial_desc);
        button.setLayoutParams(rlp);
        TransparentRect focusRect = findViewById(R.id.focus_rect);
        focusRect.animateFocusRect(newLeft, newTop, newRight, newBottom);
    }

    public void continueTutorialStep2() {
        TextView description = findViewById(R.id.tutorial_desc);
        description.setVisibility(View.VISIBLE);
        Button button = findViewById(R.id.tutorial_button);
        button.setVisibility(View.VISIBLE);
    }

    @Override
    /**************
     * On Start, reset game if game is not already over.
     * This is to avoid showing new random cells on Activity create
     * or if Activity got stopped for another reason.
     */
    protected void onStart() {
        super.onStart();
        // resetGame also increments the game counter, so each onStart outside game over counts as
        // a game toward the interstitial.
        if(!mBoard.isGameOver()){
            resetGame();
        }
    }

    @Override
    /***********
     * On Stop,
     * cancel any animations to reduce resource use.
     */
    protected void onStop() {
        super.onStop();
        // Cancel animations to save computations.
        if (mTimerAnim != null)
            mTimerAnim.cancel();
        if (mScoreAnim != null)
            mScoreAnim.cancel();
    }

    @Override
    /**************
     * On Pause,
     * cancel any animations to reduce resource use.
     */
    protected void onPause() {
        super.onPause();
        // Cancel animations to save computations.
        if (mTimerAnim != null)
            mTimerAnim.cancel();
        if (mScoreAnim != null)
            mScoreAnim.cancel();
    }

    public boolean isTutorialCompleted() {
        return tutorialCompleted;
    }

    public void completeTutorial() {
        // Writes the preference only on the first completion. apply() writes asynchronously.
        if(!tutorialCompleted) {
            tutorialCompleted = true;
            sp.edit().putBoolean(getString(R.string.preferences_tutorial_complete_key), tutorialCompleted).apply();
        }
    }

    /****************
     * Method to start the timer at the specified time.
     * Cancels existing timer, if any, before starting new timer.
     * @param startingVal The amount of time to start the timer in milliseconds.
     *                    Must be between 0 and defined MAX_TIME.
     */
    private void startTimer(int startingVal) {
        // Cancel current animation object if one already exists.
        if (mTimerAnim != null)
            mTimerAnim.cancel();
        // Duration equals startingVal and the interpolator is linear, so the bar drops 1 unit per
        // millisecond. For example, 4000 reaches 0 in 4 s.
        mTimerAnim = ObjectAnimator.ofInt(mTimer, "progress", startingVal, 0); // Animate the progress down to 0.
        mTimerAnim.setDuration(startingVal); // Set animation to last for the intended time.
        mTimerAnim.setInterpolator(new LinearInterpolator());
        mTimerAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // Set progress bar according to its value.
                // Set to green until less than half time,
                // then yellow until 1/4 time.
                // Finally, set red and alternate with the flashing red
                // drawable every 250ms.
                boolean isFlashing = (((int)animation.getCurrentPlayTime()/250)%2 == 1);
                // Thresholds: above 5000 green, above 2500 yellow, at or below 2500 red.
                if (mTimer.getProgress() > MAX_TIME/2 && mTimer.getProgressDrawable() != ContextCompat.getDrawable(mContext, R.drawable.progress_drawable_green)) {
                    mTimer.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.progress_drawable_green));
                }
                else if (mTimer.getProgress() > MAX_TIME/4 && mTimer.getProgressDrawable() != ContextCompat.getDrawable(mContext, R.drawable.progress_drawable_yellow))
                    mTimer.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.progress_drawable_yellow));
                else if (mTimer.getProgress() <= MAX_TIME/4) {
                    if (isFlashing && mTimer.getProgressDrawable() != ContextCompat.getDrawable(mContext, R.drawable.progress_drawable_red_flashing)) {
                        mTimer.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.progress_drawable_red_flashing));
                    }
                    else if (!isFlashing && mTimer.getProgressDrawable() != ContextCompat.getDrawable(mContext, R.drawable.progress_drawable_red))
                        mTimer.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.progress_drawable_red));
                }
            }
        });
        mTimerAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            // When the animation ends, check if the timer has run to 0.
            // If so and the board isn't animating, end the game
            // and show an interstitial or the game over fragment.
            public void onAnimationEnd(Animator animation) {
                // Progress 0 separates a natural finish from a cancel or restart, which also end
                // the animator. While the board is animating, the game does not end here.
                if (mTimer.getProgress() == 0 && !mBoard.isAnimating()) {
                    mBoard.gameOver();
                    // Show interstitial if three consecutive games have been played.
                    if (consecutiveGameCounter >= AD_GAME_COUNT && mInterstitialAd.isLoaded()) {
                        // Stop running animations before showing the ad.
                        mTimerAnim.cancel();
                        if (mScoreAnim != null)
                            mScoreAnim.cancel();
                        // showGameOver is deferred to the ad's onAdClosed.
                        mInterstitialAd.show();
                    }
                    // No interstitial, just show the game over dialog.
                    else
                        showGameOver();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mTimerAnim.start();
    }

    /*****************
     * Public method to start timer at max value.
     */
    public void startMaxTimer() {
        startTimer(MAX_TIME);
    }

    /*****************
     * Public method to stop the timer at its current value.
     */
    public void stopTimer() {
        // Requires startTimer to have run at least once. The bar keeps its current progress.
        mTimerAnim.cancel();
    }

    /*****************
     * Getter to obtain the current progress value of the timer.
     * @return The integer value of the timer's current progress.
     */
    public int getTimerProgress(){
        return mTimer.getProgress();
    }

    /***************
     * Launch the game over fragment to show the game over status to the user.
     */
    public void showGameOver() {
        // If new high score, update preference file.
        highScore = sp.getInt(getString(R.string.preferences_highscore_key),0);
        // The high score is saved only when beaten. commit() writes synchronously before the
        // dialog opens.
        if (currentScore>highScore) {
            sp.edit().putInt(getString(R.string.preferences_highscore_key), currentScore).commit();
            highScore = currentScore;
        }
        gameOverFragment = new GameOverDialogFragment();
        Bundle args = new Bundle();
        // These keys must match the ones GameOverDialogFragment reads.
        args.putInt("score", currentScore);
        args.putInt("high_score", highScore);
        gameOverFragment.setArguments(args);
        gameOverFragment.show(fm, "Game Over Fragment");
    }

    /*****************
     * Public method to increase the timer's current progress
     * by the specified number of milliseconds.
     * @param valToAdd The number of milliseconds to add to the timer.
     *                 Should be non-negative to avoid potential overflow.
     */
    public void increaseTimer(int valToAdd) {
        // Clamped to MAX_TIME, so 9000+3000 becomes 10000. Restarting the animator makes its
        // duration match the new remaining time.
        int newProgressVal = mTimer.getProgress() + valToAdd;
        if (newProgressVal > MAX_TIME)
            newProgressVal = MAX_TIME;
        startTimer(newProgressVal);
    }

    /*******************
     * Public method to increase the current score value to reward a match.
     * @param numToAdd The integer to add to the current player score.
     *                 Should be non-negative to avoid potential overflow.
     */
    public void increaseScore(int numToAdd) {
        if (mScoreAnim != null)
            mScoreAnim.cancel();
        currentScore += numToAdd;
        // The property name "displayedScore" resolves to get/setDisplayedScore by reflection, so
        // renaming them breaks this. Starting from displayedScore lets a cancelled count-up
        // continue from the number shown.
        mScoreAnim = ObjectAnimator.ofInt(this, "displayedScore", displayedScore, currentScore);
        mScoreAnim.setDuration(1000);
        mScoreAnim.setInterpolator(new DecelerateInterpolator());
        mScoreAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mScore.setText(mScoreAnim.getAnimatedValue().toString());
            }
        });
        mScoreAnim.start();
    }

    /******************
     * Getter for the currently displayed score on the GameActivity score TextView.
     * @return The score at is currently displayed in the TextView.
     */
    public int getDisplayedScore() {
        return displayedScore;
    }

    /***************
     * Setter for the numeric value for the Displayed score.
     * @param newScore The new value to assign.
     */
    public void setDisplayedScore(int newScore) {
        displayedScore = newScore;
    }

    /**********************
     * Method to reset all board cells
     * and set the timer back to the max value to start a new game.
     */
    public void resetGame() {
        // Reset the time and score and update the progress bar/score display accordingly.
        mBoard.reset();
        // The bar's progress and drawable are reset directly, so the next animation starts green
        // from MAX_TIME.
        mTimer.setProgress(MAX_TIME);
        mTimer.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.progress_drawable_green));
        currentScore = 0;
        displayedScore = 0;
        mScore.setText(Integer.toString(currentScore));
        if (mScoreAnim != null)
            mScoreAnim.cancel();
        // Every reset counts as one game toward AD_GAME_COUNT.
        increaseConsecutiveGameCounter();
        // Hide the tutorial views if the tutorial hasn't been completed.
        if (!tutorialCompleted) {
            hideTutorialViews();
        }

    }

    public void resetConsecutiveGameCounter() {
        consecutiveGameCounter = 0;
    }

    public void increaseConsecutiveGameCounter() {
        consecutiveGameCounter++;
    }
}
