/*
 * Shows a notice passed in the arguments under "notice": the title as plain text and the content
 * as HTML. Its link button sends a hotel confirmation for the booking in BookingDataHolder, then
 * closes the dialog at once. The request runs on an AsyncTask holding only a weak reference to the
 * activity. On failure the task cancels itself and reports the error from onCancelled.
 * onDialogCreated stores the controller that the button uses, so it must run before any click.
 */
package com.valvobex.candeiasandroid.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogContent;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogController;
import com.valvobex.candeiasandroid.models.Booking;
import com.valvobex.candeiasandroid.models.Notice;
import com.valvobex.candeiasandroid.net.PutBookingHotelConfirmationRequest;
import com.valvobex.candeiasandroid.singletons.BookingDataHolder;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.math.BigInteger;

public class HotelNoticeFragment extends Fragment implements CustomFullScreenDialogContent {
    private CustomFullScreenDialogController dialogController;
    private TextView tvTitle, tvContent, btnLink;
    private static Notice mNotice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hotel_notice, container, false);
        tvTitle = view.findViewById(R.id.tv_title);
        tvContent = view.findViewById(R.id.tv_content);
        btnLink = view.findViewById(R.id.btn_link);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Notice notice = null;
                // Without arguments or a "notice" entry, the views keep their layout text and the
                // button gets no listener.
                if (getArguments() != null && getArguments().getSerializable("notice") != null) {
                    notice = (Notice) getArguments().getSerializable("notice");
        }

        if (notice != null ) {
            tvTitle.setText(notice.getTitle());
            Utility.displayHTMLTextView(tvContent, notice.getContent());
            btnLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The booking is read at click time, not when the notice is shown.
                    Booking booking = BookingDataHolder.getInstance().getBooking();
                    PutBookingHotelConfirmationAsyncTask getBookingAsyncTask =
                            new PutBookingHotelConfirmationAsyncTask(new WeakReference<Activity>(getActivity()), booking.getId());
                    getBookingAsyncTask.execute();
                    // The dialog is confirmed right away, without waiting for the request to
                    // finish.
                    dialogController.confirm(null);
                }
            });
        }

    }

    /**
     * Being static, the task holds no hidden reference to the fragment, and the weak reference
     * keeps it from keeping the activity alive.
     */
    private static class  PutBookingHotelConfirmationAsyncTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<Activity> weakReference;
        private BigInteger bookingID;
        private Exception exception;

        public PutBookingHotelConfirmationAsyncTask(WeakReference<Activity> activityWeakReference, BigInteger id) {
            this.weakReference = activityWeakReference;
            this.bookingID = id;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The activity may already be gone here, in which case get() returns null and that
                // null is passed on.
                PutBookingHotelConfirmationRequest.queryForEntries(weakReference.get(), bookingID);
            } catch (Exception exception) {
                this.exception = exception;
                // Cancelling makes AsyncTask run onCancelled instead of onPostExecute, which lets
                // the stored exception be reported.
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // Reports the error on the UI thread, only while the activity is still available.
            Activity activity = weakReference.get();
            // A cancel with no stored exception, or one that arrives after the activity is gone,
            // reports nothing.
            if (exception != null && activity != null) {
                ErrorHandler.throwError(activity, exception, activity.findViewById(R.id.main));
            }
        }
    }

    @Override
    public void onDialogCreated(CustomFullScreenDialogController dialogController) {
        // Kept for the link button, which confirms through it.
        this.dialogController = dialogController;
    }

    @Override
    public boolean onConfirmClick(CustomFullScreenDialogController dialogController) {
        return false;
    }

    @Override
    public boolean onDiscardClick(CustomFullScreenDialogController dialogController) {
        return false;
    }
}
