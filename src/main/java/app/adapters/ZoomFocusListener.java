package app.adapters;

import android.view.View;

// Focus listener that zooms the focused item view
public final class ZoomFocusListener implements View.OnFocusChangeListener {
    /**
     * Shared instance; focused items grow past full size to 1.1 and return to 1.0 when focus
     * leaves.
     */
    public static final ZoomFocusListener INSTANCE = new ZoomFocusListener();

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        b.h.l.v anim = b.h.l.o.b(view);
        if (hasFocus) {
            anim.c(1.1F);
            anim.d(1.1F);
            anim.e(30L);
            anim.k(1.0F);
        } else {
            anim.c(1.0F);
            anim.d(1.0F);
            anim.e(10L);
            anim.k(0.0F);
        }
        anim.i();
    }
}
