package com.valvobex.candeiasandroid.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.Image;

import java.util.List;

/**
 * Pages of the media gallery: one image with its description per page. A tap on a page hides or
 * shows the toolbar (when one is given) and the thumbnail strip together.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private final Activity activity;
    private final List<Image> images;
    private final Toolbar toolbar;
    private final RecyclerView thumbnailsList;

    public ViewPagerAdapter(Activity activity, List<Image> images, Toolbar toolbar, RecyclerView thumbnailsList) {
        this.activity = activity;
        this.images = images;
        this.toolbar = toolbar;
        this.thumbnailsList = thumbnailsList;
    }

    @Override
    public int getCount() {
        return images != null ? images.size() : 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_media_gallery_page, container, false);

        ImageView ivImage = view.findViewById(R.id.iv_media_gallery_image);
        TextView tvDescription = view.findViewById(R.id.tv_media_gallery_description);

        Image image = images.get(position);

        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .error(R.drawable.bnr_image_fallback)
                .placeholder(R.color.monochromaticLighten)
                .fitCenter();

        Glide.with(activity)
                .load(image.getUrl())
                .apply(options)
                .into(ivImage);

        // An empty description hides the caption.
        if (image.getDescription() != null && !image.getDescription().trim().isEmpty()) {
            tvDescription.setText(image.getDescription());
            tvDescription.setVisibility(View.VISIBLE);
        } else {
            tvDescription.setVisibility(View.GONE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int visibility = thumbnailsList != null && thumbnailsList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                if (thumbnailsList != null) {
                    thumbnailsList.setVisibility(visibility);
                }
                if (toolbar != null) {
                    toolbar.setVisibility(visibility);
                }
            }
        });

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
