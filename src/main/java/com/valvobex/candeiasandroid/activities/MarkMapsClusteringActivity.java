/*
 * Shows hotel search results as price markers on a Google map, grouped into clusters, with a
 * swipeable card pager kept in step with the markers. onCreate asks the map fragment for the map.
 * Once onMapReady receives it, the cluster manager is wired to the map's camera and click events,
 * and addItems builds the markers and the matching hotels list from the shared search response.
 * setupViewPager then builds the pager over that same list. A marker's pos and its card's page
 * share one index, so tapping a marker opens its card and swiping a card moves the camera to its
 * hotel.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.adapters.HotelsMapViewPagerAdapter;
import com.valvobex.candeiasandroid.models.Hotel;
import com.valvobex.candeiasandroid.models.HotelMapMark;
import com.valvobex.candeiasandroid.singletons.HotelsDataHolder;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.List;

public class MarkMapsClusteringActivity extends AppCompatActivity implements
        OnMapReadyCallback,
        ClusterManager.OnClusterClickListener<HotelMapMark>,
        ClusterManager.OnClusterInfoWindowClickListener<HotelMapMark>,
        ClusterManager.OnClusterItemClickListener<HotelMapMark>,
        ClusterManager.OnClusterItemInfoWindowClickListener<HotelMapMark> {

    private static final String LOG_TAG = MarkMapsClusteringActivity.class.getName();

    private GoogleMap mMap;
    private ClusterManager<HotelMapMark> mClusterManager;
    /**
     * Holds only the hotels that got a marker, in marker order; a hotel's index here is both its
     * pager page and its marker's pos.
     */
    private List<Hotel> hotels = new ArrayList<>();
    private ViewPager viewPager;
    private View shadow;
    /**
     * Replaced in addItems by the zoom from the search response, before the first camera move uses
     * it.
     */
    private Integer initialZoom = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_maps_clustering);
        // The map arrives asynchronously in onMapReady, so everything that needs the map is set up
        // there rather than here.
        setUpMap();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Returns early once a map is held, so the wiring and marker loading below run at most
        // once per activity instance.
        if (mMap != null) {
            return;
        }
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(true);
        // Looked up here because both the marker tap listener and setupViewPager show or hide it
        // together with the pager.
        shadow = findViewById(R.id.shadow);

        // The manager has to exist before the renderer on the next line is built, because the
        // renderer's constructor reads both mClusterManager and mMap.
        mClusterManager = new ClusterManager<HotelMapMark>(this, mMap);
        mClusterManager.setRenderer(new HotelMapMarkRenderer());
        // The manager re-clusters when the camera settles, and it routes marker and info window
        // clicks to the cluster and item listeners set below.
        mMap.setOnCameraIdleListener(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);
        mMap.setOnInfoWindowClickListener(mClusterManager);
        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterInfoWindowClickListener(this);
        // Item taps go to this anonymous listener, not to the activity's own onClusterItemClick.
        // It jumps the pager to the marker's pos and reveals the pager and shadow when they are
        // hidden. Returning false leaves the map's default marker handling in place.
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<HotelMapMark>() {
            @Override
            public boolean onClusterItemClick(HotelMapMark item) {
                viewPager.setCurrentItem(item.getPos(), true);
                if (viewPager.getVisibility() == View.GONE) {
                    viewPager.setVisibility(View.VISIBLE);
                    shadow.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);
        // With no search response there is nothing to plot, so the splash screen is started and
        // this activity and those below it are closed. If finishAffinity throws, only this screen
        // finishes.
        if(HotelsDataHolder.getInstance().getHotelSearchResponse() == null) {
            startActivity(new Intent(MarkMapsClusteringActivity.this, SplashScreenActivity.class));
            try {
                finishAffinity();
            } catch (Exception e) {
                finish();
            }
        }
        else {
            addItems();
            // The list is empty when no hotel had usable coordinates; the dialog can only be left
            // through its back button.
            if(hotels == null || hotels.size() == 0) {
                new AlertDialog.Builder(MarkMapsClusteringActivity.this)
                        .setTitle(R.string.attention)
                        .setMessage(R.string.cannot_open_maps_without_geo)
                        .setCancelable(false)
                        .setNeutralButton(R.string.back, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                onBackPressed();
                            }
                        })
                        .show();
            }
            else {
                // Centres on the first plotted hotel; hotels is non-empty on this branch, which
                // getFirstLatLng requires.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getFirstLatLng(), initialZoom));
                // Runs the first clustering pass now instead of waiting for the camera to go idle.
                mClusterManager.cluster();
                setupViewPager();
            }
        }
    }

    /**
     * Merges available and next-available hotels from the search response and adds a marker for
     * each one with usable coordinates. A hotel is skipped when its address or either coordinate
     * is null or contains a space. An exception while building its marker, such as a coordinate
     * that does not parse, is logged and also skips it. i grows only for accepted hotels, so
     * marker pos follows the hotel's index in hotels: with inputs A (no address), B, C, hotel B
     * gets 0 and C gets 1.
     */
    public void addItems() {
        List<Hotel> auxHotels = new ArrayList<>();
        auxHotels.addAll(HotelsDataHolder.getInstance().getHotelSearchResponse().getAvailable_hotels());
        auxHotels.addAll(HotelsDataHolder.getInstance().getHotelSearchResponse().getNext_available_hotels());
        initialZoom = HotelsDataHolder.getInstance().getHotelSearchResponse().getLat_lng_zoom();
        int i = 0;
        for (Hotel hotel : auxHotels) {
            try {
                if(hotel.getAddress() != null && hotel.getAddress().getLatitude() != null && hotel.getAddress().getLongitude() != null
                        && !hotel.getAddress().getLatitude().contains(" ") && !hotel.getAddress().getLongitude().contains(" ")){
                    HotelMapMark hotelMark = new HotelMapMark(new LatLng(Double.parseDouble(hotel.getAddress().getLatitude()), Double.parseDouble(hotel.getAddress().getLongitude())), hotel.getName(), i, hotel.getLowest_daily_price_per_guest(), hotel.getContract().getContract_display_info());
                    mClusterManager.addItem(hotelMark);
                    hotels.add(hotel);
                    i++;
                }
            }
            catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
            }
        }
    }

    /**
     * Reparses the first plotted hotel's coordinates, which already parsed once in addItems;
     * requires hotels to be non-empty.
     */
    public LatLng getFirstLatLng() {
        Hotel hotel = hotels.get(0);
        LatLng latLng = new LatLng(Double.parseDouble(hotel.getAddress().getLatitude()), Double.parseDouble(hotel.getAddress().getLongitude()));
        return latLng;
    }

    /**
     * Zooms to fit every hotel in the tapped cluster with 100 px of padding, and logs a camera
     * failure instead of raising it. Returning true consumes the tap, so the map does no default
     * handling of its own.
     */
    @Override
    public boolean onClusterClick(Cluster<HotelMapMark> cluster) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (ClusterItem item : cluster.getItems()) {
            builder.include(item.getPosition());
        }
        final LatLngBounds bounds = builder.build();
        try {
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return true;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<HotelMapMark> cluster) {

    }

    @Override
    public boolean onClusterItemClick(HotelMapMark item) {

        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(HotelMapMark item) {

    }

    /**
     * Draws each single hotel as a bubble showing its formatted lowest daily price, using one icon
     * generator shared by all markers.
     */
    private class HotelMapMarkRenderer extends DefaultClusterRenderer<HotelMapMark> {

        private final IconGenerator mIconGenerator = new IconGenerator(getApplicationContext());

        public HotelMapMarkRenderer() {
            super(getApplicationContext(), mMap, mClusterManager);
            mIconGenerator.setColor(getResources().getColor(R.color.monochromaticLightest));
            mIconGenerator.setTextAppearance(getApplicationContext(), R.style.IconGenText);
        }

        @Override
        protected void onBeforeClusterItemRendered(HotelMapMark hotelMapMark, MarkerOptions markerOptions) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon(StringUtils.doubleToStringDecimalFormat(hotelMapMark.getLowestDailyPrice()))));
        }

        /**
         * Two or more nearby hotels are grouped into a cluster; a lone hotel is shown as its own
         * price bubble.
         */
        @Override
        protected boolean shouldRenderAsCluster(Cluster<HotelMapMark> cluster) {
            return cluster.getSize() > 1;
        }

        /**
         * Returns one color for every cluster, whatever its size.
         */
        @Override
        public int getColor(int clusterSize) {
            return getResources().getColor(R.color.primaryLight);
        }
    }

    private void setUpMap() {
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    /**
     * Builds the card pager over hotels; selecting a page animates the camera to that hotel's
     * coordinates at zoom 20.
     */
    private void setupViewPager() {
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        HotelsMapViewPagerAdapter viewPagerAdapter = new HotelsMapViewPagerAdapter(this, hotels);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                Hotel hotel = hotels.get(position);
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(hotel.getAddress().getLatitude()), Double.parseDouble(hotel.getAddress().getLongitude())), 20));
            }
        });

        // With clipping off and side padding, the neighbouring cards peek in at the edges.
        viewPager.setClipToPadding(false);
        viewPager.setPadding(40,0,40,0);

        // With several hotels the cards stay hidden until a marker tap reveals them; a single
        // hotel's card shows at once.
        if(hotels.size() > 1) {
            viewPager.setVisibility(View.GONE);
            shadow.setVisibility(View.GONE);
        }
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
