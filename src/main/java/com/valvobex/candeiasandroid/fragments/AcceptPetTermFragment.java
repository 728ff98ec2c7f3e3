/*
 * Shows a pet-hosting term PDF inside a full-screen dialog. When the activity is created, a
 * single-thread executor downloads the PDF over HTTP through FetchPDFTask. The resulting stream,
 * or null on failure, is always posted back to the main thread. There it is rendered into the
 * fragment's pdfView, but only if the activity is still alive. Confirming calls setCheckTerm on
 * the hosting PetActivity, both buttons let the dialog close, and onDestroy stops any pending
 * download.
 */
package com.valvobex.candeiasandroid.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.PetActivity;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogContent;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogController;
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

public class AcceptPetTermFragment extends Fragment implements CustomFullScreenDialogContent {
    private TextView tvBookingDetailsInfos;
    private TextView tvCancellationInfo;
    private LinearLayout llCancelFee;
    private CustomFullScreenDialogController dialogController;

    ExecutorService executorService;

    private static final String LOG_TAG = AcceptPetTermFragment.class.getName();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_accept_pet_term, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh executor is made each time the activity is created; onDestroy shuts it down, so
        // no download outlives the fragment.
        executorService = Executors.newSingleThreadExecutor();
        // The root view is captured now, on the main thread. The activity is held only weakly, so
        // a slow download does not keep a closed activity in memory.
        FetchPDFTask fetchPDFTask = new FetchPDFTask(new WeakReference<>(getActivity()), getView());
        // The network call runs on the executor's thread, because Android forbids network access
        // on the main thread.
        executorService.submit(() -> {
            String url = "https://cdn.petterms.example/docs/termo-unico-para-hospedagem-de-pets-sem-assinatura.pdf";
            fetchPDFTask.fetchPDF(url);
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (executorService != null && !executorService.isShutdown()) {
            // shutdownNow interrupts a download still in progress. If its result is posted anyway,
            // displayPDF's activity check drops it.
            executorService.shutdownNow();
        }
    }

    @Override
    public void onDialogCreated(CustomFullScreenDialogController dialog) {
        this.dialogController = dialog;
    }

    /**
     * The cast assumes the host is PetActivity; any other host throws ClassCastException.
     */
    @Override
    public boolean onConfirmClick(CustomFullScreenDialogController dialog) {
        // accept
        ((PetActivity) getActivity()).setCheckTerm();
        // Returning false lets the dialog close right after the term is marked as accepted.
        return false; // allow to close
    }

    @Override
    public boolean onDiscardClick(CustomFullScreenDialogController dialog) {
        return false; // allow to close
    }

    /**
     * Static, so it holds no implicit reference to the fragment; it reaches the activity only
     * through the weak reference.
     */
    public static class FetchPDFTask {
        private final WeakReference<Activity> weakActivityReference;
        private final Handler mainThreadHandler;
        private final View rootView;

        public FetchPDFTask(WeakReference<Activity> weakActivityReference, View rootView) {
            this.weakActivityReference = weakActivityReference;
            this.rootView = rootView;
            // Bound to the main looper, so posted work runs on the UI thread no matter which
            // thread calls fetchPDF.
            this.mainThreadHandler = new Handler(Looper.getMainLooper());
        }

        /**
         * Called on a background thread. The stream is opened only on an HTTP 200 response; any
         * other code, or any exception, leaves it null. A display step is posted in every case, so
         * failures are reported on the main thread as well.
         */
        public void fetchPDF(String pdfUrl) {
            InputStream inputStream = null;
            HttpURLConnection connection = null;

            try {
                URL url = new URL(pdfUrl);
                connection = (HttpURLConnection) url.openConnection();
                int responseCode = connection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = new BufferedInputStream(connection.getInputStream());
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Erro ao obter o PDF: " + e.getMessage());
            }
            // Without a stream nothing reads the response, so the connection is released here.
            if (inputStream == null && connection != null) {
                connection.disconnect();
            }

            // An effectively final copy is needed for the lambda to capture it.
            InputStream finalInputStream = inputStream;
            mainThreadHandler.post(() -> displayPDF(finalInputStream));
        }

        private void displayPDF(InputStream inputStream) {
            Activity activity = weakActivityReference.get();
            // Bails out if the activity has been collected, is finishing or is destroyed, because
            // the views would no longer be usable.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                Log.e(LOG_TAG, "Activity finalizada, cancelando exibição do PDF");
                if (inputStream != null) {
                    Utility.closeInBackground(inputStream);
                }
                return;
            }

            try {
                PDFView pdfView = rootView.findViewById(R.id.pdfView);
                if (inputStream != null) {
                    // Loads from the first page, scales pages to the view width and allows swiping
                    // between them.
                    pdfView.fromStream(inputStream)
                            .defaultPage(0)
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
