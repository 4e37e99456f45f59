package com.quavarex.matchygame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The board: a grid of square Cells that fills its width, with the row and column counts from the
 * layout. A swipe swaps two neighbouring cells; runs of three or more equal values in a row or a
 * column clear, the cells above fall into the gaps and new cells fill the columns from the top.
 */
public class GameBoard extends GridLayout {
    private GameActivity mActivity;
    private Cell[][] mCells; // [row][column]
    private boolean inputAllowed;
    private boolean gameOver;
    private boolean animating;
    private boolean swapped; // Whether a swap was made in this game.
    private boolean cleared; // Whether cells cleared since the last swap.
    private boolean swiping; // Whether the current touch started on a cell and has not swapped.
    private int swipeRow, swipeColumn;
    private float swipeX, swipeY;

    public GameBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (GameActivity) context;
        mCells = new Cell[getRowCount()][getColumnCount()];
        for (int r = 0; r < getRowCount(); r++) {
            for (int c = 0; c < getColumnCount(); c++) {
                mCells[r][c] = new Cell(context);
                addView(mCells[r][c]);
            }
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Square cells whose row fills the board's width.
        int size = MeasureSpec.getSize(widthSpec) / getColumnCount();
        for (Cell[] row : mCells) {
            for (Cell cell : row) {
                cell.getLayoutParams().width = size;
                cell.getLayoutParams().height = size;
            }
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * Starts a new game: new cells with no three of one value in a row or a column, and input
     * allowed. While the tutorial is not completed, its first step shows once the board is laid
     * out.
     */
    public void reset() {
        for (int r = 0; r < mCells.length; r++) {
            for (int c = 0; c < mCells[r].length; c++) {
                do {
                    mCells[r][c].setRandomValue();
                } while (rowRunEndsAt(r, c) || columnRunEndsAt(r, c));
                mCells[r][c].setMatched(false);
            }
        }
        gameOver = false;
        swapped = false;
        inputAllowed = true;
        if (!mActivity.isTutorialCompleted()) {
            post(new Runnable() {
                @Override
                public void run() {
                    mActivity.setTutorialStep1(getLeft(), getTop(), getRight(), getBottom());
                }
            });
        }
    }

    public void gameOver() {
        gameOver = true;
        inputAllowed = false;
    }

    public boolean isGameOver() {
        return gameOver;
    }

    public void allowInput() {
        inputAllowed = true;
    }

    public boolean isAnimating() {
        return animating;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int size = mCells[0][0].getWidth();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            swipeX = event.getX();
            swipeY = event.getY();
            swipeRow = (int) (swipeY / size);
            swipeColumn = (int) (swipeX / size);
            swiping = swipeRow < mCells.length && swipeColumn < mCells[0].length;
            return true;
        }
        if (!swiping || !inputAllowed || gameOver || animating)
            return true;
        float dx = event.getX() - swipeX, dy = event.getY() - swipeY;
        if (Math.max(Math.abs(dx), Math.abs(dy)) > size / 3f) {
            swiping = false;
            int r = swipeRow, c = swipeColumn;
            if (Math.abs(dx) > Math.abs(dy))
                c += dx > 0 ? 1 : -1;
            else
                r += dy > 0 ? 1 : -1;
            if (r >= 0 && r < mCells.length && c >= 0 && c < mCells[0].length) {
                // The timer starts with the first swap; during the tutorial its button starts it.
                if (!swapped && mActivity.isTutorialCompleted())
                    mActivity.startMaxTimer();
                swapped = true;
                cleared = false;
                animating = true;
                swap(mCells[swipeRow][swipeColumn], mCells[r][c], false);
            }
        }
        return true;
    }

    /**
     * Shows two cells trading places, then trades their values. A swap that lines up nothing
     * trades back.
     */
    private void swap(final Cell a, final Cell b, final boolean back) {
        float dx = b.getX() - a.getX(), dy = b.getY() - a.getY();
        playTogether(Arrays.<Animator>asList(ObjectAnimator.ofFloat(a, View.TRANSLATION_X, dx),
                ObjectAnimator.ofFloat(a, View.TRANSLATION_Y, dy),
                ObjectAnimator.ofFloat(b, View.TRANSLATION_X, -dx),
                ObjectAnimator.ofFloat(b, View.TRANSLATION_Y, -dy)), 200, new Runnable() {
            @Override
            public void run() {
                for (Cell cell : new Cell[] {a, b}) {
                    cell.setTranslationX(0);
                    cell.setTranslationY(0);
                }
                int value = a.getValue();
                a.setValue(b.getValue());
                b.setValue(value);
                if (back)
                    settle();
                else if (!clearMatches())
                    swap(a, b, true);
            }
        });
    }

    /** Plays the animators together for the given time in milliseconds, then runs next. */
    private void playTogether(List<Animator> animators, long duration, final Runnable next) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                next.run();
            }
        });
        set.start();
    }

    /** Whether the cell and the two on its left hold one value. */
    private boolean rowRunEndsAt(int r, int c) {
        return c >= 2 && mCells[r][c].getValue() == mCells[r][c - 1].getValue()
                && mCells[r][c].getValue() == mCells[r][c - 2].getValue();
    }

    /** Whether the cell and the two above it hold one value. */
    private boolean columnRunEndsAt(int r, int c) {
        return r >= 2 && mCells[r][c].getValue() == mCells[r - 1][c].getValue()
                && mCells[r][c].getValue() == mCells[r - 2][c].getValue();
    }

    /**
     * Marks every run of three or more equal values in a row or a column and, if there are any,
     * rewards them and clears them: they shrink away, then the columns fall.
     * @return Whether any cells are clearing.
     */
    private boolean clearMatches() {
        for (int r = 0; r < mCells.length; r++) {
            for (int c = 0; c < mCells[r].length; c++) {
                boolean rowRun = rowRunEndsAt(r, c), columnRun = columnRunEndsAt(r, c);
                for (int i = 0; i < 3; i++) {
                    if (rowRun)
                        mCells[r][c - i].setMatched(true);
                    if (columnRun)
                        mCells[r - i][c].setMatched(true);
                }
            }
        }
        List<Animator> shrinks = new ArrayList<>();
        for (Cell[] row : mCells) {
            for (Cell cell : row) {
                if (cell.isMatched()) {
                    shrinks.add(ObjectAnimator.ofFloat(cell, View.SCALE_X, 0));
                    shrinks.add(ObjectAnimator.ofFloat(cell, View.SCALE_Y, 0));
                }
            }
        }
        if (shrinks.isEmpty())
            return false;
        cleared = true;
        int count = shrinks.size() / 2;
        mActivity.increaseScore(10 * count);
        mActivity.increaseTimer(200 * count);
        playTogether(shrinks, 200, new Runnable() {
            @Override
            public void run() {
                fall();
            }
        });
        return true;
    }

    /**
     * Moves the values above the cleared cells down into the gaps and gives the tops of the
     * columns new values, showing each fall, then clears the runs that this forms in turn.
     */
    private void fall() {
        List<Animator> falls = new ArrayList<>();
        int size = mCells[0][0].getHeight();
        for (int c = 0; c < mCells[0].length; c++) {
            int bottom = mCells.length - 1; // The lowest row still to be filled.
            for (int r = mCells.length - 1; r >= 0; r--) {
                if (!mCells[r][c].isMatched()) {
                    if (bottom != r) {
                        mCells[bottom][c].setValue(mCells[r][c].getValue());
                        falls.add(ObjectAnimator.ofFloat(mCells[bottom][c], View.TRANSLATION_Y, (r - bottom) * size, 0));
                    }
                    bottom--;
                }
            }
            for (int r = bottom; r >= 0; r--) {
                mCells[r][c].setRandomValue();
                falls.add(ObjectAnimator.ofFloat(mCells[r][c], View.TRANSLATION_Y, -(bottom + 1) * size, 0));
            }
            for (Cell[] row : mCells) {
                row[c].setMatched(false);
                row[c].setScaleX(1);
                row[c].setScaleY(1);
            }
        }
        playTogether(falls, 300, new Runnable() {
            @Override
            public void run() {
                if (!clearMatches())
                    settle();
            }
        });
    }

    /**
     * The board is still again: a game whose time ran out meanwhile ends now, and the tutorial's
     * first match moves it to its second step.
     */
    private void settle() {
        animating = false;
        if (mActivity.getTimerProgress() == 0) {
            mActivity.increaseTimer(0);
        } else if (cleared && !mActivity.isTutorialCompleted()) {
            mActivity.stopTimer();
            inputAllowed = false;
            mActivity.setTutorialStep2();
        }
    }
}
