package com.quavarex.matchygame;

import android.content.Context;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView whose text size grows or shrinks to fill its box, used for the current score.
 */
public class AutoTextView extends AppCompatTextView {

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAutoSizeTextTypeWithDefaults(TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }
}
