package com.valvobex.candeiasandroid.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.Image;

import java.util.List;

/**
 * Thumbnail strip of the media gallery. The selected thumbnail is framed in the colour given to
 * the constructor; a tap reports the position to OnImgClick.
 */
public class HorizontalListAdapters extends RecyclerView.Adapter<HorizontalListAdapters.MyViewHolder> {

    private final Context context;
    private final List<Image> images;
    private final OnImgClick onImgClick;
    private final int selectedColor;
    private int selectedItem = RecyclerView.NO_POSITION;

    public interface OnImgClick {
        void onClick(int position);
    }

    public HorizontalListAdapters(Context context, List<Image> images, OnImgClick onImgClick, int colorRes) {
        this.context = context;
        this.images = images;
        this.onImgClick = onImgClick;
        this.selectedColor = ContextCompat.getColor(context, colorRes);
    }

    /**
     * Moves the frame to position; only the old and the new rows are redrawn.
     */
    public void setSelectedItem(int position) {
        int previous = selectedItem;
        selectedItem = position;
        if (previous != RecyclerView.NO_POSITION) {
            notifyItemChanged(previous);
        }
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_media_gallery_thumbnail, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.itemView.setBackgroundColor(position == selectedItem ? selectedColor : Color.TRANSPARENT);

        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .error(R.drawable.bnr_image_fallback)
                .placeholder(R.color.monochromaticLighten)
                .centerCrop();

        Glide.with(context)
                .load(images.get(position).getUrl())
                .apply(options)
                .into(holder.ivThumbnail);
    }

    @Override
    public int getItemCount() {
        return images != null ? images.size() : 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView ivThumbnail;

        MyViewHolder(View view) {
            super(view);
            ivThumbnail = view.findViewById(R.id.iv_media_gallery_thumbnail);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && onImgClick != null) {
                onImgClick.onClick(position);
            }
        }
    }
}
