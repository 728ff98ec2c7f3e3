/*
 * Downloads a PDF over HTTP on a single-thread executor, hands the resulting stream to the main
 * thread through a Handler and shows it in a PDFView fitted to page width. If the download fails,
 * MainActivity is opened instead. The task keeps only a weak reference to the activity and checks
 * that it is still alive before touching views. onDestroy interrupts the executor, so a download
 * still running is abandoned.
 */
package com.valvobex.candeiasandroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.util.Utility;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StatuteActivity extends AppCompatActivity {
    private static final String LOG_TAG = StatuteActivity.class.getName();
    private ExecutorService executorService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statute);
        // A new executor is created each time the activity is created, and onDestroy shuts it
        // down.
        executorService = Executors.newSingleThreadExecutor();
        RetrievePDFTask task = new RetrievePDFTask(new WeakReference<Activity>(this));
        executorService.submit(() -> {task.fetchPDF("https://cdn.example/docs/estatuto-social.pdf");});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (executorService != null && !executorService.isShutdown()) {
            // shutdownNow interrupts the worker; displayPDF still checks the activity state in
            // case a result was already posted.
            executorService.shutdownNow();
        }
    }

    private static class RetrievePDFTask {
        /**
         * Bound to the main looper, so displayPDF always runs on the UI thread whatever thread
         * calls fetchPDF.
         */
        private final Handler mainThreadHandler;
        private final WeakReference<Activity> weakReference;

        public RetrievePDFTask(WeakReference<Activity> weakReference) {
            this.weakReference = weakReference;
            this.mainThreadHandler = new Handler(Looper.getMainLooper());
        }

        public void fetchPDF(String link) {
            InputStream inputStream = null;

            try {
                URL url = new URL(link);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Any status other than 200, or any exception, leaves inputStream null, which
                // displayPDF treats as a failure.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = new BufferedInputStream(connection.getInputStream());
                } else {
                    connection.disconnect();
                }
            } catch (Exception e) {
                Log.d(LOG_TAG, "Erro ao obter o PDF: " + e.getMessage());
            }

            final InputStream finalInputStream = inputStream;
            // The stream is handed over unread, and PDFView reads it when loading.
            mainThreadHandler.post(() -> displayPDF(finalInputStream));
        }

        private void displayPDF(InputStream inputStream) {
            Activity activity = weakReference.get();

            // Skips the display when the activity was collected, is finishing or is destroyed, so
            // the views of a closed screen are never touched.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                try {
                    PDFView pdfView = activity.findViewById(R.id.pdfView);

                    if (inputStream != null) {
                        // Opens on the first page, scaled to width, with swipe paging.
                        pdfView.fromStream(inputStream)
                                .defaultPage(0)
                                .fitEachPage(false)
                                .pageFitPolicy(FitPolicy.WIDTH)
                                .enableSwipe(true)
                                .load();
                    } else {
                        Log.e(LOG_TAG, "Erro ao carregar o PDF");
                        // No PDF was obtained: the error is logged and MainActivity is opened, but
                        // this screen is not finished here.
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Erro ao exibir o PDF: " + e.getMessage());
                }
            } else {
                Log.e(LOG_TAG, "Activity finalizada, cancelando exibição do PDF");
                if (inputStream != null) {
                    Utility.closeInBackground(inputStream);
                }
            }
        }
    }
}
