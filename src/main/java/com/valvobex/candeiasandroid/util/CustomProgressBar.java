/*
 * Wraps a title-less, non-cancelable dialog that shows the progress layout with a message string
 * resource. show and hide both post their work to the UI thread, so either one may be called from
 * a background thread. Because of these casts, the context must be an Activity.
 */
package com.valvobex.candeiasandroid.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.valvobex.candeiasandroid.R;

public class CustomProgressBar {
    private static final String LOG_TAG = CustomProgressBar.class.getName();
    private final Dialog mDialog;
    /**
     * Holds a string resource id. It stays null until show replaces it with R.string.wait.
     */
    private Integer message;
    private final Context context;

    public CustomProgressBar(Integer message, Context context) {
        this.message = message;
        this.context = context;
        mDialog = new Dialog(context);
        // The title feature must be requested before setContentView, or the framework throws;
        // requested here once, a bar can be shown again after it was hidden.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void show() {
        ((Activity)this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The isShowing check makes a repeated show call do nothing while the dialog is
                // already visible.
                if (!mDialog.isShowing()) {
                    mDialog.setContentView(R.layout.item_alert_progressbar);
                    message = message == null ? Integer.valueOf(R.string.wait) : message;
                    ((TextView)mDialog.findViewById(R.id.tv_message)).setText(context.getResources().getString(message));
                    mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    mDialog.setCancelable(false);

                    // Any exception from show is logged as a warning instead of being thrown to
                    // the caller.
                    try {
                        mDialog.show();
                    } catch (Exception exception) {
                        Log.w(LOG_TAG, exception.getMessage());
                    }
                }
            }
        });
    }

    public void hide() {
        ((Activity)this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismiss runs only while the dialog is showing, so calling hide without an
                // earlier show does nothing.
                if (mDialog != null && mDialog.isShowing()) {
                    try {
                        mDialog.dismiss();
                    } catch (Exception exception) {
                        Log.w(LOG_TAG, exception.getMessage());
                    }
                }
            }
        });
    }
}
