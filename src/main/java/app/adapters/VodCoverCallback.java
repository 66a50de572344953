package app.adapters;

import c.m.a.e_2;
import c.m.a.t;
import c.m.a.x;

import com.teltelio.sat.samproplus.R;

/**
 * Fallback for a VodAdapter cover: on a(), it loads the image again with the default settings.
 */
public class VodCoverCallback implements e_2 {
    public final VodAdapter adapter;
    public final int position;
    public final VodAdapter.VodHolder holder;

    public VodCoverCallback(VodAdapter adapter, int position, VodAdapter.VodHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void a() {
        // Reads the item at the stored position, so the list must not shrink between bind and this
        // call.
        x request = t.f(adapter.context).d(adapter.items.get(position).getImage());
        request.e(R.drawable.series_default);
        request.a(R.drawable.series_default);
        // The inner callback is empty, so a second failure is silently ignored.
        request.c(holder.cover, new e_2() {
            @Override
            public void a() {

            }

            @Override
            public void b() {

            }
        });
    }

    @Override
    public void b() {

    }
}
