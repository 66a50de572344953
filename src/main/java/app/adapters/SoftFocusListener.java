package app.adapters;

import android.view.View;

public final class SoftFocusListener implements View.OnFocusChangeListener {
    public static final SoftFocusListener INSTANCE = new SoftFocusListener();

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Shared stateless instance; focused views are shown at full size, unfocused ones at 0.8.
        b.h.l.v anim = b.h.l.o.b(view);
        if (hasFocus) {
            anim.c(1.0F);
            anim.d(1.0F);
            anim.e(30L);
            anim.k(1.0F);
        } else {
            anim.c(0.8F);
            anim.d(0.8F);
            anim.e(10L);
            anim.k(0.0F);
        }
        anim.i();
    }
}
