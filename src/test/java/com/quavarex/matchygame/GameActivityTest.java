/*
 * Runs GameActivity under Robolectric and plays it through real touch events, checking the
 * tutorial, clearing and refilling, score and time rewards, the game-over dialog and high score,
 * and how often the interstitial shows. Each test first calls start, which builds the activity and
 * can mark the tutorial done, then mostly layBoard, which sets known values so that a chosen swipe
 * lines up a known run. With the frame clock paused, idle moves time on 16 ms at a time so that
 * animators step as they would on a device.
 */
package com.quavarex.matchygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private GameActivity game;
    private GameBoard board;

    @Before
    public void runFramesInStepWithTheClock() {
        // Otherwise each frame that an animation asks for moves the clock on, so it ends at once.
        ShadowChoreographer.setPaused(true);
    }

    // First run and tutorial

    @Test
    public void firstRunShowsAFullBoardAndTheTutorialSpotlightAroundIt() {
        start(false);

        assertNoRuns();
        View layout = game.findViewById(R.id.game_layout);
        TransparentRect focusRect = game.findViewById(R.id.focus_rect);
        assertEquals(View.VISIBLE, focusRect.getVisibility());
        // The board's edges are relative to game_layout, so the layout's offset is added before
        // comparing them with the spotlight rectangle.
        assertTrue(focusRect.focusRect.contains(layout.getLeft() + board.getLeft(), layout.getTop() + board.getTop(),
                layout.getLeft() + board.getRight(), layout.getTop() + board.getBottom()));
        TextView description = game.findViewById(R.id.tutorial_desc);
        assertEquals(game.getString(R.string.tutorial_1_desc), description.getText().toString());
        assertEquals(View.VISIBLE, description.getVisibility());
    }

    @Test
    public void firstMatchMovesTheTutorialOnAndItsButtonCompletesIt() {
        start(false);
        layBoard();
        // With layBoard's values this moves the 5 at (6, 2) down and the 4 below it up, so row 7
        // starts 5 5 5.
        swipe(6, 2, 1, 0);
        idleUntilStill();

        assertEquals(game.getString(R.string.tutorial_2_desc), ((TextView) game.findViewById(R.id.tutorial_desc)).getText().toString());
        int stopped = game.getTimerProgress();
        // After the second tutorial step input is off, so this swipe starts no swap and the
        // stopped timer stays put.
        swipe(0, 3, 0, 1);
        idle(100);
        assertFalse(board.isAnimating());
        idle(400);
        assertEquals(stopped, game.getTimerProgress());

        View button = game.findViewById(R.id.tutorial_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The button ends the tutorial: the spotlight goes and the timer runs again.
        button.performClick();
        idle(1000);
        assertNull(game.findViewById(R.id.focus_rect));
        assertTrue(game.getTimerProgress() < stopped);
        // start(false) only skips writing the key, so the spotlight staying gone shows that the
        // button saved the tutorial as completed.
        start(false);
        assertNull(game.findViewById(R.id.focus_rect));
    }

    // Board play

    @Test
    public void aSwipeThatLinesUpThreeClearsThemAndRewardsScoreAndTime() {
        start(true);
        layBoard();
        swipe(0, 1, 0, 1); // Lines up nothing, but starts the timer.
        idle(3000);
        int before = game.getTimerProgress();
        // Row 7 becomes 5 5 5, and clearMatches gives 10 points and 200 ms per cleared cell: 30
        // points and 600 ms here.
        swipe(6, 2, 1, 0);
        idle(1500);

        // Without the reward the bar would have lost 1500 ms.
        assertTrue(game.getTimerProgress() > before - 1200);
        idleUntilStill();
        int score = Integer.parseInt(scoreShown());
        // At least 30, since new cells can line up further runs by chance.
        assertTrue(score >= 30);
        assertNoRuns();
    }

    @Test
    public void aSwipeThatLinesUpNothingTradesBackAndNoSwipeCountsWhileAnimating() {
        start(true);
        layBoard();
        // Row 0 becomes 1 2 1 2, which lines up nothing, so the 200 ms swap is followed by a 200
        // ms trade back; a swipe during it is ignored.
        swipe(0, 1, 0, 1);
        idle(100);
        assertTrue(board.isAnimating());
        swipe(6, 2, 1, 0);
        idle(500);

        assertFalse(board.isAnimating());
        assertEquals(1, cell(0, 1).getValue());
        assertEquals(2, cell(0, 2).getValue());
        assertEquals(5, cell(6, 2).getValue());
        assertEquals("0", scoreShown());
    }

    @Test
    public void aClearingThatLinesUpANewRunClearsItToo() {
        start(true);
        layBoard();
        // After the first run clears, columns 0 to 2 fall one row: 4, 4 and the 4 at (7, 3) meet.
        cell(6, 1).setValue(4);
        // Otherwise the swap would also make 4 4 4 in row 6 at once, and both runs would clear
        // together rather than one after the fall.
        cell(6, 3).setValue(1);
        swipe(6, 2, 1, 0);
        idleUntilStill();

        int score = Integer.parseInt(scoreShown());
        // Two runs of three give 60 points; refills can add more.
        assertTrue(score >= 60);
        assertNoRuns();
    }

    // Game over and ads

    @Test
    public void timeRunningOutShowsTheScoreAndHighScoreAndReplayStartsANewGame() {
        start(true);
        layBoard();
        swipe(6, 2, 1, 0);
        idleUntilStill();
        idle(game.MAX_TIME);

        String score = scoreShown();
        assertTrue(board.isGameOver());
        AlertDialog dialog = gameOverDialog();
        String texts = texts(dialog.getWindow().getDecorView());
        // texts wraps each TextView's text in bars, so these checks match whole texts and not
        // parts of longer ones.
        assertTrue(texts, texts.contains("|Score: " + score + "|"));
        assertTrue(texts, texts.contains("|High Score: " + score + "|"));
        assertEquals(Integer.parseInt(score), game.getPreferences(Context.MODE_PRIVATE)
                .getInt(game.getString(R.string.preferences_highscore_key), 0));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(board.isGameOver());
        assertEquals("0", scoreShown());
        assertEquals(game.MAX_TIME, game.getTimerProgress());
        assertNoRuns();
    }

    @Test
    public void timeRunningOutDuringAnAnimationEndsTheGameWhenTheBoardSettles() {
        start(true);
        layBoard();
        swipe(0, 1, 0, 1);
        // The timer started with the first swipe; the second swipe's swap and trade back, 400 ms
        // together, span the moment it reaches 0.
        idle(9700);
        swipe(0, 1, 0, 1);
        idle(350);
        assertEquals(0, game.getTimerProgress());
        assertTrue(board.isAnimating());
        assertFalse(board.isGameOver());

        idle(200);
        // Once the board settles, settle sees progress 0 and calls increaseTimer(0), after which
        // the game is over and the dialog shows.
        assertTrue(board.isGameOver());
        assertNotNull(gameOverDialog());
    }

    @Test
    public void theThirdGamesEndShowsTheInterstitialThenTheDialog() {
        start(true);
        int[] adsShown = new int[6];
        for (int i = 0; i < 6; i++) {
            layBoard();
            swipe(0, 1, 0, 1);
            // Each round's swipe starts the timer and the wait runs it out; InterstitialAd.show
            // logs one line under this tag each time.
            idle(11000);
            adsShown[i] = ShadowLog.getLogsForTag("InterstitialAd").size();
            gameOverDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(100);
        }
        // The counter starts again from 0 after an ad, so the next one is three games later.
        assertEquals("[0, 0, 1, 1, 1, 2]", java.util.Arrays.toString(adsShown));
    }

    private void start(boolean tutorialCompleted) {
        if (tutorialCompleted) {
            Context app = RuntimeEnvironment.getApplication();
            // Activity.getPreferences opens the file named after the activity's class without its
            // package, so for GameActivity this is the file that game.getPreferences reads in the
            // high score check.
            app.getSharedPreferences("GameActivity", Context.MODE_PRIVATE).edit()
                    .putBoolean(app.getString(R.string.preferences_tutorial_complete_key), true).commit();
        }
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views get laid out; the 100 ms idle then runs posted work.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        board = game.findViewById(R.id.board_grid);
        idle(100);
    }

    /**
     * Pairs of values in every row and column, with no run of three: rows 0, 1, 4 and 5 are
     * 1 1 2 2 1 1 2 2 and the others 3 3 4 4 3 3 4 4. Cells (7, 0) and (7, 1) hold 5, and so does
     * (6, 2): swiping it down lines up three.
     */
    private void layBoard() {
        // For example (5, 6): 5 % 4 = 1 gives 1 and 6 % 4 = 2 adds 1, so 2. This overwrites the
        // values start dealt, so it must come after start and before any swipe.
        for (int r = 0; r < 8; r++)
            for (int c = 0; c < 8; c++)
                cell(r, c).setValue((r % 4 < 2 ? 1 : 3) + (c % 4 < 2 ? 0 : 1));
        cell(7, 0).setValue(5);
        cell(7, 1).setValue(5);
        cell(6, 2).setValue(5);
    }

    private String scoreShown() {
        return ((TextView) game.findViewById(R.id.current_score)).getText().toString();
    }

    /**
     * Index r * 8 + c assumes an 8 by 8 board whose cells were added row by row, as GameBoard's
     * constructor adds them.
     */
    private Cell cell(int r, int c) {
        return (Cell) board.getChildAt(r * 8 + c);
    }

    private void assertNoRuns() {
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                // The same run tests as GameBoard's rowRunEndsAt and columnRunEndsAt, plus a value
                // range of 1 to 5.
                int value = cell(r, c).getValue();
                assertTrue(value >= 1 && value <= 5);
                assertFalse(c >= 2 && value == cell(r, c - 1).getValue() && value == cell(r, c - 2).getValue());
                assertFalse(r >= 2 && value == cell(r - 1, c).getValue() && value == cell(r - 2, c).getValue());
            }
        }
    }

    private void swipe(int r, int c, int dr, int dc) {
        float size = board.getChildAt(0).getWidth();
        // Starts at the cell's centre and moves half a cell, past the board's threshold of a
        // third; with 100 px cells, (6, 2) down goes from (250, 650) to (250, 700).
        float x = (c + 0.5f) * size, y = (r + 0.5f) * size;
        long time = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x + dc * size / 2, y + dr * size / 2, 0));
        // The swap happens on the move, so the board ignores this up.
        board.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x + dc * size / 2, y + dr * size / 2, 0));
    }

    /**
     * Lets the time pass until the board has settled, as new cells may line up runs by chance,
     * then until the score has counted up and the tutorial's spotlight has moved.
     */
    private void idleUntilStill() {
        do
            idle(100);
        while (board.isAnimating());
        idle(1100);
    }

    /** Lets the time pass a frame at a time, so that each animation sees it pass. */
    private static void idle(long ms) {
        // For 100 ms this is six steps of 16 ms and one of 4.
        for (long step = 0; step < ms; step += 16)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - step)));
    }

    private AlertDialog gameOverDialog() {
        // The cast to AlertDialog lets tests reach the dialog's buttons.
        DialogFragment fragment = (DialogFragment) game.getFragmentManager().findFragmentByTag("Game Over Fragment");
        return (AlertDialog) fragment.getDialog();
    }

    private static String texts(View view) {
        if (view instanceof TextView)
            return "|" + ((TextView) view).getText() + "|";
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }
}
