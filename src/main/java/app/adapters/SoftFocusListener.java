/*
 * Animates a view on focus changes: on focus it grows to full scale and rises to Z of one over 30
 * ms; on blur it shrinks to 80 percent and drops to Z zero over 10 ms.
 */
package app.adapters;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import android.view.View;

public final class SoftFocusListener implements View.OnFocusChangeListener {
    /**
     * Holds no fields, so this one shared instance can serve any number of views.
     */
    public static final SoftFocusListener INSTANCE = new SoftFocusListener();

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        ViewPropertyAnimatorCompat anim = ViewCompat.animate(view);
        if (hasFocus) {
            anim.scaleX(1.0F);
            anim.scaleY(1.0F);
            anim.setDuration(30L);
            anim.translationZ(1.0F);
        } else {
            anim.scaleX(0.8F);
            anim.scaleY(0.8F);
            anim.setDuration(10L);
            anim.translationZ(0.0F);
        }
        anim.start();
    }
}
