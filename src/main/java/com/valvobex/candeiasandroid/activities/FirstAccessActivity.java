/*
 * Runs a four-page, first-access wizard that the user cannot swipe through, and whose pages are
 * fragments built by StepPagerAdapter. Only changeStep moves between pages, and each move rebuilds
 * every live page. On creation, the activity reads stored login credentials and resumes at the
 * page matching their recorded step. showProgress and hideProgress manage one shared progress bar
 * field for the pages to use while they validate data.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.fragments.FirstAccessFirstStepFragment;
import com.valvobex.candeiasandroid.fragments.FirstAccessSecondStepFragment;
import com.valvobex.candeiasandroid.fragments.FirstAccessSuccessFragment;
import com.valvobex.candeiasandroid.fragments.FirstAccessThirdStepFragment;
import com.valvobex.candeiasandroid.models.PersonLoginCredentials;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.FirstAccessCustomViewPager;
import com.valvobex.candeiasandroid.util.SharedPreferencesUtil;

public class FirstAccessActivity extends AppCompatActivity {

    CustomProgressBar customProgressBar;
    private FirstAccessCustomViewPager viewPager;
    private FragmentStatePagerAdapter adapterViewPager;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_access);

        viewPager = (FirstAccessCustomViewPager) findViewById(R.id.pager);
        // Swiping is turned off, so the page changes only when changeStep is called.
        viewPager.setPagingEnabled(false);

        adapterViewPager = new StepPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapterViewPager);

        // The bar is created up front so that hideProgress has an instance even if it runs before
        // any showProgress call.
        customProgressBar = new CustomProgressBar(R.string.validating_infos, this);

        PersonLoginCredentials personLoginCredentials = SharedPreferencesUtil.getPersonLoginCredentials(this);
        if (personLoginCredentials != null) {
            // The step "validacaoAcesso" resumes at index 1 and "validacaoConfirmacao" at index 2.
            // Any other step, or no stored credentials, stays on index 0. getStep must not return
            // null here, or equals throws.
            if (personLoginCredentials.getStep().equals("validacaoAcesso")) {
                changeStep(1);
            }
            if (personLoginCredentials.getStep().equals("validacaoConfirmacao")) {
                changeStep(2);
            }
        }

    }

    public void showProgress() {
        // Each call replaces the field with a new bar, so hideProgress only hides the most
        // recently shown one.
        customProgressBar = new CustomProgressBar(R.string.validating_infos, this);
        customProgressBar.show();
    }

    public void hideProgress() {
        customProgressBar.hide();
    }

    public void changeStep(Integer step) {
        viewPager.setCurrentItem(step);
        // Because getItemPosition returns POSITION_NONE, this call makes the pager drop and
        // recreate every page it holds, so the pages are rebuilt after each step change.
        adapterViewPager.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        PersonLoginCredentials personLoginCredentials = SharedPreferencesUtil.getPersonLoginCredentials(this);

        // The pager can be restored to a later step after the stored credentials are gone. In that
        // case the task is closed and the splash screen is started again. finish() is used only if
        // finishAffinity throws.
        if (viewPager != null && viewPager.getCurrentItem() > 0 && personLoginCredentials == null) {
            try {
                finishAffinity();
            } catch (Exception e) {
                finish();
            }

            Intent intent = new Intent(FirstAccessActivity.this, SplashScreenActivity.class);
            startActivity(intent);
        }

    }

    public static class StepPagerAdapter extends FragmentStatePagerAdapter {
        private final int items = 4;

        public StepPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {

            // Indexes 0 to 2 are the input steps and 3 is the success page. Since getCount is 4,
            // the pager never asks for the null default.
            switch (position) {
                case 0:
                    return new FirstAccessFirstStepFragment();
                case 1:
                    return new FirstAccessSecondStepFragment();
                case 2:
                    return new FirstAccessThirdStepFragment();
                case 3:
                    return new FirstAccessSuccessFragment();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
