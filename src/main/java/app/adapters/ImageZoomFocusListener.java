package app.adapters;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.teltelio.sat.samproplus.R;

// Focus listener that shows a border on the image and zooms the item view
public final class ImageZoomFocusListener implements View.OnFocusChangeListener {
    public final ImageView image;

    public ImageZoomFocusListener(ImageView img) {
        this.image = img;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        b.h.l.v anim;
        if (hasFocus) {
            image.setBackgroundResource(R.drawable.border_shape);
            anim = b.h.l.o.b(view);
            // Same as ImageFocusListener, except the focused view grows to 1.1 and goes back to
            // 1.0 instead of 0.8.
            anim.c(1.1F);
            anim.d(1.1F);
            anim.e(30L);
            anim.k(1.0F);
        } else {
            image.setBackgroundColor(Color.TRANSPARENT);
            anim = b.h.l.o.b(view);
            anim.c(1.0F);
            anim.d(1.0F);
            anim.e(10L);
            anim.k(0.0F);
        }
        anim.i();
    }
}
