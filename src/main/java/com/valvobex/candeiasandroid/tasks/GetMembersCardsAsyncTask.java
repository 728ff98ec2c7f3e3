/*
 * Loads the member's cards and, for each card, its QR code image bytes. It then opens
 * MembersCardsActivity with the cards or, when there are none, shows a warning with a
 * support-contact button. The card list is fetched first, then one QR request per card runs in
 * sequence on the background thread, and each result is set on its card. An exception anywhere
 * cancels the task, which skips onPostExecute. The support button reads a URL from Firebase Remote
 * Config and opens it in an external viewer.
 */
package com.valvobex.candeiasandroid.tasks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.MembersCardsActivity;
import com.valvobex.candeiasandroid.models.MemberCard;
import com.valvobex.candeiasandroid.net.GetMembersCardsRequest;
import com.valvobex.candeiasandroid.net.GetQRCodeRequest;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GetMembersCardsAsyncTask extends AsyncTask<Void,Void,Void> {
    private CustomProgressBar customProgressBar;
    /**
     * Holds the cards sent to the next screen, each with its QR bytes filled in by doInBackground.
     */
    private List<MemberCard> cards = new ArrayList<>();
    /**
     * Holds only the latest QR response; each card gets its own array through setQrCode.
     */
    private byte[] qrCodeBytes;
    private WeakReference<Activity> weakReference;

    public GetMembersCardsAsyncTask(WeakReference<Activity> weakReference) {
        this.weakReference = weakReference;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        customProgressBar = new CustomProgressBar(null, this.weakReference.get());
        customProgressBar.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            cards = GetMembersCardsRequest.queryForEntries(this.weakReference.get());
            for(MemberCard card : cards) {
                // Each card's id is sent as text with the fixed "qrcode" argument, so three cards
                // mean three requests after the list query.
                qrCodeBytes = GetQRCodeRequest.queryForEntries(this.weakReference.get(),"qrcode",card.getId().toString());
                card.setQrCode(qrCodeBytes);
            }
        } catch (Exception e) {
            // Cancelling skips onPostExecute, so cards half filled with QR codes are never shown.
            this.cancel(true);
            ErrorHandler.throwError(weakReference.get(), e, this.weakReference.get().findViewById(R.id.main));
            customProgressBar.hide();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(cards.isEmpty()){
            customProgressBar.hide();
            // The dialog is built only while the activity is alive and not finishing, since
            // showing a dialog on a finishing activity can fail with a window error.
            if(this.weakReference.get() != null && !this.weakReference.get().isFinishing()){
                new AlertDialog.Builder(this.weakReference.get())
                        .setTitle(R.string.attention_customer)
                        .setMessage(R.string.dont_have_any_valid_card)
                        .setCancelable(false)
                        .setPositiveButton(R.string.support_contact, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final FirebaseRemoteConfig instance = FirebaseRemoteConfig.getInstance();
                                // Fetched values are reused for at least 86400 seconds (one day)
                                // between fetches, and the XML defaults supply the value before
                                // any fetch succeeds.
                                instance.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder()
                                        .setMinimumFetchIntervalInSeconds(86400)
                                        .build());
                                instance.setDefaultsAsync(R.xml.remote_config_defaults);
                                // The complete listener runs whether the fetch succeeded or
                                // failed, so getString returns the activated remote value or the
                                // default, and the link is opened either way.
                                instance.fetchAndActivate().addOnCompleteListener(task -> {
                                    String url = instance.getString("whatsapp_carteirinha_url");
                                    Intent blogIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                                    blogIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    // The URL is opened with ACTION_VIEW and the browsable
                                    // category, in a new task.
                                    blogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    weakReference.get().startActivity(blogIntent);
                                });
                            }
                        })
                        .setNeutralButton(R.string.ok, null)
                        .show();
            }
        }else{
            // With cards present, the dialog is hidden after half a second, shorter than the
            // one-second delay of the other tasks.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    customProgressBar.hide();
                }
            }, 500);
            Intent intent = new Intent(this.weakReference.get(), MembersCardsActivity.class);
            intent.putExtra("cards",(Serializable) cards);
            this.weakReference.get().startActivity(intent);
        }
    }
}
