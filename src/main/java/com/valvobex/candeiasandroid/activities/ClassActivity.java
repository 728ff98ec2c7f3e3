/*
 * Shows the detail screen for one room class of the chosen hotel, taking the hotel from
 * HotelDataHolder and the chosen class from SearchValuesHolder. onCreate checks both holders first
 * and restarts the app at the splash screen if either is missing, so fillFields and
 * setupImageSlider can assume a hotel and a class exist. fillFields binds the class data and also
 * looks up btnNext, which onCreate then wires. A click on that button checks for a user token off
 * the UI thread, then either runs GetPoliciesAsyncTask or opens LoginActivity. The class's common
 * images feed a gallery that opens from the app bar or the plus-images button.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.adapters.DailyPriceAdapter;
import com.valvobex.candeiasandroid.models.Feature;
import com.valvobex.candeiasandroid.models.Hotel;
import com.valvobex.candeiasandroid.models.Image;
import com.valvobex.candeiasandroid.models.SearchValues;
import com.valvobex.candeiasandroid.singletons.HotelDataHolder;
import com.valvobex.candeiasandroid.singletons.SearchValuesHolder;
import com.valvobex.candeiasandroid.tasks.GetPoliciesAsyncTask;
import com.valvobex.candeiasandroid.util.ImageUtil;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ClassActivity extends AppCompatActivity {

    private TextView tvClassName;
    private TextView tvClassCategory;
    private TextView tvPrice;
    private TextView tvInstallmentValue;
    private TextView tvSingleAccomodation;
    private TextView tvDoubleAccomodation;
    private TextView tvRooms;
    private TextView tvBathrooms;
    private TextView tvPhotosSize;

    private ImageView ivFeaturedImage;
    private GridLayout glFeatures;
    private LinearLayout btnPlusImages;

    /**
     * Static, and set in onCreate from the holders; fillFields, setupImageSlider and the click
     * listeners all read these two, so they must be assigned before any of those run.
     */
    private static SearchValues mSearchValues;
    private static Hotel mHotel;

    private RecyclerView recyclerView;

    private Button btnNext;
    private View appBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_class);

        mHotel = HotelDataHolder.getInstance().getHotelResponse();
        // Without hotel data nothing on this screen can be drawn, so the whole task stack is
        // closed and the app restarts at the splash screen; finish() is the fallback if
        // finishAffinity throws.
        if (mHotel == null) {
            try{
                finishAffinity();
            }catch (Exception e){
                finish();
            }

            startActivity(new Intent(this, SplashScreenActivity.class));

            return;
        }

        mSearchValues = SearchValuesHolder.getInstance().getSearchValues();
        // The class must be present as well, because the daily-price list and fillFields call
        // getClassHotel() without further null checks.
        if (mSearchValues == null || mSearchValues.getClassHotel() == null) {
            try{
                finishAffinity();
            }catch (Exception e){
                finish();
            }

            startActivity(new Intent(this, SplashScreenActivity.class));

            return;
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // Only the first price entry's daily values are listed; get(0) requires the class's price
        // list to have at least one entry.
        DailyPriceAdapter mAdapter = new DailyPriceAdapter(mSearchValues.getClassHotel().getPrice().get(0).getDaily(), this);

        // Horizontal orientation makes the daily prices scroll sideways.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // fillFields must run before the click listener below is attached, because it is the
        // method that assigns btnNext.
        fillFields();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The up arrow sends android.R.id.home, which onOptionsItemSelected turns into a back
        // press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        setupImageSlider();

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token check runs on a background thread. The policies task is then created
                // and executed back on the UI thread, since AsyncTask.execute must be called from
                // the main thread.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (Utility.userHasToken(ClassActivity.this)) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Sends the hotel id, class id, stay dates, adult and child
                                    // guest counts and the search token. The activity is wrapped
                                    // in a WeakReference so the running task does not keep a
                                    // closed screen alive.
                                    new GetPoliciesAsyncTask(new WeakReference<>(ClassActivity.this), mHotel.getId(),
                                            mSearchValues.getClassHotel().getId(), mHotel.getStart_date(),
                                            mHotel.getEnd_date(), mHotel.getGuests(),
                                            mHotel.getChild_guests(), mSearchValues.getToken(), true, false, null).execute();
                                }
                            });

                        } else {
                            Intent intent = new Intent(ClassActivity.this, LoginActivity.class);
                            // Puts this class's name under "origin" for LoginActivity.
                            intent.putExtra("origin", ClassActivity.class.getName());
                            startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    /**
     * Picks the featured image and the gallery list. If the class has common images, the first one
     * is featured and all of them go to the gallery. Otherwise the hotel's first featured image is
     * used, and the gallery list stays empty. Example: a class with 5 common images shows the
     * first, labels the button "5" and opens all 5. A class without images, in a hotel with 2
     * featured images, shows the hotel's first one and hides the button.
     */
    public void setupImageSlider() {
        // Featured Image
        ivFeaturedImage = findViewById(R.id.iv_featured_image);

        List<Image> commonImages = new ArrayList<>();
        Image featuredImage = new Image();

        if(mSearchValues != null && mSearchValues.getClassHotel() != null && mSearchValues.getClassHotel().getImages() != null && mSearchValues.getClassHotel().getImages().getCommons() != null && !mSearchValues.getClassHotel().getImages().getCommons().isEmpty()) {
            // get(0) requires the commons list to have at least one entry.
            featuredImage = mSearchValues.getClassHotel().getImages().getCommons().get(0);
            commonImages = mSearchValues.getClassHotel().getImages().getCommons();
        } else if(mHotel.getImages() != null && mHotel.getImages().getFeatured() != null && mHotel.getImages().getFeatured().size() > 0) {
            featuredImage = mHotel.getImages().getFeatured().get(0);
        }

        String featureImageURL = null;

        // The content description gets the URL only when one exists; otherwise it stays null.
        if(featuredImage != null && featuredImage.getUrl() != null) {
            featureImageURL = featuredImage.getUrl();
        }

        ImageUtil.displayImage(ivFeaturedImage, featuredImage.getUrl());
        ivFeaturedImage.setContentDescription(featureImageURL);

        // Buttons
        btnPlusImages = findViewById(R.id.btn_plus_imgs);

        // With no common images the plus-images button is hidden and the app bar gets no click
        // handler.
        if (commonImages == null || commonImages.size() == 0) {
            btnPlusImages.setVisibility(View.GONE);
        } else {
            tvPhotosSize = findViewById(R.id.tv_photos_size);
            tvPhotosSize.setText(String.valueOf(commonImages.size()));
            // Effectively final copy so the anonymous listener can capture the list.
            final List<Image> finalCommonImages = commonImages;
            appBar = findViewById(R.id.appbar);

            appBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ClassActivity.this, MediaGalleryActivity.class);

                    Bundle bundle = new Bundle();
                    // The list travels as a Serializable extra under "IMAGES"; the cast succeeds
                    // only if the list's runtime class is serializable.
                    bundle.putSerializable("IMAGES", (Serializable) finalCommonImages);
                    intent.putExtras(bundle);

                    ClassActivity.this.startActivity(intent);
                }
            });
        }
        final List<Image> finalCommonImages = commonImages;

        // This listener is attached even when the button is GONE, but a GONE view receives no
        // clicks, so it only fires when images exist.
        btnPlusImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClassActivity.this, MediaGalleryActivity.class);

                Bundle bundle = new Bundle();
                bundle.putSerializable("IMAGES", (Serializable) finalCommonImages);
                intent.putExtras(bundle);

                ClassActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Binds the class data to the views and also finds btnNext, which onCreate depends on. The
     * button label follows the hotel's online-sale mode: exactly "vender" gives select_room and
     * any other value gives request_rooms, so online_sale must be non-null.
     */
    private void fillFields() {
        btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setText(getResources().getString(mHotel.getHosting().getOnline_sale().equals("vender") ? R.string.select_room : R.string.request_rooms));

        tvClassName = (TextView) findViewById(R.id.tv_class_name);
        tvClassName.setText(mSearchValues.getClassHotel().getName());

        tvClassCategory = (TextView) findViewById(R.id.tv_class_category);
        // The category is capitalized only when it has a name; a null name is passed through
        // unchanged.
        tvClassCategory.setText(mSearchValues.getClassHotel().getCategory().getName() != null ? StringUtils.capitalize(mSearchValues.getClassHotel().getCategory().getName()) : mSearchValues.getClassHotel().getCategory().getName());

        tvPrice = (TextView) findViewById(R.id.tv_price);
        // The total and the installment count come from the same first price entry as the daily
        // list.
        tvPrice.setText(StringUtils.doubleToStringDecimalFormat(mSearchValues.getClassHotel().getPrice().get(0).getTotal()));

        tvInstallmentValue = (TextView) findViewById(R.id.tv_installment_value);
        tvInstallmentValue.setText(String.format(getResources().getString(R.string.installment_text), StringUtils.formatDisplayNumber(mSearchValues.getClassHotel().getPrice().get(0).getMax_allowed_installments())));

        // The accommodation counts are shown only when all four (single, double, rooms, bathrooms)
        // are present. If any one is missing, the beds block, the room/bathroom block, the
        // features block and both dividers are hidden together.
        if(mHotel != null && mSearchValues.getClassHotel() != null && mSearchValues.getClassHotel().getAccomodations() != null
                && mSearchValues.getClassHotel().getAccomodations().getSingle() != null
                && mSearchValues.getClassHotel().getAccomodations().getDouble_accomodation() != null
                && mSearchValues.getClassHotel().getAccomodations().getRooms() != null
                && mSearchValues.getClassHotel().getAccomodations().getBathrooms() != null) {

            tvSingleAccomodation = (TextView) findViewById(R.id.tv_single_accomodation);
            // The raw count chooses the plural form, and the count formatted by
            // formatDisplayNumber fills the placeholder; the same pattern repeats for the three
            // lines below.
            tvSingleAccomodation.setText(getResources().getQuantityString(R.plurals.bed_class_info_message, mSearchValues.getClassHotel().getAccomodations().getSingle(), StringUtils.formatDisplayNumber(mSearchValues.getClassHotel().getAccomodations().getSingle())));

            tvDoubleAccomodation = (TextView) findViewById(R.id.tv_double_accomodation);
            tvDoubleAccomodation.setText(getResources().getQuantityString(R.plurals.double_accomodation_class_info_message, mSearchValues.getClassHotel().getAccomodations().getDouble_accomodation(), StringUtils.formatDisplayNumber(mSearchValues.getClassHotel().getAccomodations().getDouble_accomodation())));

            tvRooms = (TextView) findViewById(R.id.tv_rooms);
            tvRooms.setText(getResources().getQuantityString(R.plurals.room_class_info_message, mSearchValues.getClassHotel().getAccomodations().getRooms(), StringUtils.formatDisplayNumber(mSearchValues.getClassHotel().getAccomodations().getRooms())));

            tvBathrooms = (TextView) findViewById(R.id.tv_bathrooms);
            tvBathrooms.setText(getResources().getQuantityString(R.plurals.bathrooms_class_info_message, mSearchValues.getClassHotel().getAccomodations().getBathrooms(), StringUtils.formatDisplayNumber(mSearchValues.getClassHotel().getAccomodations().getBathrooms())));
        } else { //hide empty field and barrier
            ((LinearLayout) findViewById(R.id.ll_beds)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.ll_room_bathroom)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.ll_features)).setVisibility(View.GONE);
            findViewById(R.id.v_divider_info).setVisibility(View.GONE);
            findViewById(R.id.v_divider_feature).setVisibility(View.GONE);

        }

        // Features are added whether or not the features block was hidden above. One
        // item_class_feature view is inflated per feature and appended to the grid in list order,
        // so getFeatures() must not be null.
        if(mSearchValues.getClassHotel() != null) {
            glFeatures = (GridLayout) findViewById(R.id.gl_features);
            // The bundled font is loaded once before the loop and shared by every icon; the glyph
            // text from getUnicodeFormatted is drawn in this typeface.
            Typeface font = Typeface.createFromAsset(getAssets(), "Candeias.ttf");

            for (Feature feature: mSearchValues.getClassHotel().getFeatures()) {
                // Inflated with a null parent, so the item root's layout_* attributes are not
                // applied, and GridLayout gives the child default layout params.
                View childView = getLayoutInflater().inflate(R.layout.item_class_feature, null);

                Button tvFeatureImg = (Button) childView.findViewById(R.id.tv_feature_img);
                tvFeatureImg.setText(feature.getUnicodeFormatted());
                tvFeatureImg.setTypeface(font);

                TextView tvFeatureName = (TextView) childView.findViewById(R.id.tv_feature_name);
                tvFeatureName.setText(feature.getName());

                glFeatures.addView(childView);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar's up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
