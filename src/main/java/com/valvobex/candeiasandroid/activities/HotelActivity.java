/*
 * Shows the details screen for the hotel held by HotelDataHolder and lets the user open its
 * gallery, map, about and features dialogs, share it, toggle it as a favorite, or go on to room
 * selection. onCreate reads the hotel into the static mHotel, looks up the views, and then fills
 * text, wires the dialog containers, the booking button and the image area, in that order. Sharing
 * turns the current SearchValuesHolder search into JSON, encrypts it and sends it as a link.
 * Favorite changes run in static AsyncTasks that reach the screen through a WeakReference and
 * write the new favorite state back into mHotel, so the next heart tap takes the opposite branch.
 */
package com.valvobex.candeiasandroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.fragments.CustomFullScreenDialogFragment;
import com.valvobex.candeiasandroid.fragments.GoogleMapsFragment;
import com.valvobex.candeiasandroid.fragments.HotelAboutFragment;
import com.valvobex.candeiasandroid.fragments.HotelFeaturesFragment;
import com.valvobex.candeiasandroid.models.FavoriteSearch;
import com.valvobex.candeiasandroid.models.FavoriteSearchHotelSearch;
import com.valvobex.candeiasandroid.models.FavoriteSearchPayload;
import com.valvobex.candeiasandroid.models.Hotel;
import com.valvobex.candeiasandroid.models.Image;
import com.valvobex.candeiasandroid.models.SearchValues;
import com.valvobex.candeiasandroid.net.PostFavoriteSearchesRequest;
import com.valvobex.candeiasandroid.net.PutFavoriteSearchesRequest;
import com.valvobex.candeiasandroid.singletons.HotelDataHolder;
import com.valvobex.candeiasandroid.singletons.SearchValuesHolder;
import com.valvobex.candeiasandroid.util.Constants;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.ImageUtil;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelActivity extends AppCompatActivity {

    /**
     * Each dialog is built anew on every tap of its container; these fields only keep the most
     * recent instance.
     */
    private CustomFullScreenDialogFragment mapDialogFragment, aboutDialogFragment, featuresDialogFragment;

    private ImageButton btnShare, btnFav;

    private TextView tvHotelName, tvHotelAddress, tvAbout, tvOriginalPrice, tvPrice, tvGuestsDaily, tvPhotosSize, tvUnavailable, tvPeriod, tvPricePerGuest;

    private Button btnSelectRoom;

    // Container LinearLayout
    private LinearLayout llAbout, llAddres, llFeatures, llValuesInfo;
    private ImageView ivFeaturedImage;
    private LinearLayout btnPlusImages;
    private View appBar;
    // Dialogs
    private CustomProgressBar customProgressBar;

    // Hotel shown on this screen
    private static Hotel mHotel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hotel);

        //region GET AND VERIFY HOTEL DATA
        mHotel = HotelDataHolder.getInstance().getHotelResponse();

        // Without a hotel nothing on this screen can be filled, so the whole task is closed and
        // the app restarts from the splash screen; the early return keeps the view setup below
        // from running on a null hotel.
        if (mHotel == null) {
            try {
                // finishAffinity closes this activity and the ones below it in the task; finish()
                // is the fallback if that call throws.
                finishAffinity();
            } catch (Exception e) {
                finish();
            }

            startActivity(new Intent(this, SplashScreenActivity.class));
            return;
        }
        //endregion

        customProgressBar = new CustomProgressBar(null, this);

        tvHotelName = findViewById(R.id.tv_hotel_name);
        tvHotelAddress = findViewById(R.id.tv_hotel_address);
        tvAbout = findViewById(R.id.tv_about);
        tvPrice = findViewById(R.id.tv_price);
        tvOriginalPrice = findViewById(R.id.tv_original_price);
        btnSelectRoom = findViewById(R.id.btn_classes);
        llValuesInfo = findViewById(R.id.ll_values_info);
        tvUnavailable = findViewById(R.id.tv_unavailable);

        // Hidden by default and shown only by the vacancy check at the end of onCreate.
        tvUnavailable.setVisibility(View.GONE);

        tvPeriod = findViewById(R.id.tv_period);

        tvGuestsDaily = findViewById(R.id.tv_guests_daily);

        tvPricePerGuest = findViewById(R.id.tv_price_per_guest);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back, getTheme());
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // Must run after the findViewById calls above, because it writes into those TextViews and
        // into btnSelectRoom.
        fillLayoutValues();

        loadMapScreen();
        loadAboutScreen();
        loadFeaturesScreen();

        selectRoomClick();

        setupImageSlider();

        // Hotels whose vacancy type is "unavailable" or "queue" keep the room button but make it
        // unclickable and grey, and swap the price block for the unavailable notice.
        // fillLayoutValues has already set the button text, so only its look and clickability
        // change here.
        if (mHotel != null && mHotel.getVacancy_type() != null && (mHotel.getVacancy_type().equals("unavailable") || mHotel.getVacancy_type().equals("queue"))) {
            // Hide and disable booking button
            btnSelectRoom.setClickable(false);
            btnSelectRoom.setBackgroundTintList(getResources().getColorStateList(R.color.background));
            btnSelectRoom.setTextColor(getResources().getColor(R.color.monochromatic));
            llValuesInfo.setVisibility(View.GONE);
            tvUnavailable.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the header image, sets the heart icon from the stored favorite state, and wires the
     * gallery, share and favorite buttons.
     */
    public void setupImageSlider() {
        ivFeaturedImage = findViewById(R.id.iv_featured_image);
        // Starting from an empty Image lets the getUrl call below run even when the hotel has no
        // featured images; only the first featured image is ever shown.
        Image featuredImage = new Image();
        if (mHotel.getImages() != null && mHotel.getImages().getFeatured() != null && mHotel.getImages().getFeatured().size() > 0) {
            featuredImage = mHotel.getImages().getFeatured().get(0);
        }
        String contentDescription = null;
        if (featuredImage != null && featuredImage.getUrl() != null) {
            contentDescription = featuredImage.getUrl();
        }
        ImageUtil.displayImage(ivFeaturedImage, featuredImage.getUrl());
        ivFeaturedImage.setContentDescription(contentDescription);

        btnPlusImages = findViewById(R.id.btn_plus_imgs);
        btnFav = findViewById(R.id.btn_fav);
        // The heart is filled when a favorite exists and its status is anything other than
        // "inativo", so an unknown status also shows as selected.
        if (mHotel.getFavorite_searches() != null && !mHotel.getFavorite_searches().getStatus().equals("inativo")) {
            btnFav.setImageResource(R.drawable.ic_heart_selected);
        } else {
            btnFav.setImageResource(R.drawable.ic_heart_unselected);
        }
        List<Image> commonImages = mHotel.getImages() == null ? null : mHotel.getImages().getCommons();

        // With no common images the "more photos" button is hidden and neither it nor the app bar
        // opens the gallery, even if a featured image exists.
        if (commonImages == null || commonImages.size() == 0) {
            btnPlusImages.setVisibility(View.GONE);
        } else {
            tvPhotosSize = findViewById(R.id.tv_photos_size);
            // A copy is taken so prepending the featured image does not change the hotel's own
            // list. For example, 3 common images plus a featured one give a gallery of 4 with the
            // featured image first, and the counter shows 4.
            commonImages = new ArrayList<>(mHotel.getImages().getCommons());
            if (mHotel.getImages().getFeatured() != null && mHotel.getImages().getFeatured().size() > 0) {
                commonImages.add(0, mHotel.getImages().getFeatured().get(0));
            }
            tvPhotosSize.setText(String.valueOf(commonImages.size()));
            // A final copy is needed because the anonymous listeners below can only capture
            // effectively final locals.
            final List<Image> finalCommonImages = commonImages;

            appBar = findViewById(R.id.appbar);

            // Tapping anywhere on the app bar opens the same gallery as the "more photos" button,
            // passing the list under the "IMAGES" key.
            appBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HotelActivity.this, MediaGalleryActivity.class);

                    Bundle mBundle = new Bundle();

                    mBundle.putSerializable("IMAGES", (Serializable) finalCommonImages);
                    intent.putExtras(mBundle);

                    startActivity(intent);
                }
            });

            btnPlusImages.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HotelActivity.this, MediaGalleryActivity.class);

                    Bundle mBundle = new Bundle();

                    mBundle.putSerializable("IMAGES", (Serializable) finalCommonImages);
                    intent.putExtras(mBundle);

                    startActivity(intent);
                }
            });
        }

        btnShare = findViewById(R.id.btn_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareSearch();
            }
        });

        btnFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manageFavorites();
            }
        });
    }

    /**
     * AES/CBC with PKCS5 padding over the given bytes. Both the key and the IV come from separate
     * calls to Utility.getKeyAndIv. Any exception is printed and null is returned instead of
     * ciphertext.
     */
    public static byte[] encryptData(byte[] data) {
        try {
            byte[] encKeyBuffer = Utility.getKeyAndIv();
            byte[] initVectorBuffer = Utility.getKeyAndIv();

            SecretKeySpec key = new SecretKeySpec(encKeyBuffer, "AES");
            IvParameterSpec iv = new IvParameterSpec(initVectorBuffer);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);

            return cipher.doFinal(data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    //Método que encripta e realiza o compartilhamento
    private void shareSearch() {
        // The destination id comes from the autocomplete entry chosen in the search, or null when
        // no entry was chosen.
        Integer autocompleteId = SearchValuesHolder.getInstance().getSearchValues().getAutocompleteEntry() != null ? SearchValuesHolder.getInstance().getSearchValues().getAutocompleteEntry().getId() : null;
        Integer hotelId = mHotel.getId();

        Date startDate = SearchValuesHolder.getInstance().getSearchValues().getStartDate();

        Date endDate = SearchValuesHolder.getInstance().getSearchValues().getEndDate();

        Integer numberOfGuests = SearchValuesHolder.getInstance().getSearchValues().getGuests();

        Integer childGuests = SearchValuesHolder.getInstance().getSearchValues().getChildGuests();

        List<Integer> childrensAges = SearchValuesHolder.getInstance().getSearchValues().getChildrenAges();

        // Dates are written as year-month-day, for example 2 March as 2024-03-02, using the
        // device's default locale.
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        JSONObject json = new JSONObject();

        try {
            // Missing values become 0, an empty string or an empty array, so every key is always
            // present in the JSON. If a put throws, the error is logged and the object is shared
            // with whatever keys were already added.
            json.put("destination_id", autocompleteId != null ? autocompleteId : 0);

            json.put("hotel_id", hotelId != null ? hotelId : 0);

            json.put("start_date", startDate != null ? outputDateFormat.format(startDate) : "");

            json.put("end_date", endDate != null ? outputDateFormat.format(endDate) : "");

            json.put("guests", numberOfGuests != null ? numberOfGuests : 0);

            JSONArray jsonArray = new JSONArray();

            if (childrensAges != null) {
                for (Integer age : childrensAges) {
                    jsonArray.put(age);
                }
            }
            json.put("children_guests_ages", jsonArray);
            json.put("children_guests", childGuests != null ? childGuests : 0);
        } catch (JSONException e) {
            Log.e(HotelActivity.class.getCanonicalName(), e.getMessage());
        }

        String formattedHotelCode = "https://portal.hotel-portal.example/hotel/?share=%s";
        // The UTF-8 JSON text is encrypted with encryptData and then Base64-encoded before it is
        // placed into the share link template.
        String encryptedHotelDetails = Base64.encodeToString(
                encryptData(json.toString().getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        String urlText = String.format(formattedHotelCode, encryptedHotelDetails);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        // Base64.DEFAULT breaks its output into lines, so the newlines are stripped here to keep
        // the shared link on one line.
        sendIntent.putExtra(Intent.EXTRA_TEXT, urlText.replace("\n", ""));
        // The chooser lets the user pick the app that receives the plain-text link.
        startActivity(Intent.createChooser(sendIntent, "Compartilhar usando:"));
    }

    /**
     * Three cases: an "ativo" favorite is switched to "inativo" with a PUT, an "inativo" one back
     * to "ativo", and in every other case a new favorite is created with a POST. A favorite with
     * any other status also ends up in the POST branch.
     */
    private void manageFavorites() {
        if (mHotel != null) {
            if (mHotel.getFavorite_searches() != null && mHotel.getFavorite_searches().getStatus().equals("ativo")) {
                new PutFavoriteSearchesAsyncTask(new WeakReference<Activity>(this),
                        mHotel.getFavorite_searches().getId(), "inativo").execute();
            } else if (mHotel.getFavorite_searches() != null && mHotel.getFavorite_searches().getStatus().equals("inativo")) {
                new PutFavoriteSearchesAsyncTask(new WeakReference<Activity>(this),
                        mHotel.getFavorite_searches().getId(), "ativo").execute();
            } else {
                // The POST payload combines this hotel with the current search. The id is left
                // null and the hotel name is sent as the destination.
                SearchValues searchValues = SearchValuesHolder.getInstance().getSearchValues();
                FavoriteSearchPayload searchPayload = new FavoriteSearchPayload();
                searchPayload.setHotel_id(mHotel.getId());
                searchPayload.setId(null);
                searchPayload.setCredential_id(Utility.getUserID(this));
                searchPayload.setChild_guests(searchValues.getChildGuests());
                searchPayload.setChild_guests_ages(searchValues.getChildrenAges());
                searchPayload.setDestination(mHotel.getName());
                searchPayload.setDestination_id(searchValues.getAutocompleteEntry() != null ? searchValues.getAutocompleteEntry().getId() : null);
                // Dates are sent as yyyy-MM-dd, the same pattern the share link uses.
                searchPayload.setEnd_date(DateUtils.formatDate(searchValues.getEndDate(), "yyyy-MM-dd"));
                searchPayload.setStart_date(DateUtils.formatDate(searchValues.getStartDate(), "yyyy-MM-dd"));
                searchPayload.setGuests(searchValues.getGuests());

                new PostFavoriteSearchesAsyncTask(new WeakReference<Activity>(this), searchPayload).execute();

            }
        }
    }

    /**
     * The room list screen gets no extras; btnSelectRoom may later be made unclickable by the
     * vacancy check in onCreate.
     */
    private void selectRoomClick() {
        btnSelectRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HotelActivity.this, ClassesActivity.class));
            }
        });
    }

    private void loadFeaturesScreen() {
        llFeatures = findViewById(R.id.ll_features);
        if (mHotel != null && mHotel.getFeatures() != null && mHotel.getFeatures().size() > 0) {
            // Shows at most Constants.MAX_FEATURES_DISPLAY_HOTEL features. For example, 12
            // features with a cap of 5 give 5 buttons, and 3 features give 3. The inner null check
            // repeats the outer condition, so it never picks 0 here.
            final int maxFeatures = mHotel.getFeatures() != null ? (mHotel.getFeatures().size() > Constants.MAX_FEATURES_DISPLAY_HOTEL.intValue() ? Constants.MAX_FEATURES_DISPLAY_HOTEL.intValue() : mHotel.getFeatures().size()) : 0;
            TableRow trVenda = findViewById(R.id.tableRow1);
            View lineView;

            // The font is loaded once and shared by every feature button; the formatted unicode
            // text is drawn as glyphs of this asset font.
            Typeface typeFace = Typeface.createFromAsset(getAssets(),"Candeias.ttf");

            for (int i = 0; i < maxFeatures; i++){
                lineView = getLayoutInflater().inflate(R.layout.item_feature, null);
                Button btnFeatures = lineView.findViewById(R.id.btn_feature);
                // If one feature's text cannot be read, the error is logged and that button keeps
                // its default text while the loop goes on.
                try {
                    btnFeatures.setText(mHotel.getFeatures().get(i).getUnicodeFormatted());
                } catch (Exception e) {
                    Log.d(HotelActivity.class.getCanonicalName(), e.getMessage());
                }
                btnFeatures.setTypeface(typeFace);
                trVenda.addView(lineView);
            }

            // The full list opens in a dialog; the row above only holds the first maxFeatures
            // icons.
            llFeatures.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    featuresDialogFragment = new CustomFullScreenDialogFragment.Builder(HotelActivity.this)
                            .setTitle(R.string.hotel_features)
                            .setContent(HotelFeaturesFragment.class, new Bundle())
                            .build();
                    featuresDialogFragment.show(getSupportFragmentManager(), "features_dialog");
                }
            });
        } else {
            // With no features, both the container and the divider line below it are hidden.
            llFeatures.setVisibility(View.GONE);
            findViewById(R.id.vv_line_featrues).setVisibility(View.GONE);
        }
    }

    /**
     * The about dialog gets an empty Bundle and is shown under the tag "destination_dialog", which
     * the map dialog also uses.
     */
    private void loadAboutScreen() {
        llAbout = findViewById(R.id.ll_about);
        llAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aboutDialogFragment = new CustomFullScreenDialogFragment.Builder(HotelActivity.this)
                        .setTitle(R.string.about_hotel)
                        .setContent(HotelAboutFragment.class, new Bundle())
                        .build();
                aboutDialogFragment.show(getSupportFragmentManager(), "destination_dialog");
            }
        });
    }

    /**
     * A map tap shows a progress bar, waits one second, and then opens the map dialog with the
     * hotel name in its bundle under "hotel_name".
     */
    private void loadMapScreen() {
        llAddres = findViewById(R.id.ll_address);
        llAddres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any bar still showing is hidden before the field is replaced, so the old one is
                // not left on screen.
                hideCustomBar();
                customProgressBar = new CustomProgressBar(null, HotelActivity.this);
                customProgressBar.show();
                // The Handler is created in a click callback, so it is tied to the main thread and
                // the delayed runnable also runs there.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            Bundle mBundle = new Bundle();
                            mBundle.putSerializable("hotel_name", mHotel.getName());
                            mapDialogFragment = new CustomFullScreenDialogFragment.Builder(HotelActivity.this)
                                    .setTitle(R.string.map)
                                    .setContent(GoogleMapsFragment.class, mBundle)
                                    .build();
                            mapDialogFragment.show(getSupportFragmentManager(), "destination_dialog");
                        } catch (final Exception e) {
                            // On failure the bar is hidden and ErrorHandler reports the error
                            // against the root view R.id.main.
                            HotelActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideCustomBar();
                                    ErrorHandler.throwError(HotelActivity.this, e, findViewById(R.id.main));
                                }
                            });
                        }
                    }
                }, 1000L);
            }
        });
    }

    /**
     * Null check needed because onCreate can return before customProgressBar is assigned.
     */
    public void hideCustomBar() {
        if (customProgressBar != null)
            customProgressBar.hide();
    }

    /**
     * Fills the name, address, HTML description, guest and night summary, price period, prices and
     * the room button label from mHotel.
     */
    private void fillLayoutValues() {
        String address = mHotel.getFullHotelAddress();
        tvHotelAddress.setText(address);
        Utility.displayHTMLTextView(tvAbout, mHotel.getDescription());
        tvHotelName.setText(mHotel.getName());

        // The guest count prefers biggest_pax_retaining_price and falls back to guests; the count
        // picks the plural form and is wrapped in bold tags that displayHTMLTextView renders.
        Integer guests = mHotel.getBiggest_pax_retaining_price() != null ?
                mHotel.getBiggest_pax_retaining_price() : mHotel.getGuests();
        String guestsFormatted = "<b>".concat(getResources().getQuantityString
                (R.plurals.guests_number_messages, guests,
                        StringUtils.formatDisplayNumber(guests))).concat("</b>");
        String nightsLabel = getResources().getQuantityString
                (R.plurals.night_plurals, mHotel.getNumber_of_nights(),
                        StringUtils.formatDisplayNumber(mHotel.getNumber_of_nights()));
        // item_pipe_item joins the bold guest text and the nights label into one line of HTML.
        String guestsAndNightsFormatted = String.format(getResources().getString(R.string.item_pipe_item), guestsFormatted, nightsLabel);
        Utility.displayHTMLTextView(tvGuestsDaily, guestsAndNightsFormatted);

        // The period is taken from the first price of the first class, and it is set only if every
        // step of that chain exists; otherwise tvPeriod keeps its layout text.
        if (mHotel.getClasses() != null && mHotel.getClasses().size() > 0
                && mHotel.getClasses().get(0) != null &&
                mHotel.getClasses().get(0).getPrice() != null
                && mHotel.getClasses().get(0).getPrice().size() > 0
                && mHotel.getClasses().get(0).getPrice().get(0) != null) {

            tvPeriod.setText(String.format(getResources().getString(R.string.start_date_end_date_hyphen), DateUtils.formatDateToCompleteNewPatternDate(DateUtils.stringDateToDate(mHotel.getClasses().get(0).getPrice().get(0).getStart_date())), DateUtils.formatDateToCompleteNewPatternDate(DateUtils.stringDateToDate(mHotel.getClasses().get(0).getPrice().get(0).getEnd_date()))));
        }

        // The total and the per-guest-per-night price are shown only when a lowest price exists.
        if (mHotel.getLowest_price() != null) {
            tvPrice.setText(StringUtils.doubleToStringDecimalFormat(mHotel.getLowest_price()));
            String priceFormatted = String.format(
                    getResources().getString(R.string.value_per_guest_per_night),
                    StringUtils.doubleToStringDecimalFormat(
                            mHotel.getLowest_daily_price_per_guest()));
            Utility.displayHTMLTextView(tvPricePerGuest, priceFormatted);
        }

        // The struck-through original price stays hidden unless the hotel has one, which is then
        // shown in parentheses.
        tvOriginalPrice.setVisibility(View.GONE);

        if (mHotel.getOriginal_lowest_price() != null) {
            tvOriginalPrice.setVisibility(View.VISIBLE);
            String str = "(<strike>" + StringUtils.doubleToStringDecimalFormat(mHotel.getOriginal_lowest_price()) + "</strike>)";
            Utility.displayHTMLTextView(tvOriginalPrice, str);
        }

        // An online_sale of "vender" labels the button to view rooms; any other value labels it to
        // request rooms.
        btnSelectRoom.setText(getResources().getString(mHotel.getHosting().getOnline_sale().equals("vender") ? R.string.view_rooms : R.string.request_rooms));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow acts like the back key, so it also goes through the back-stack
        // check below.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Pops a framework fragment back-stack entry when one exists, otherwise falls back to the
        // default back behaviour.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Returns the static hotel, which is null if onCreate left early because no hotel was found.
     */
    public Hotel getHotel() {
        return mHotel;
    }

    /**
     * Sets an existing favorite to the given status with a PUT, then updates the snackbar, the
     * heart icon and mHotel on the main thread.
     */
    private static class PutFavoriteSearchesAsyncTask extends AsyncTask<Void, Void, Void> {

        private CustomProgressBar customProgressBar;

        private WeakReference<Activity> weakReference;

        private String status;

        private Integer favoriteID;

        PutFavoriteSearchesAsyncTask(WeakReference<Activity> weakReference, Integer favoriteID, String status){

            this.weakReference = weakReference;
            this.favoriteID = favoriteID;
            this.status = status;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before the request, so the progress bar is visible for the
            // whole call.
            customProgressBar = new CustomProgressBar(null, weakReference.get());

            customProgressBar.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                // The only work done off the main thread.
                PutFavoriteSearchesRequest.queryForEntries(weakReference.get(), favoriteID, status);

            } catch (Exception e) {

                // Cancelling makes AsyncTask skip onPostExecute, so the icon and mHotel keep their
                // old state when the request fails.
                this.cancel(true);

                customProgressBar.hide();

                ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            customProgressBar.hide();

            // The saved message uses the current search's start date as dd/MM/yyyy, not a date
            // returned by the server.
            String formateadData = DateUtils.formatDate(SearchValuesHolder.getInstance().getSearchValues().getStartDate(), "dd/MM/yyyy");

            String texto = String.format(weakReference.get().getResources().getString(R.string.your_favorite_search_was_saved_in_destinations_menu), formateadData);

            // Any status other than "ativo" shows the removed message; "ativo" shows the saved
            // message. The snackbar is shown with a value of 4.
            Utility.showInfoSnackbar(weakReference.get().findViewById(R.id.main), !status.equals("ativo") ? weakReference.get().getResources().getString(R.string.your_favorite_search_was_removed) : texto, 4);

            ImageButton address = weakReference.get().findViewById(R.id.btn_fav);

            address.setImageResource(status.equals("ativo") ? R.drawable.ic_heart_selected : R.drawable.ic_heart_unselected);

            // Storing the new id and status on mHotel lets the next tap in manageFavorites take
            // the opposite PUT branch.
            FavoriteSearchHotelSearch hotelUpdate = new FavoriteSearchHotelSearch();

            hotelUpdate.setId(favoriteID);
            hotelUpdate.setStatus(status);
            mHotel.setFavorite_searches(hotelUpdate);
        }
    }

    /**
     * Creates a new favorite with a POST, keeps the server's result, and then marks the hotel as
     * an "ativo" favorite.
     */
    private static class PostFavoriteSearchesAsyncTask extends AsyncTask<Void, Void, Void> {

        private CustomProgressBar customProgressBar;

        private FavoriteSearch favoriteSearchResult;

        private WeakReference<Activity> weakReference;

        private FavoriteSearchPayload favoriteSearch;

        PostFavoriteSearchesAsyncTask(WeakReference<Activity> weakReference, FavoriteSearchPayload favoriteSearchPayload) {
            this.weakReference = weakReference;
            this.favoriteSearch = favoriteSearchPayload;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            customProgressBar = new CustomProgressBar(null, weakReference.get());
            customProgressBar.show();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The result is read in onPostExecute; if the request throws, cancelling the task
                // keeps onPostExecute from running.
                favoriteSearchResult = PostFavoriteSearchesRequest.queryForEntries(weakReference.get(), favoriteSearch);
            } catch (Exception e) {

                this.cancel(true);

                ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));

                customProgressBar.hide();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            customProgressBar.hide();

            // Unlike the PUT task, the date in the message comes from the server's result,
            // converted from its stored string form by DateUtils.
            String text = String.format(weakReference.get().getResources().getString(R.string.your_favorite_search_was_saved_in_destinations_menu), DateUtils.stringDbDataToBrazilianStringDate(favoriteSearchResult.getStart_date()));

            Utility.showInfoSnackbar(weakReference.get().findViewById(R.id.main), text, 4);

            ImageButton address = weakReference.get().findViewById(R.id.btn_fav);

            address.setImageResource(R.drawable.ic_heart_selected);

            // The server-assigned id and status "ativo" are stored on mHotel, so a later heart tap
            // sends a PUT to deactivate the favorite instead of creating another one.
            FavoriteSearchHotelSearch hotelUpdate = new FavoriteSearchHotelSearch();
            hotelUpdate.setId(favoriteSearchResult.getId());
            hotelUpdate.setStatus("ativo");

            mHotel.setFavorite_searches(hotelUpdate);
        }
    }

}
