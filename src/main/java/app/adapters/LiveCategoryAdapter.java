/*
 * Feeds category names to a ListView, reusing a recycled row when one is given and inflating
 * live_cat_item otherwise. The row at selectedPosition gets a dark text shadow, and the list is
 * asked to keep it selected at that row's current top offset. selectedPosition is public and
 * nothing here changes it, so callers set it and then refresh the list.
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

public class LiveCategoryAdapter extends BaseAdapter {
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


    public LiveCategoryAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
    }


    @Override
    public int getCount() {
        return categories.size();
    }


    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids follow order, not category identity.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup root) {
        View view = convertView;
        TextView textView;

        // Fetched on the first getView call and kept for later calls.
        if (inflater == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (view == null) {
            // there is no view to recycle, create a new one
            view = inflater.inflate(R.layout.live_cat_item, null);

        }
        final Category item = categories.get(position);
        textView = (TextView) view.findViewById(R.id.cat_name);
        textView.setText(item.getName());
        // The cast requires the root of live_cat_item to be a LinearLayout.
        LinearLayout layoutView = (LinearLayout) view;


        if (position == selectedPosition) {
            textView.setTextColor(Color.parseColor("#ffffff"));
            textView.setShadowLayer(10, 0f, 0f, Color.parseColor("#0c0c0c"));
            // The row's top inside the list is passed to setSelectionFromTop, so the selected row
            // stays where it is while becoming the selection; root must be the ListView itself.
            int top = layoutView.getTop();
            ListView listView = (ListView) root;
            listView.setSelectionFromTop(position, top);
        } else {
            // Text stays white in both branches; only the selected row gets the shadow and scroll
            // handling, and other rows get a transparent background.
            textView.setTextColor(Color.parseColor("#ffffff"));
            layoutView.setBackgroundColor(Color.TRANSPARENT);
        }
        return view;
    }
}
