package app.adapters;

import android.view.View;

public final class CardFocusListener implements View.OnFocusChangeListener {
    public static final CardFocusListener INSTANCE = new CardFocusListener();

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // One shared instance serves every view, so the listener keeps no state and acts only on
        // the view passed in.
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

        // The four values apply together once this call runs.
        anim.i();
    }
}
