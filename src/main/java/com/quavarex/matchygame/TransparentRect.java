/*
 * Draws a translucent gray overlay over the whole view with one clear rectangle cut out of it, and
 * can slide that rectangle to a new spot. setFocusRect must run before animateFocusRect, because
 * the animators target the existing focusRect. Until it runs, onDraw draws no overlay. The four
 * edge animations run together for one second, and when the bottom one ends the hosting
 * GameActivity continues the tutorial.
 */
package com.quavarex.matchygame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class TransparentRect extends AppCompatImageView
{
    Paint bgPt, transparentPt;
    AnimatableRectF focusRect;
    GameActivity mContext;

    ObjectAnimator lAnimator, tAnimator, rAnimator, bAnimator;

    public TransparentRect(Context context)
    {
        super(context);
        init(context);
    }

    public TransparentRect(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public TransparentRect(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        // The cast means this view only works inside a GameActivity; any other context throws
        // ClassCastException here.
        mContext = (GameActivity) context;

        bgPt = new Paint();
        bgPt.setColor(ContextCompat.getColor(context, R.color.gray_transparent));

        transparentPt = new Paint();
        transparentPt.setColor(0xffffff);
        transparentPt.setAlpha(0);
        transparentPt.setAntiAlias(true);
        transparentPt.setColor(0x00000000);
        // CLEAR mode zeroes the destination pixels whatever the paint's color, so drawing with
        // this paint erases the gray overlay beneath the shape.
        transparentPt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        transparentPt.setAntiAlias(true);

        // Draw on a software layer so the PorterDuff.Mode.CLEAR paint takes effect.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setFocusRect(int left, int top, int right, int bottom)
    {
        // The first call creates the rect; later calls update it in place, so the same object
        // stays the animators' target.
        if(focusRect == null)
        {
            focusRect = new AnimatableRectF(left, top, right, bottom);
        }
        else
        {
            focusRect.set(left, top, right, bottom);
        }
        invalidate();
    }

    public void animateFocusRect(int newLeft, int newTop, int newRight, int newBottom)
    {
        // With a single value, ObjectAnimator starts from the current property value read through
        // the rect's getter and writes each frame through its setter.
        lAnimator = ObjectAnimator.ofFloat(focusRect, "left", newLeft);
        lAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        lAnimator.setDuration(1000);
        tAnimator = ObjectAnimator.ofFloat(focusRect, "top", newTop);
        tAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        tAnimator.setDuration(1000);
        rAnimator = ObjectAnimator.ofFloat(focusRect, "right", newRight);
        rAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rAnimator.setDuration(1000);
        bAnimator = ObjectAnimator.ofFloat(focusRect, "bottom", newBottom);
        bAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        bAnimator.setDuration(1000);
        // Only the bottom animator redraws and signals completion; all four share duration,
        // interpolator and start time, so its frames also show the other edges' progress.
        bAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                invalidate();
            }
        });
        bAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                mContext.continueTutorialStep2();
            }
        });
        lAnimator.start();
        tAnimator.start();
        rAnimator.start();
        bAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Once a focus rect is set, we cover the view with the background paint
        if(focusRect != null)
        {
            // Fills the whole clip with the translucent gray before the focus rect is punched
            // through it.
            canvas.drawPaint(bgPt);

            // Now we clear where we want to reveal the tutorial spot
            canvas.drawRect(focusRect, transparentPt);
        }
    }
}
