/*
 * Asks the server to cancel a checkout and, on success, returns to the main screen and closes the
 * activities in the current task. The boolean result of the delete request is kept in a field that
 * onPostExecute reads, and any failure cancels the task so onPostExecute does not run. On an HTTP
 * error whose JSON body has the category "index", the user is sent to MainActivity with the
 * server's error message. Other errors go to the shared error handler.
 */
package com.valvobex.candeiasandroid.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.MainActivity;
import com.valvobex.candeiasandroid.models.ErrorResponse;
import com.valvobex.candeiasandroid.net.DeleteCheckoutRequest;
import com.valvobex.candeiasandroid.net.HTTPException;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;

import java.lang.ref.WeakReference;

public class CancelCheckoutAsyncTask extends AsyncTask<Void, Void, Void> {
    /**
     * Set only from the request's result, and it stays false when the request throws.
     */
    boolean delete = false;
    private final WeakReference<Activity> weakReference;
    private final Integer checkoutID;
    private CustomProgressBar customProgressBar;

    public CancelCheckoutAsyncTask(WeakReference<Activity> weakReference, Integer checkoutID) {
        this.weakReference = weakReference;
        this.checkoutID = checkoutID;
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
            delete = DeleteCheckoutRequest.queryForEntries(weakReference.get(), checkoutID);
        } catch (Exception e) {
            // Cancelling first means onPostExecute is skipped, whichever error path below runs.
            cancel(true);
            if (e instanceof HTTPException) {
                try {
                    // The exception's data is parsed as an ErrorResponse to read its category and
                    // error message.
                    ErrorResponse errorResponse = new ErrorResponse().buildFromJson((((HTTPException) e).getData()));
                    // For category "index", the error is not shown in place but handed to
                    // MainActivity through the "error_redirect" extra.
                    if (errorResponse.getCategory().equals("index")) {
                        Intent intentError = new Intent(weakReference.get(), MainActivity.class);
                        intentError.putExtra("error_redirect", errorResponse.getError());
                        weakReference.get().startActivity(intentError);
                        try {
                            // finishAffinity closes this activity and the ones below it in the
                            // task that share its affinity, and if it throws, only the current
                            // activity is finished.
                            weakReference.get().finishAffinity();
                        } catch (Exception ex) {
                            weakReference.get().finish();
                        }
                    } else {
                        ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                    }

                } catch (Exception ex) {
                    // If the body cannot be parsed or read, the original exception is shown
                    // through the generic error display.
                    ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                }


            } else {
                ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
            }
            // Reached after the error has been handled on every failure path.
            customProgressBar.hide();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (delete) {
            Intent returnIntent = new Intent(weakReference.get(), MainActivity.class);
            // The "origin" extra gives MainActivity the fully qualified class name of the activity
            // that cancelled the checkout.
            returnIntent.putExtra("origin", weakReference.get().getClass().getName());

            customProgressBar.hide();
            weakReference.get().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
            weakReference.get().startActivity(returnIntent);
            try {
                weakReference.get().finishAffinity();
            } catch (Exception ex) {
                weakReference.get().finish();
            }
        }
    }
}
