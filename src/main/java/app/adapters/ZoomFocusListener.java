/*
 * Zooms a focused view to 110 percent and Z of one over 30 ms, and returns it to normal size and Z
 * zero over 10 ms on blur. Unfocused views therefore rest at full size.
 */
package app.adapters;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import android.view.View;

// Focus listener that zooms the focused item view
public final class ZoomFocusListener implements View.OnFocusChangeListener {
    /**
     * Holds no fields, so this single instance can be shared by every row.
     */
    public static final ZoomFocusListener INSTANCE = new ZoomFocusListener();

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        ViewPropertyAnimatorCompat anim = ViewCompat.animate(view);
        if (hasFocus) {
            anim.scaleX(1.1F);
            anim.scaleY(1.1F);
            anim.setDuration(30L);
            anim.translationZ(1.0F);
        } else {
            anim.scaleX(1.0F);
            anim.scaleY(1.0F);
            anim.setDuration(10L);
            anim.translationZ(0.0F);
        }
        anim.start();
    }
}
