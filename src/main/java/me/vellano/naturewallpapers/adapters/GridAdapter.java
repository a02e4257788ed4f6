/*
 * Shows each wallpaper's thumbnail as a cell in a RecyclerView grid and opens ImageActivity when a
 * cell is tapped. The adapter itself is the one click listener for every cell. Each cell's
 * ViewHolder is stored as the view's tag, so onClick can find which position was tapped. The full
 * wallpaper list and that position are passed to the activity as intent extras.
 */
package me.vellano.naturewallpapers.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import me.vellano.naturewallpapers.ImageActivity;
import me.vellano.naturewallpapers.R;
import me.vellano.naturewallpapers.data.model.Wallpaper;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> implements View.OnClickListener{

    private Context context;
    private ArrayList<Wallpaper> urls;

    public GridAdapter(Context context, ArrayList<Wallpaper> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.grid_row, null);
        ViewHolder holder = new ViewHolder(v);
        holder.itemView.setOnClickListener(this);
        // The tag is what lets the single shared listener map a clicked view back to its holder
        // and current adapter position.
        holder.itemView.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // The thumbnail address is parsed into a Uri, and SimpleDraweeView fetches and displays
        // it.
        viewHolder.image.setImageURI(Uri.parse(urls.get(position).getThumb()));
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    @Override
    public void onClick(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        Intent show = new Intent(context, ImageActivity.class);
        // The list goes through putExtra's Serializable overload, so every Wallpaper in it must be
        // serializable for the intent to be delivered.
        show.putExtra("walls", urls);
        // getAdapterPosition gives the row's current position in the data, which matches an index
        // into the list sent above.
        show.putExtra("position", holder.getAdapterPosition());
        context.startActivity(show);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView image;
        public ViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
        }
    }

}
