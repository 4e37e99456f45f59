package com.quavarex.matchygame;

import android.graphics.RectF;

/**
 * A RectF whose edges ObjectAnimator can animate by property name: "left", "top", "right" and
 * "bottom". The getters give an animator that has only an end value its start.
 */
public class AnimatableRectF extends RectF {

    public AnimatableRectF(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }
}
