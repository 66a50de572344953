package app.adapters;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.teltelio.sat.samproplus.R;

// Focus listener that shows a border on the cover image and animates the item view
public final class ImageFocusListener implements View.OnFocusChangeListener {
    public final ImageView image;

    public ImageFocusListener(ImageView img) {
        this.image = img;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // The animator comes from b.h.l.o.b for the item view; the image only gets the border,
        // while the whole view carries the animation.
        b.h.l.v anim;
        if (hasFocus) {
            image.setBackgroundResource(R.drawable.border_shape);
            anim = b.h.l.o.b(view);
            anim.c(1.0F);
            anim.d(1.0F);
            anim.e(30L);
            anim.k(1.0F);
        } else {
            image.setBackgroundColor(Color.TRANSPARENT);
            anim = b.h.l.o.b(view);
            anim.c(0.8F);
            anim.d(0.8F);
            anim.e(10L);
            anim.k(0.0F);
        }
        // Nothing is applied until this call, so each focus change sets all four values before
        // starting.
        anim.i();
    }
}
