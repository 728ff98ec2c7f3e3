/*
 * Lets the user swap the room of the booking held in SearchValuesHolder for one of the rooms
 * listed there. Setup builds one radio button per room, with the room id as the view id, so the
 * checked id is the room to request. The chosen id, the dialog controller and the returned booking
 * are static fields shared with the static ChangeRoomAsyncTask. Confirming runs the task, which
 * shows progress, sends the booking id and room id, then stores the updated booking and has
 * ResumeActivity refresh. On failure it either redirects to MainActivity or shows the error and
 * re-enables confirm.
 */
package com.valvobex.candeiasandroid.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.MainActivity;
import com.valvobex.candeiasandroid.activities.ResumeActivity;
import com.valvobex.candeiasandroid.activities.SplashScreenActivity;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogContent;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogController;
import com.valvobex.candeiasandroid.models.Booking;
import com.valvobex.candeiasandroid.models.ErrorResponse;
import com.valvobex.candeiasandroid.models.Room;
import com.valvobex.candeiasandroid.net.ChangeRoomBookingRequest;
import com.valvobex.candeiasandroid.net.HTTPException;
import com.valvobex.candeiasandroid.singletons.SearchValuesHolder;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChangeRoomFragment extends Fragment implements CustomFullScreenDialogContent {

    private static final String LOG_TAG = ChangeRoomFragment.class.getName();
    private TextView tvDescription;
    /**
     * Static so the background task can set it and onPostExecute can read it; a non-null value is
     * treated as the updated booking.
     */
    private static Booking changedBooking;
    private RadioGroup rg;
    /**
     * Static so the static task can toggle the confirm button; set by onDialogCreated, which must
     * run before setup reads it.
     */
    private static CustomFullScreenDialogController dialogController;
    /**
     * Null until a radio button is checked; it then holds that button's id, which equals a room
     * id.
     */
    private static Integer roomChangedID;
    private List<Room> mRooms;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_room, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRooms = SearchValuesHolder.getInstance().getSearchValues().getRooms();
        // Without a room list the screen cannot be built, so the activity stack is finished,
        // falling back to finish() if finishAffinity throws, and the app restarts at the splash
        // screen.
        if(mRooms == null) {
            try {
                getActivity().finishAffinity();
            }catch (Exception e) {
                getActivity().finish();
            }
            startActivity( new Intent( getActivity(), SplashScreenActivity.class ) );
            return;
        }
        // Confirm stays off until a room is picked in the listener below.
        dialogController.setConfirmButtonEnabled(false);
        // The description names the code of the room currently on the booking.
        String description = String.format(getResources().getString(R.string.current_room_description), SearchValuesHolder.getInstance().getSearchValues().getBooking().getHotel().getRoom().getCode());
        tvDescription = getActivity().findViewById(R.id.tv_description);
        Utility.displayHTMLTextView(tvDescription, description);
        rg = getActivity().findViewById(R.id.group);
        for(Room room : mRooms){
            RadioButton rb = new RadioButton(getActivity());
            rb.setButtonDrawable(getActivity().getDrawable(R.drawable.custom_checkbox));
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels, while setTextSize(14) uses the default sp unit.
            layoutParams.setMargins(32,32, 32, 32);
            rb.setLayoutParams(layoutParams);
            // A right-to-left layout direction puts the radio drawable on the other side from the
            // default, while the text stays aligned to its start.
            rb.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            rb.setGravity(Gravity.START);
            rb.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            String title = String.format(getActivity().getResources().getString(R.string.title_and_room_code) , getActivity().getResources().getString(R.string.accomodation), room.getCode() );
            rb.setText(StringUtils.capitalize(title));
            rb.setTextSize(14);
            // Using the room id as the view id is what lets the checked-change listener hand a
            // room id straight to roomChangedID.
            rb.setId(room.getId());
            rg.addView(rb);
        }

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                roomChangedID = i;
                dialogController.setConfirmButtonEnabled(true);
            }
        });
    }

    @Override
    public void onDialogCreated(CustomFullScreenDialogController dialogController) {
        ChangeRoomFragment.dialogController = dialogController;
    }


    @Override
    public boolean onConfirmClick(CustomFullScreenDialogController dialogController) {
        // Nothing is sent while no room is checked, but true is returned either way.
        if(roomChangedID!=null)
            new ChangeRoomAsyncTask(new WeakReference<Activity>(getActivity()), dialogController).execute();
        return true;
    }

    @Override
    public boolean onDiscardClick(CustomFullScreenDialogController dialogController) {
        return false;
    }

    /**
     * Static nested task with the activity behind a WeakReference; besides the confirm callback
     * passed in, it uses the class's static fields for the room id, the booking and the controller
     * used to toggle the button.
     */
    private static class ChangeRoomAsyncTask extends AsyncTask<Void, Void, Void> {

        private CustomProgressBar customProgressBar;
        private final WeakReference<Activity> weakReference;
        private final CustomFullScreenDialogController controller;

        ChangeRoomAsyncTask(WeakReference<Activity> weakReference, CustomFullScreenDialogController dialogController) {
            this.weakReference = weakReference;
            this.controller = dialogController;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customProgressBar = new CustomProgressBar(null, weakReference.get());
            customProgressBar.show();
            // Confirm is turned off while the request runs, so another tap cannot start a second
            // request.
            dialogController.setConfirmButtonEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Sends the id of the booking in SearchValuesHolder together with the chosen room
                // id.
                changedBooking = ChangeRoomBookingRequest.queryForEntries(weakReference.get(),SearchValuesHolder.getInstance().getSearchValues().getBooking().getId(), roomChangedID);
            } catch (Exception e) {
                customProgressBar.hide();
                // After cancel, onPostExecute is skipped, so every failure branch below handles
                // its own cleanup.
                cancel(true);
                if (e instanceof HTTPException) {
                    try {
                        ErrorResponse response = new ErrorResponse().buildFromJson(((HTTPException) e).getData());
                        // An error whose category is "index" sends the user to MainActivity with
                        // the server's error in the "error_redirect" extra and finishes the
                        // current activity stack; other errors stay on this screen.
                        if (response.getCategory() != null && response.getCategory().equals("index")) {
                            Intent intent = new Intent(weakReference.get(), MainActivity.class);
                            intent.putExtra("error_redirect", response.getError());
                            weakReference.get().startActivity(intent);
                            try {
                                weakReference.get().finishAffinity();
                            } catch (Exception exception) {
                                weakReference.get().finish();
                            }
                        } else {
                            ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                            // doInBackground runs off the main thread, so re-enabling confirm is
                            // posted to the UI thread; this lets the user retry after an error.
                            weakReference.get().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialogController.setConfirmButtonEnabled(true);
                                }
                            });
                        }
                    } catch (Exception exception) {
                        // If the error body cannot be parsed, the parsing exception is logged and
                        // reported instead of the original one.
                        Log.e(LOG_TAG, String.valueOf(exception.getMessage()));
                        ErrorHandler.throwError(weakReference.get(), exception, weakReference.get().findViewById(R.id.main));
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialogController.setConfirmButtonEnabled(true);
                            }
                        });
                    }
                } else{
                    ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
                    weakReference.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialogController.setConfirmButtonEnabled(true);
                        }
                    });
                }


            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // Only a non-null booking is stored and shown; updateRoom assumes the host activity is
            // a ResumeActivity.
            if(changedBooking!=null){
                SearchValuesHolder.getInstance().getSearchValues().setBooking(changedBooking);
                ((ResumeActivity)weakReference.get()).updateRoom();
            }
            customProgressBar.hide();
            // Confirm is turned off again and the dialog is confirmed through the controller the
            // task was started with, using a null result.
            dialogController.setConfirmButtonEnabled(false);
            controller.confirm(null);
        }
    }
}
