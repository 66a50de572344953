/*
 * Feeds category names to a ListView, reusing a recycled row when one is given and inflating
 * quran_cat_item otherwise. The row at selectedPosition gets white text with a dark shadow, and
 * the list keeps it selected at the row's current top offset. selectedPosition is public and
 * nothing here changes it, so callers set it and refresh.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.model.Category;

import com.teltelio.sat.samproplus.R;

import java.util.List;

public class QuranCategoryAdapter extends BaseAdapter {
    public final Context context;

    // The list of categories of items that this adapter will be responsible
    public final List<Category> categories;

    // An inflater used in inflating supplied views
    public LayoutInflater inflater;

    // The selected Item Position
    public int selectedPosition;

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }


    public QuranCategoryAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }


    @Override
    public long getItemId(int position) {
        // The id is the position itself, not a category identity.
        return position;
    }


    @Override
    public View getView(final int position, final View convertView, final ViewGroup root) {
        View view = convertView;
        TextView textView;

        // Fetched lazily on the first getView call and kept.
        if (inflater == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (view == null) {
            // there is no view to recycle, create a new one
            view = inflater.inflate(R.layout.quran_cat_item, null);

        }
        Category item = categories.get(position);
        textView = (TextView) view.findViewById(R.id.quran_cat_name);
        textView.setText(item.getName());
        // The cast requires the root of quran_cat_item to be a LinearLayout.
        LinearLayout layoutView = (LinearLayout) view;


        if (position == selectedPosition) {
            textView.setTextColor(Color.parseColor("#ffffff"));
            textView.setShadowLayer(10, 0f, 0f, Color.parseColor("#0c0c0c"));
            // The row's current top inside the list; root must be the ListView itself for the cast
            // below.
            int top = layoutView.getTop();
            // Scroll the list so the selected item keeps its position
            ListView listView = (ListView) root;
            listView.setSelectionFromTop(position, top);
        } else {
            // Non-selected rows only get white text; their background is left as it is.
            textView.setTextColor(Color.parseColor("#ffffff"));

        }
        return view;
    }
}
