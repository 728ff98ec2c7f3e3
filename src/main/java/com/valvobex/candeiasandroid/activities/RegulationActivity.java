/*
 * Downloads a fixed regulations PDF on a single background thread and shows it in a PDFView.
 * RetrievePDFTask opens the HTTP connection off the main thread, then posts the resulting stream
 * to the main looper. The stream is null on any exception or non-200 reply. On the main thread the
 * stream is rendered, or, when null, the user is sent to MainActivity. A weak reference lets the
 * posted work detect that the screen has closed, and onDestroy stops the executor.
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

public class RegulationActivity extends AppCompatActivity {

    private static final String LOG_TAG = RegulationActivity.class.getName();

    private ExecutorService executorService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regulation);

        // One worker thread per activity instance, shut down in onDestroy.
        executorService = Executors.newSingleThreadExecutor();

        RetrievePDFTask retrievePDFTask = new RetrievePDFTask(new WeakReference<>(this));

        // The fetch is submitted to the executor because Android forbids network calls on the main
        // thread.
        executorService.submit(() -> {
            // Executando a tarefa de rede no thread de background
            retrievePDFTask.fetchPDF("https://cdn.example/docs/regulamento-geral-de-reservas.pdf");
        });
    }

    private static class RetrievePDFTask {
        /**
         * Weak so that a slow download does not keep a closed activity in memory.
         */
        private final WeakReference<Activity> weakReference;
        /**
         * Bound to the main looper, so displayPDF always runs on the UI thread even though
         * fetchPDF runs on the worker.
         */
        private final Handler mainThreadHandler;

        public RetrievePDFTask(WeakReference<Activity> weakReference) {
            this.weakReference = weakReference;
            mainThreadHandler = new Handler(Looper.getMainLooper());
        }

        public void fetchPDF(String pdfUrl) {
            InputStream inputStream = null;
            try {
                URL url = new URL(pdfUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // Only a 200 reply yields a stream; other codes and exceptions leave inputStream
                // null, which displayPDF treats as failure.
                if (urlConnection.getResponseCode() == 200) {
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                } else {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.d(LOG_TAG, "Erro ao obter o PDF: " + e.getMessage());
            }

            // Copied into a final local because the lambda below can capture only final or
            // effectively final variables.
            final InputStream finalInputStream = inputStream;

            // Postar o resultado no thread principal
            mainThreadHandler.post(() -> displayPDF(finalInputStream));
        }

        private void displayPDF(InputStream inputStream) {
            Activity activity = weakReference.get();
            // If the activity is gone or closing, nothing is rendered; an open stream is closed in
            // the background instead of on the UI thread.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                Log.e(LOG_TAG, "Activity finalizada, cancelando exibi\u00e7\u00e3o do PDF");
                if (inputStream != null) {
                    Utility.closeInBackground(inputStream);
                }
                return;
            }

            try {
                PDFView pdfView = activity.findViewById(R.id.pdfView);
                if (inputStream != null) {
                    // The document opens on its first page, scaled to the view's width, with swipe
                    // paging.
                    pdfView.fromStream(inputStream)
                            .defaultPage(0)
                            .fitEachPage(false)
                            .pageFitPolicy(FitPolicy.WIDTH)
                            .enableSwipe(true)
                            .load();
                } else {
                    Log.e(LOG_TAG, "Erro ao carregar o PDF");
                    // On failure the user is sent to MainActivity, while this activity itself is
                    // left open.
                    Intent mainActivityIntent = new Intent(activity, MainActivity.class);
                    mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(mainActivityIntent);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Erro ao exibir o PDF: " + e.getMessage());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (executorService != null && !executorService.isShutdown()) {
            // shutdownNow attempts to interrupt a fetch still in progress; a displayPDF already
            // posted may still run, and then sees the destroyed activity through the weak
            // reference and returns.
            executorService.shutdownNow();
        }
    }
}
