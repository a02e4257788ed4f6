/*
 * Builds one pager page per wallpaper, showing its title, Save and Set buttons, and a zoomable
 * full-size image loaded by Fresco. Each button forwards that page's Wallpaper to the
 * WallpaperListener supplied by ImageActivity. The object returned from instantiateItem is the
 * inflated page view itself. isViewFromObject and destroyItem depend on this and cast it to
 * LinearLayout, so the root of the pager_row layout must be a LinearLayout.
 */
package me.vellano.naturewallpapers.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;

import java.util.ArrayList;

import me.vellano.naturewallpapers.ImageActivity;
import me.vellano.naturewallpapers.R;
import me.vellano.naturewallpapers.custom.zoomable.ZoomableDraweeView;
import me.vellano.naturewallpapers.data.model.Wallpaper;

public class ViewPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<Wallpaper> walls;
    /**
     * May be null; the Save and Set buttons then do nothing when tapped.
     */
    private ImageActivity.WallpaperListener listener;

    public ViewPagerAdapter(Context context, ArrayList<Wallpaper> walls, ImageActivity.WallpaperListener listener) {
        this.context = context;
        this.walls = walls;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return walls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, so reference equality identifies it; a different root
        // type would throw ClassCastException here.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false, so the view is added to the container exactly once,
        // further down.
        View itemView = inflater.inflate(R.layout.pager_row, container, false);
        TextView title = itemView.findViewById(R.id.title);
        Button save = itemView.findViewById(R.id.pager_row_save);
        Button set = itemView.findViewById(R.id.pager_row_set);
        final ProgressBar loading = itemView.findViewById(R.id.pager_row_loading);
        final ZoomableDraweeView image = itemView.findViewById(R.id.image);
        // Declared final so the click handlers below capture this page's wallpaper and not the
        // position's later contents.
        final Wallpaper wallp = walls.get(position);
        String tit = wallp.getTitle();
        // A null title is shown as empty text.
        if (tit != null) {
            title.setText(tit);
        } else {
            title.setText("");
        }
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSave(wallp);
                }
            }
        });
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSet(wallp);
                }
            }
        });

            // The controller loads the full-size address, and with tap-to-retry enabled the user
            // can tap a failed image to reload it.
            DraweeController ctrl = Fresco.newDraweeControllerBuilder()
                    .setUri(wallp.getUrl())
                    .setTapToRetryEnabled(true)
                    .build();
            GenericDraweeHierarchy hierarchy;
        // On API 21 and newer, drawables are resolved with the current theme; older releases use
        // the one-argument getDrawable. Both branches build the same hierarchy: the image is
        // scaled with FIT_CENTER, a progress bar is drawn while it loads, and the same logo serves
        // as both placeholder and failure image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .setProgressBarImage(new ProgressBarDrawable())
                    .setPlaceholderImage(context.getResources().getDrawable(R.drawable.new_logo, context.getTheme()))
                    .setFailureImage(context.getResources().getDrawable(R.drawable.new_logo, context.getTheme()))
                    .build();
        } else {
            hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .setProgressBarImage(new ProgressBarDrawable())
                    .setPlaceholderImage(context.getResources().getDrawable(R.drawable.new_logo))
                    .setFailureImage(context.getResources().getDrawable(R.drawable.new_logo))
                    .build();
        }
            image.setController(ctrl);
            image.setHierarchy(hierarchy);

        // The layout's own ProgressBar is hidden and both buttons are enabled straight away,
        // before the image finishes loading. Loading progress is shown only by the hierarchy's
        // ProgressBarDrawable.
        loading.setVisibility(View.GONE);
        save.setEnabled(true);
        set.setEnabled(true);
        // Under PagerAdapter's contract, the page must be added to the container here.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned for this position.
        container.removeView((LinearLayout) object);
    }

}
