/*
 * Image view that reports every click as handled, whatever the superclass returned.
 */
package com.aldabex.birthdaygreetingcardsmaker.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PCImageView extends AppCompatImageView {
    @Override
    public boolean performClick() {
        // The superclass still runs its click handling, but its result is ignored and true is
        // returned.
        super.performClick();
        return true;
    }

    public PCImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
