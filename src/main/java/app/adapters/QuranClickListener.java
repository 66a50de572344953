/*
 * Starts QuranPlayerActivity, putting the adapter's entire item list in the list extra and the
 * clicked index in currentPosition.
 */
package app.adapters;

import android.content.Intent;
import android.view.View;

import com.teltelio.sat.samproplus.QuranPlayerActivity;

import java.util.ArrayList;

// Opens the Quran player with the whole list and the clicked position
public final class QuranClickListener implements View.OnClickListener {
    public final QuranAdapter adapter;
    public final int position;

    public QuranClickListener(QuranAdapter adp, int pos) {
        this.adapter = adp;
        this.position = pos;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(adapter.context, QuranPlayerActivity.class);
        // The cast requires quranItems to be an ArrayList at runtime.
        intent.putParcelableArrayListExtra("list", (ArrayList)(adapter.quranItems));
        intent.putExtra("currentPosition", position);
        adapter.context.startActivity(intent);
    }
}
