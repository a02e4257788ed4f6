/*
 * Binds a list of Category objects to category_row rows, showing each name. A tap on a row starts
 * ImageActivity with the tapped Category as the parcelable "category" extra. The adapter itself is
 * the one click listener for every row. Each row view carries its ViewHolder as its tag, so
 * onClick can find the row's current position.
 */
package me.vellano.naturewallpapers.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import me.vellano.naturewallpapers.ImageActivity;
import me.vellano.naturewallpapers.R;
import me.vellano.naturewallpapers.data.model.Category;

/**
 * Shows the categories by name in a grid. Tapping one opens ImageActivity with that category.
 */
public class CategoryGridAdapter extends RecyclerView.Adapter<CategoryGridAdapter.ViewHolder> implements View.OnClickListener {

    private Context context;
    /**
     * Held as given, not copied, so later changes to this list reach the grid only after the
     * adapter is notified.
     */
    private ArrayList<Category> categories;

    public CategoryGridAdapter(Context context, ArrayList<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.category_row, viewGroup, false);
        ViewHolder holder = new ViewHolder(v);
        holder.itemView.setOnClickListener(this);
        // The tag lets the shared onClick map a clicked view back to its holder, with no listener
        // object per row.
        holder.itemView.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.name.setText(categories.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onClick(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        Intent show = new Intent(context, ImageActivity.class);
        // getAdapterPosition gives the row's place in the current data rather than the place it
        // had when bound.
        show.putExtra("category", categories.get(holder.getAdapterPosition()));
        context.startActivity(show);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
        }
    }

}
