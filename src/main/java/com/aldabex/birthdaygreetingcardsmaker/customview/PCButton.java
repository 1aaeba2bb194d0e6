/*
 * Button that reports every click as handled, whatever the superclass returned.
 */
package com.aldabex.birthdaygreetingcardsmaker.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class PCButton extends AppCompatButton {
    @Override
    public boolean performClick() {
        // The superclass result is dropped, so true comes back even when no click listener ran.
        super.performClick();
        return true;
    }

    public PCButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
