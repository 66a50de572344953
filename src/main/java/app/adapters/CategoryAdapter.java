/*
 * Feeds category names into a ListView, one vod_cat_item row per entry, and marks the row at
 * selectedPosition. getView gets the inflater on first use and reuses recycled rows. On the
 * selected row it adds a dark text shadow and scrolls the list so that row sits at its view's
 * current top offset.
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

import com.teltelio.sat.samproplus.R;

import app.model.Category;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    public final Context context;
    /**
     * Row index that getView marks. It starts at 0, so the first row is marked until outside code
     * changes this field.
     */
    public int selectedPosition;
    public final List<Category> categories;
    public LayoutInflater inflater;

    public CategoryAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so ids follow list order rather than the category id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null)
            convertView = inflater.inflate(R.layout.vod_cat_item, null);

        //Set content for each category
        Category category = categories.get(position);

        TextView catName = convertView.findViewById(R.id.cat_name);
        catName.setText(category.getName());

        // The row layout's root must be a LinearLayout, and in the selected branch the parent must
        // be a ListView, or the casts throw.
        LinearLayout layout = (LinearLayout) convertView;

        if (position == selectedPosition) {
            catName.setTextColor(Color.parseColor("#ffffff"));
            catName.setShadowLayer(10, 0, 0, Color.parseColor("#0c0c0c"));
            int top = layout.getTop();
            ((ListView) parent).setSelectionFromTop(position, top);
        } else {
            catName.setTextColor(Color.parseColor("#ffffff"));
            layout.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }
}
