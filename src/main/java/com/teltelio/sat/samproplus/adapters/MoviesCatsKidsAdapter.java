package com.teltelio.sat.samproplus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltelio.sat.samproplus.R;

import java.util.List;

import app.adapters.SelectionCallback;
import app.model.Category;

/**
 * The kids screens' row of categories; a click hands the category's position to the screen.
 */
public class MoviesCatsKidsAdapter extends RecyclerView.Adapter<MoviesCatsKidsAdapter.CategoryHolder> {
    public final List<Category> categories;
    public final Context context;
    public final SelectionCallback listener;

    public MoviesCatsKidsAdapter(List<Category> categories, Context context, SelectionCallback listener) {
        this.categories = categories;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(context).inflate(R.layout.vod_cat_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        holder.name.setText(categories.get(position).getName());
        holder.itemView.setOnClickListener(v -> listener.onSelect(v, holder.getLayoutPosition()));
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    public static class CategoryHolder extends RecyclerView.ViewHolder {
        public final TextView name;

        public CategoryHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.cat_name);
        }
    }
}
