/*
 * Third confirmation step. It downloads the terms and conditions PDF from the URL in the intent on
 * a single background thread and shows it in a PDFView. Its confirm button runs
 * PutMembershipOnlineConfirmationAsyncTask, which sends the confirmation for the membership id and
 * then opens the final step. The download reads the whole body into memory and posts the result to
 * the main thread, where the view is filled only if the activity is still alive. onDestroy shuts
 * the executor down, and onResume starts PostMembershipConfirmedOnlineRequestAsyncTask whenever
 * the membership id was read from the intent.
 */
package com.valvobex.candeiasandroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.net.PutMembershipOnlineConfirmationOnlineRequest;
import com.valvobex.candeiasandroid.tasks.PostMembershipConfirmedOnlineRequestAsyncTask;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.Utility;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MembershipOnlineConfirmationThirdStepActivity extends AppCompatActivity {

    private static final String LOG_TAG = MembershipOnlineConfirmationThirdStepActivity.class.getName();

    private Integer membershipID;
    /**
     * Created only in onCreate's main branch, so it stays null when the id extra is absent, which
     * is why onDestroy checks for null.
     */
    private ExecutorService executorService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_online_confirmation_third_step);

        if (getIntent().hasExtra("membership_id")) {
            membershipID = getIntent().getIntExtra("membership_id", 0);

            String termsAndConditionsUrl = getIntent().getStringExtra("terms_and_conditions_url");

            Utility.displayHTMLTextView((TextView) findViewById(R.id.tv_info), getResources().getString(R.string.confirm_text_third_pass));

            // A single-thread executor runs the one download, and the task holds the activity
            // weakly so a long download does not keep it alive.
            executorService = Executors.newSingleThreadExecutor();

            FetchPDFTask fetchPDFTask = new FetchPDFTask(new WeakReference<>(this));
            executorService.submit(() -> {
                fetchPDFTask.fetchPDF(termsAndConditionsUrl);
            });

            Button btnPass = findViewById(R.id.btn_confirm);
            btnPass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap creates and runs a new task for the same membership id.
                    PutMembershipOnlineConfirmationAsyncTask putMembershipOnlineConfirmationAsyncTask =
                            new PutMembershipOnlineConfirmationAsyncTask(new WeakReference<Activity>(MembershipOnlineConfirmationThirdStepActivity.this), membershipID);
                    putMembershipOnlineConfirmationAsyncTask.execute();
                }
            });
        } else {
            try {
                finishAffinity();
            } catch (Exception e) {
                finish();
            }
            startActivity(new Intent(this, SplashScreenActivity.class));
        }
    }

    /**
     * Sends the online confirmation for one membership behind a progress bar and, unless
     * cancelled, opens the final step.
     */
    private static class PutMembershipOnlineConfirmationAsyncTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<Activity> weakReference;
        private Integer membershipID;
        private CustomProgressBar customProgressBar;

        public PutMembershipOnlineConfirmationAsyncTask(WeakReference<Activity> weakReference, Integer membershipID) {
            this.weakReference = weakReference;
            this.membershipID = membershipID;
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
                PutMembershipOnlineConfirmationOnlineRequest.queryForEntries(weakReference.get(), membershipID);
            } catch (Exception e) {
                customProgressBar.hide();
                // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the
                // final step is not opened after a failed request.
                cancel(true);
                ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            customProgressBar.hide();
            // The activity may have been collected while the request ran, and in that case nothing
            // is started.
            Activity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            activity.startActivity(new Intent(activity, MembershipOnlineConfirmationFinalStepActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts the download thread if it is still running. displayPDF separately
        // checks whether the activity is finishing or destroyed.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdownNow();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (membershipID != null) {
            PostMembershipConfirmedOnlineRequestAsyncTask postMembershipConfirmedOnlineRequestAsyncTask =
                    new PostMembershipConfirmedOnlineRequestAsyncTask(new WeakReference<Activity>(this), membershipID);
            postMembershipConfirmedOnlineRequestAsyncTask.execute();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Downloads a PDF on the calling thread and hands the result to the main thread through a
     * Handler bound to the main looper, since the PDFView may only be touched there.
     */
    private static class FetchPDFTask {

        private final WeakReference<Activity> weakActivityReference;
        private final Handler mainThreadHandler;

        public FetchPDFTask(WeakReference<Activity> weakActivityReference) {
            this.weakActivityReference = weakActivityReference;
            this.mainThreadHandler = new Handler(Looper.getMainLooper());
        }

        public void fetchPDF(String urlStr) {
            InputStream inputStream = null;
            HttpURLConnection conn = null;
            try {
                // Cria uma conexão HTTP
                URL url = new URL(urlStr);
                conn = (HttpURLConnection) url.openConnection();

                // Any status other than 200 leaves inputStream null, which displayPDF treats as a
                // load failure.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // Obtém o InputStream do servidor
                    try (InputStream in = new BufferedInputStream(conn.getInputStream())) {
                        // The body is copied in 8 KB chunks into memory so the bytes outlive the
                        // connection, which is disconnected in the finally block before the view
                        // reads them.
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                        inputStream = new ByteArrayInputStream(out.toByteArray());
                    }
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Erro ao obter o PDF: " + e.getMessage());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // The result is posted even when it is null, so every call ends in displayPDF on the
            // main thread.
            final InputStream localInputStream = inputStream;
            mainThreadHandler.post(() -> displayPDF(localInputStream));
        }

        private void displayPDF(InputStream inputStream) {
            Activity activity = weakActivityReference.get();
            // The weak reference may be cleared, or the activity may be closing, by the time this
            // runs, and the PDF is then dropped.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                Log.e(LOG_TAG, "Activity finalizada, cancelando exibição do PDF");
                return;
            }

            try {
                PDFView pdfView = activity.findViewById(R.id.pdfView);
                if (inputStream != null) {
                    // Pages are fitted to the view width and can be swiped.
                    pdfView.fromStream(inputStream)
                            .defaultPage(1)
                            .fitEachPage(false)
                            .pageFitPolicy(FitPolicy.WIDTH)
                            .enableSwipe(true)
                            .load();
                } else {
                    Log.e(LOG_TAG, "Erro ao carregar o PDF");
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Erro ao exibir o PDF: " + e.getMessage());
            }
        }
    }

}
