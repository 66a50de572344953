/*
 * A frame layout that ignores clearFocus requests while it has no parent, and otherwise clears
 * focus exactly as FrameLayout does.
 */
package com.teltelio.sat.samproplus.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FocusFixFrameLayout extends FrameLayout {

    public FocusFixFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void clearFocus() {
        // When the view is detached, getParent() is null and the call does nothing at all, so
        // focus handling never runs on a view outside the hierarchy.
        if (getParent() != null) {
            super.clearFocus();
        }
    }
}
