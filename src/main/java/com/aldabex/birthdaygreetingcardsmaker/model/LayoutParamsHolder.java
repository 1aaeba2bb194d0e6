/*
 * Stores a RelativeLayout.LayoutParams as plain fields so it can be serialized with an entity.
 * setLayoutParams reads a view's params in, and getLayoutParams builds fresh params from them for
 * the view that gets the entity back.
 */
package com.aldabex.birthdaygreetingcardsmaker.model;

import android.widget.RelativeLayout;

import java.io.Serializable;

/**
 * Serializable copy of a RelativeLayout.LayoutParams: size, margins and rules. The values are
 * copied in and out, so later changes to a view's params do not reach a stored entity.
 */
public class LayoutParamsHolder implements Serializable {

    private int width;
    private int height;
    private int leftMargin;
    private int topMargin;
    private int rightMargin;
    private int bottomMargin;
    private int[] rules;

    public void setLayoutParams(RelativeLayout.LayoutParams params) {
        width = params.width;
        height = params.height;
        leftMargin = params.leftMargin;
        topMargin = params.topMargin;
        rightMargin = params.rightMargin;
        bottomMargin = params.bottomMargin;
        // Cloned because getRules returns the params' own array; without the copy, a later addRule
        // on the view would change what is stored here.
        rules = params.getRules().clone();
    }

    /**
     * Returns a new params object with the stored values.
     */
    public RelativeLayout.LayoutParams getLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        params.rightMargin = rightMargin;
        params.bottomMargin = bottomMargin;
        if (rules != null) {
            for (int i = 0; i < rules.length; i++) {
                // A zero slot means the verb at that index is unset, so only set verbs are
                // replayed; the index is the verb, and the value is its anchor id or
                // RelativeLayout.TRUE.
                if (rules[i] != 0) {
                    params.addRule(i, rules[i]);
                }
            }
        }
        return params;
    }

    /**
     * Fixed, so the serialized form keeps the same version id when the class is recompiled.
     */
    private static final long serialVersionUID = 1L;
}
