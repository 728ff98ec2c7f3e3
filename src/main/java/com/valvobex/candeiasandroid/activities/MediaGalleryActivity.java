/*
 * Full-screen image gallery built from a list passed in the launching intent, shown both as a
 * pager of images and as a horizontal thumbnail strip. The two views are kept in sync in both
 * directions. Selecting a page scrolls the strip and highlights its thumbnail, and tapping a
 * thumbnail animates the pager to that page. Both start at
 * Constants.SELECTED_INITIAL_IMAGE_POSITION.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.adapters.CustomViewPager;
import com.valvobex.candeiasandroid.adapters.HorizontalListAdapters;
import com.valvobex.candeiasandroid.adapters.ViewPagerAdapter;
import com.valvobex.candeiasandroid.models.Image;
import com.valvobex.candeiasandroid.util.Constants;

import java.util.List;

public class MediaGalleryActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, HorizontalListAdapters.OnImgClick {

    private List<Image> mImages;
    private CustomViewPager mViewPager;
    private HorizontalListAdapters hAdapter;
    private Toolbar mToolbar;
    private TextView tvCounter;
    private RecyclerView imagesHorizontalList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_gallery);
        mViewPager = (CustomViewPager) findViewById(R.id.pager);
        imagesHorizontalList = (RecyclerView) findViewById(R.id.imagesHorizontalList);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        initBaseValues();
        // Replaces the up indicator with a close icon tinted in the light monochromatic color.
        Drawable closeIcon = getResources().getDrawable(R.drawable.btn_close, getTheme());
        closeIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.monochromaticLight), PorterDuff.Mode.SRC_IN));
        getSupportActionBar().setHomeAsUpIndicator(closeIcon);
        mViewPager.setAdapter(new ViewPagerAdapter(this, mImages, mToolbar, imagesHorizontalList));
        hAdapter = new HorizontalListAdapters(this, mImages, this, R.color.monochromaticLighten);
        LinearLayoutManager HorizontalLayout = new LinearLayoutManager(MediaGalleryActivity.this, LinearLayoutManager.HORIZONTAL, false);
        imagesHorizontalList.setLayoutManager(HorizontalLayout);
        imagesHorizontalList.setAdapter(hAdapter);
        hAdapter.notifyDataSetChanged();
        mViewPager.addOnPageChangeListener(this);
        // The highlight is set explicitly next to the pager's start page, so both views begin on
        // the same image.
        hAdapter.setSelectedItem(Constants.SELECTED_INITIAL_IMAGE_POSITION);
        mViewPager.setCurrentItem(Constants.SELECTED_INITIAL_IMAGE_POSITION);
    }

    /**
     * Reads the serialized image list under the key IMAGES. Without extras mImages stays null and
     * is handed on that way to both adapters.
     */
    private void initBaseValues() {
        Intent intent = getIntent();
        if(intent != null && intent.getExtras() != null) {
            mImages = (List<Image>) intent.getExtras().getSerializable("IMAGES");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The close button acts as back, and the call then also reaches the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Scrolls the thumbnail strip to the page now showing and moves the highlight there.
     */
    @Override
    public void onPageSelected(int position) {
        imagesHorizontalList.smoothScrollToPosition(position);
        hAdapter.setSelectedItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Called by the strip adapter when a thumbnail is tapped; the animated page change then fires
     * onPageSelected, which updates the strip.
     */
    @Override
    public void onClick(int position) {
        mViewPager.setCurrentItem(position, true);
    }
}
