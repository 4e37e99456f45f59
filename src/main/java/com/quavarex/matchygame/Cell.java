package com.quavarex.matchygame;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;

import java.util.Random;

/******************************
 * The Cell class defines the cell class, which contains an integer
 * distinguishing the color of the cell as well as a flag denoting
 * whether or not it is currently part of a match.
 */
public class Cell extends AppCompatImageView {

    /**
     * Cell values run from 1 to NUM_VALUES. setCellImage assumes exactly 1 to 5, so changing this
     * also needs a new drawable case.
     */
    private final int NUM_VALUES = 5;
    private Random r = new Random();
    private boolean isMatched = false;
    private int value;

    /**
     * Instantiates a new Cell object and
     * generates a new random color for the cell.
     * @param context The context to pass to View constructor.
     */
    public Cell(Context context) {
        super(context);
        setRandomValue();
    }

    /**
     * Instantiates a new Cell object and
     * sets the color according to the parameter.
     * @param context The context to pass to View constructor.
     * @param cv The color value to which to set the cell.
     */
    public Cell(Context context, int cv) {
        super(context);
        // No range check here. A value outside 1 to 5 is stored, but setCellImage sets no image
        // for it.
        this.value = cv;
        setCellImage();
    }

    /**
     * Private method to set cell image to color
     * according to cell color value.
     */
    private void setCellImage() {
        // Values outside 1 to 5 match no case, so the previous image, if any, stays in place.
        switch (getValue()) {
            case 1:
                setImageResource(R.drawable.circle_blue);
                break;
            case 2:
                setImageResource(R.drawable.circle_red);
                break;
            case 3:
                setImageResource(R.drawable.circle_green);
                break;
            case 4:
                setImageResource(R.drawable.circle_purple);
                break;
            case 5:
                setImageResource(R.drawable.circle_yellow);
                break;
        }
    }

    /**
     * Assigns cell a new value at random.
     */
    public void setRandomValue() {
        // nextInt(5) yields 0 to 4, and the +1 shifts this to 1 to 5, the range setCellImage
        // draws.
        value = r.nextInt(NUM_VALUES)+1;
        setCellImage();
    }

    /**
     *
     * @return This cell's current integer value.
     */
    public int getValue() {
        return this.value;
    }

    /**
     * Sets the value of this cell to the specified int.
     * When passed an integer less than 1 or greater than 5, this method returns
     * without modifying the Cell's value.
     * @param val Integer cell should be set to.
     *            Must be between 1 and 5 inclusive.
     */
    public void setValue(int val) {
        // Out-of-range values are ignored silently, so the value and the image never disagree
        // through this setter.
        if (val<1 || val>NUM_VALUES)
            return;
        this.value = val;
        setCellImage();
    }

    /**
     * Indicates whether or not this cell is part of a match.
     * @return Boolean indicating whether or not this cell is part of a match.
     */
    public boolean isMatched() {
        return isMatched;
    }

    /**
     * Setter for the isMatched field.
     * @param bool The boolean value to which to set isMatched.
     */
    public void setMatched(boolean bool) {
        isMatched = bool;
    }
}
