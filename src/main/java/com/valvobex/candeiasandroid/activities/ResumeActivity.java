/*
 * Shows a summary of the booking kept in the SearchValuesHolder singleton and lets the user
 * confirm it, change the room or cancel it. onCreate reads the booking into the static mBooking
 * and fills the views: hotel, guests, dates, room, points, cancellation fees, price and pet fee.
 * Three static nested AsyncTasks reach the activity through a WeakReference. Each one shows a
 * CustomProgressBar, runs one network request in the background, and on failure reports through
 * ErrorHandler and cancels itself. Confirming fetches a budget and then either posts checkout or
 * opens BudgetActivity. Cancelling asks first and returns to MainActivity, and changing the room
 * searches availability for the same room class.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.fragments.ChangeRoomFragment;
import com.valvobex.candeiasandroid.fragments.CustomFullScreenDialogFragment;
import com.valvobex.candeiasandroid.models.Booking;
import com.valvobex.candeiasandroid.models.Budget;
import com.valvobex.candeiasandroid.models.Cancellation;
import com.valvobex.candeiasandroid.models.ClassHotel;
import com.valvobex.candeiasandroid.models.Hotel;
import com.valvobex.candeiasandroid.models.Room;
import com.valvobex.candeiasandroid.net.CancelBookingRequest;
import com.valvobex.candeiasandroid.net.ClassAvailabilitySearchRequest;
import com.valvobex.candeiasandroid.net.GetBookingBudgetRequest;
import com.valvobex.candeiasandroid.singletons.BudgetDataHolder;
import com.valvobex.candeiasandroid.singletons.SearchValuesHolder;
import com.valvobex.candeiasandroid.tasks.PostCheckoutAsyncTask;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Relies on NavDrawerActivity for initToolbar and setupDrawerLayout, which onCreate calls only
 * when search values exist.
 */
public class ResumeActivity extends NavDrawerActivity {

  private LinearLayout llPointsInfo, llCancelFee, llChangeRoom;
  private TextView tvStartDate, tvEndDate, tvHotelName,
      tvCityName, tvInfoPoints, tvPoints, tvPrice, tvBookingID, tvClass, tvRoomCode,
      tvAdults, tvAdultsSize, tvChildren, tvChildrenSize, tvAccomodation;
  private TextView tvGuests, tvGuestsInfo, tvPointsLabel;
  private TextView tvAdultsSlashChildren, tvChangeRoom;
  private Button btnOk;
  private TextView tvPetPrice, tvPetMessagePrice, tvPetPriceInfo;
  private LinearLayout llPetPrice;

  /**
   * Static so the static nested tasks can read it without an activity reference. onCreate,
   * updateRoom and updateBookingDataHolder replace it from SearchValuesHolder, and it outlives any
   * single instance of this activity.
   */
  private static Booking mBooking;
  /**
   * Holds the rooms from the latest availability search. It is reset to null before each result is
   * applied, so an empty search never leaves an older list behind.
   */
  private static List<Room> rooms;
  /**
   * Overwritten with a newly built dialog each time the availability search finds rooms.
   */
  private static CustomFullScreenDialogFragment changeRoomDialogFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_resume);

    tvBookingID = findViewById(R.id.tv_id_booking);
    tvHotelName = findViewById(R.id.tv_hotel_name);
    tvCityName = findViewById(R.id.tv_city_name);
    tvGuests = findViewById(R.id.tv_guests);
    tvGuestsInfo = findViewById(R.id.tv_guests_info);
    tvStartDate = findViewById(R.id.tv_start_date);
    tvEndDate = findViewById(R.id.tv_end_date);
    tvClass = findViewById(R.id.tv_class);
    tvRoomCode = findViewById(R.id.tv_room_code);
    tvPointsLabel = findViewById(R.id.tv_points_label);
    tvPoints = findViewById(R.id.tv_points);
    tvInfoPoints = findViewById(R.id.tv_info_points);
    tvPrice = findViewById(R.id.tv_price);
    tvChangeRoom = findViewById(R.id.tv_change_room);
    btnOk = findViewById(R.id.btn_ok);
    tvAdults = findViewById(R.id.tv_adults);
    tvAdultsSize = findViewById(R.id.tv_adults_size);
    tvAdultsSlashChildren = findViewById(R.id.tv_adults_slash_children);
    tvChildren = findViewById(R.id.tv_children);
    tvChildrenSize = findViewById(R.id.tv_children_size);
    tvAccomodation = findViewById(R.id.tv_accomodation);
    llChangeRoom = findViewById(R.id.ll_change_room);

    tvPetPriceInfo = findViewById(R.id.tv_pet_price_info);
    llPetPrice = findViewById(R.id.ll_pet_price);
    // The pet views start hidden; displayPetValue decides their final state once the booking is
    // known.
    llPetPrice.setVisibility(View.GONE);
    tvPetPrice = findViewById(R.id.tv_pet_price);
    tvPetPrice.setVisibility(View.GONE);
    tvPetMessagePrice = findViewById(R.id.tv_pet_message_price);
    tvPetMessagePrice.setVisibility(View.GONE);

    // Only attaches the click listener here; the search runs when the change-room text is tapped.
    openChangeRoomDialog();

    // The holder is the only source of the booking. If it is empty, the flow restarts from the
    // splash screen instead of showing an empty summary.
    if (SearchValuesHolder.getInstance().getSearchValues() != null) {

      mBooking = SearchValuesHolder.getInstance().getSearchValues().getBooking();

      //Without a booking, restart from the splash screen
      if (mBooking == null) {
        // finishAffinity closes this activity and those below it in the same task. If it throws,
        // finish closes only this one. The return skips fillFields and displayPetValue, which
        // would dereference the null booking.
        try{
          this.finishAffinity();
        }
        catch(Exception _e){
          finish();
        }

        final Intent mSplashActivityIntent = new Intent(this, SplashScreenActivity.class);
        startActivity(mSplashActivityIntent);
        return;
      }

      // fillFields runs before displayPetValue, and both rely on mBooking being non-null, which
      // the return above guarantees.
      fillFields();

      btnOk.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          // A new task is built on every tap, because an AsyncTask instance can be executed only
          // once.
          GetBudgetAsyncTask getBudgetAsyncTask = new GetBudgetAsyncTask(new WeakReference<>(ResumeActivity.this));
          getBudgetAsyncTask.execute();
        }
      });

      initToolbar();
      setupDrawerLayout(false);
      displayPetValue();
    }
    else {
      // Same restart as for a missing booking, used when the holder has no search values at all.
      try {
        this.finishAffinity();
      }
      catch (final Exception _e) {
        finish();
      }
      final Intent mSplashActivityIntent = new Intent(this, SplashScreenActivity.class);
      startActivity(mSplashActivityIntent);
    }
  }

  private void openChangeRoomDialog() {

    tvChangeRoom.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        GetAvailableRoomsAsyncTask getAvailableRoomsAsyncTask = new GetAvailableRoomsAsyncTask(new WeakReference<>(ResumeActivity.this));
        getAvailableRoomsAsyncTask.execute();
      }
    });
  }

  /**
   * Does nothing when mBooking is null. Otherwise it expects the hotel, room, room class and
   * payment to be present, and reads points and cancellation rules from the search policy, not
   * from the booking.
   */
  private void fillFields() {

    if (mBooking != null) {

      tvBookingID.setText(String.valueOf(mBooking.getId()));
      tvHotelName.setText(mBooking.getHotel().getName());
      tvCityName.setText(mBooking.getHotel().getLocationInfo());

      // A child count above zero selects the split layout; null or zero selects the single guest
      // count. For example, 2 adults and 1 child show "2" with the adults plural and "1" with the
      // children plural. 2 adults and no children hide the split views and show "2" with the
      // guests plural.
      if (mBooking.getChildren_guests() != null && mBooking.getChildren_guests() > 0) {
        tvGuests.setVisibility(View.GONE);
        tvGuestsInfo.setVisibility(View.GONE);

        tvAdults.setText(StringUtils.formatDisplayNumber(mBooking.getAdult_guests()));
        tvAdultsSize.setText(getResources().getQuantityString(R.plurals.adults_message,
            mBooking.getAdult_guests()));

        tvChildren.setText(StringUtils.formatDisplayNumber(mBooking.getChildren_guests()));
        tvChildrenSize.setText(getResources().getQuantityString(R.plurals.children_message,
            mBooking.getChildren_guests()));
      }
      else {
        tvAdults.setVisibility(View.GONE);
        tvAdultsSize.setVisibility(View.GONE);
        tvAdultsSlashChildren.setVisibility(View.GONE);
        tvChildren.setVisibility(View.GONE);
        tvChildrenSize.setVisibility(View.GONE);

        tvGuests.setText(String.valueOf(mBooking.getAdult_guests()));
        tvGuestsInfo.setText(getResources().getQuantityString(R.plurals.guests_message, mBooking.getAdult_guests()));
      }

      // Dates are stored as strings, so each is parsed by DateUtils and then reformatted for
      // display.
      tvStartDate.setText(DateUtils.formatDateToCalendarViewPattern(DateUtils.stringDateToDate(mBooking.getStart_date())));
      tvEndDate.setText(DateUtils.formatDateToCalendarViewPattern(DateUtils.stringDateToDate(mBooking.getEnd_date())));
      tvClass.setText(mBooking.getHotel().getRoom().getRoom_class().getName());

      // When the room has no code, the change-room row is made INVISIBLE, which keeps its space in
      // the layout. The accommodation label is set only when a code exists.
      if (mBooking.getHotel().getRoom().getCode() != null) {
        tvAccomodation.setText(StringUtils.capitalize(getResources().getString(R.string.accomodation)));
        tvRoomCode.setText(mBooking.getHotel().getRoom().getCode());
      }
      else {
        llChangeRoom.setVisibility(View.INVISIBLE);
      }

      if (SearchValuesHolder.getInstance().getSearchValues() != null &&
          SearchValuesHolder.getInstance().getSearchValues().getPolicie() != null) {

        if (SearchValuesHolder.getInstance().getSearchValues().getPolicie().getPayment() != null &&
            SearchValuesHolder.getInstance().getSearchValues().getPolicie().getPayment().getBonifications() != null) {

          // A type of "ganhe" selects the earn label and any other non-null type selects the use
          // label. A null type leaves the label from the layout.
          if (SearchValuesHolder.getInstance().getSearchValues().getPolicie().getPayment().getBonifications().getType() != null)
            tvPointsLabel.setText(
                SearchValuesHolder.getInstance().getSearchValues().getPolicie().getPayment().getBonifications().getType().equals("ganhe") ?
                    getResources().getString(R.string.earn_up_to) :
                    getResources().getString(R.string.use_up_to));

          tvPoints.setText(StringUtils.toDecimal(SearchValuesHolder.getInstance().getSearchValues()
              .getPolicie().getPayment().getBonifications().getTotal(), "#,###"));

          // The plural form is chosen from the total truncated by intValue, and the resulting text
          // is lower-cased.
          tvInfoPoints.setText(getResources().getQuantityString(R.plurals.points_message, SearchValuesHolder
              .getInstance().getSearchValues().getPolicie().getPayment().getBonifications().getTotal().intValue()).toLowerCase());

          llPointsInfo = findViewById(R.id.ll_points_info);
          // A zero total hides the points row, and INVISIBLE keeps its space in the layout.
          llPointsInfo.setVisibility(SearchValuesHolder.getInstance().getSearchValues().getPolicie().getPayment()
              .getBonifications().getTotal() != 0 ? View.VISIBLE : View.INVISIBLE);
        }

        // Looked up only when a policy exists, since the fee rows are added only in that case.
        llCancelFee = findViewById(R.id.ll_cancel_fee);

        if (SearchValuesHolder.getInstance().getSearchValues().getPolicie().getCancellation() != null) {
          for (Cancellation cancellation : SearchValuesHolder.getInstance().getSearchValues().getPolicie().getCancellation()) {

            // Each cancellation rule inflates its own row, appended in list order. It is inflated
            // without a parent, so the item root's layout params are not applied. Calling
            // fillFields a second time would append the rows again.
            View layout = getLayoutInflater().inflate(R.layout.item_cancellation_fee, null);

            TextView tvDateInfo = layout.findViewById(R.id.tv_date_info);
            tvDateInfo.setText(cancellation.getDescription());

            TextView tvPriceInfo = layout.findViewById(R.id.tv_price_info);
            tvPriceInfo.setText(cancellation.getFee_display_format());

            // The rule flagged active gets a primaryLight background tint on its fee text to set
            // it apart from the others.
            if (cancellation.isActive()) {
              tvPriceInfo.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.primaryLight)));
            }
            llCancelFee.addView(layout);
          }
        }
      }
      // The price is set outside the policy block, so it appears even when no policy was loaded.
      tvPrice.setText(StringUtils.doubleToStringDecimalFormat(mBooking.getPayment().getPrice()));
    }
  }

  /**
   * Re-reads the booking from the holder after a room change and refreshes only the room code
   * before showing the success snackbar. The other fields, price included, keep what fillFields
   * wrote. When the holder is empty, nothing changes.
   */
  public void updateRoom() {

    if (SearchValuesHolder.getInstance().getSearchValues() != null) {

      mBooking = SearchValuesHolder.getInstance().getSearchValues().getBooking();
      tvRoomCode.setText(mBooking.getHotel().getRoom().getCode());
      Utility.showInfoSnackbar(findViewById(R.id.main), R.string.change_room_success, true);
    }
  }

  /**
   * Requires mBooking to be set. A pet size above zero shows the pet block with getPet_full_price;
   * zero or less hides the price, message and container.
   */
  public void displayPetValue() {

    if (mBooking.getPetSize() > 0) {

      llPetPrice.setVisibility(View.VISIBLE);
      tvPetPrice.setVisibility(View.VISIBLE);
      tvPetPrice.setText(StringUtils.doubleToStringDecimalFormat(mBooking.getPet_full_price()));
      tvPetMessagePrice.setVisibility(View.VISIBLE);
      tvPetPriceInfo.setText(getResources().getString(R.string.pet_value));
    }
    else {
      llPetPrice.setVisibility(View.GONE);
      tvPetMessagePrice.setVisibility(View.GONE);
      tvPetPrice.setVisibility(View.GONE);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    getMenuInflater().inflate(R.menu.actionbar_resume, menu);
    return true;
  }

  /**
   * Static so the nested tasks can refresh mBooking without the activity. When the holder is
   * empty, the previous booking is kept.
   */
  private static void updateBookingDataHolder() {

    if (SearchValuesHolder.getInstance().getSearchValues() != null) {
      mBooking = SearchValuesHolder.getInstance().getSearchValues().getBooking();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // The cancel menu item opens the same confirmation dialog as the back button.
    if (item.getItemId() == R.id.action_cancel) {
      cancelBooking();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {

    // super is not called, so back never leaves this screen directly. It always goes through the
    // cancellation dialog, and answering "no" stays here.
    cancelBooking();
  }

  private void cancelBooking() {

    // The positive slot carries the "no" label and only dismisses the dialog. The negative slot
    // carries "yes" and starts the cancellation request.
    AlertDialog.Builder builder =
        new AlertDialog.Builder(this)
            .setTitle(R.string.cancel_booking)
            .setMessage(R.string.cancel_booking_text)
            .setPositiveButton(R.string.no, null)
            .setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                CancelBookingAsyncTask cancelBookingAsyncTask = new CancelBookingAsyncTask(new WeakReference<>(ResumeActivity.this));
                cancelBookingAsyncTask.execute();
              }
            });
    builder.show();
  }

  /**
   * Fetches the budget for mBooking's id and then decides between a direct checkout and
   * BudgetActivity.
   */
  private static class GetBudgetAsyncTask extends AsyncTask<Void, Void, Void> {

    /**
     * Stays null if the request failed; onPostExecute then does nothing beyond refreshing the
     * booking.
     */
    private Budget mBudget;
    private CustomProgressBar customProgressBar;
    private final WeakReference<ResumeActivity> weakReference;

    GetBudgetAsyncTask(WeakReference<ResumeActivity> weakReference) {

      this.weakReference = weakReference;
    }

    @Override
    protected void onPreExecute() {

      super.onPreExecute();
      // Created on the UI thread in onPreExecute so the bar is visible before the background
      // request starts.
      customProgressBar = new CustomProgressBar(null, weakReference.get());
      customProgressBar.show();
    }

    @Override
    protected Void doInBackground(final Void... params) {

      try {
        mBudget = GetBookingBudgetRequest.queryForEntries(weakReference.get(), mBooking.getId());
      }
      catch (final Exception _e) {
        // On failure the bar is hidden and the error is reported. cancel(true) makes AsyncTask run
        // onCancelled instead of onPostExecute, and onCancelled hides the bar again.
        customProgressBar.hide();
        ErrorHandler.throwError(weakReference.get(), _e, weakReference.get().findViewById(R.id.main));
        cancel(true);
      }
      return null;
    }

    @Override
    protected void onPostExecute(final Void _voids) {

      super.onPostExecute(_voids);
      // Refreshes mBooking from the holder before its payment values are compared with the budget.
      updateBookingDataHolder();

      if (mBudget != null) {
        BudgetDataHolder.getInstance().setBudget(mBudget);
        // Goes straight to checkout only when the budget offers no ticket, credit, deduction or
        // free daily, and the booking's payment uses none of them. Ticket and credit values must
        // be null or 0; deduction id and free daily must be null. For example, a budget with a
        // non-null credit sends the user to BudgetActivity.
        if (mBudget.getTicket() == null && (mBooking.getPayment().getTicket_value() == null ||
            mBooking.getPayment().getTicket_value() == 0) &&
            mBudget.getCredit() == null && (mBooking.getPayment().getCredit_value() == null ||
            mBooking.getPayment().getCredit_value() == 0) &&
            mBudget.getDeduction() == null && (mBooking.getPayment().getDeduction_id() == null) &&
            mBudget.getFree_daily() == null && (mBooking.getPayment().getFree_daily() == null)) {

          // The bar is hidden before PostCheckoutAsyncTask takes over with the budget, customer id
          // and booking id.
          customProgressBar.hide();

          PostCheckoutAsyncTask postCheckoutAsyncTask = new PostCheckoutAsyncTask(new WeakReference<>(weakReference.get())
              , mBudget, mBooking.getCustomer().getId(), mBooking.getId());
          postCheckoutAsyncTask.execute();
        }
        else {
          // In the BudgetActivity path the bar stays up for one more second while the new activity
          // opens. The Handler is created on the main thread, so the hide runs there.
          new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

              customProgressBar.hide();
            }
          }, 1000);
          Intent intentBudgetActivity = new Intent(weakReference.get(), BudgetActivity.class);
          weakReference.get().startActivity(intentBudgetActivity);
        }
      }
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
      customProgressBar.hide();
    }
  }

  /**
   * Asks the server to cancel mBooking and, on success, leaves for MainActivity and closes this
   * task's activities.
   */
  private static class CancelBookingAsyncTask extends AsyncTask<Void, Void, Void> {

    /**
     * Holds the request result; the default false keeps the user on this screen after a failure or
     * a negative answer.
     */
    boolean cancel = false;

    private CustomProgressBar customProgressBar;
    private final WeakReference<ResumeActivity> weakReference;

    CancelBookingAsyncTask(WeakReference<ResumeActivity> weakReference) {
      this.weakReference = weakReference;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      customProgressBar = new CustomProgressBar(null, weakReference.get());
      customProgressBar.show();
    }

    @Override
    protected Void doInBackground(final Void... _voids) {
      try {
        cancel = CancelBookingRequest.queryForEntries(weakReference.get(), mBooking.getId());
      }
      catch (final Exception _e) {
        // Failure path: hide the bar, report the error, then cancel so onPostExecute is skipped.
        customProgressBar.hide();
        ErrorHandler.throwError(weakReference.get(), _e, weakReference.get().findViewById(R.id.main));
        cancel(true);
      }
      return null;
    }

    @Override
    protected void onPostExecute(final Void _voids) {
      super.onPostExecute(_voids);

      if (cancel) {
        final Intent mainActivityIntent = new Intent(weakReference.get(), MainActivity.class);
        // The "origin" extra tells MainActivity that it was opened by this class.
        mainActivityIntent.putExtra("origin", ResumeActivity.class.getName());
        customProgressBar.hide();
        // Requests no transition animation for the switch to MainActivity.
        weakReference.get().overridePendingTransition(0, 0);
        weakReference.get().startActivity(mainActivityIntent);


        try{
          // Clears the activities below this one in the same task; if that throws, only this
          // activity is finished.
          weakReference.get().finishAffinity();
        }
        catch(Exception _e){
          weakReference.get().finish();
        }

      }
    }
  }


  /**
   * Searches availability for the booking's dates, hotel, guests and current room class, and opens
   * the change-room dialog when rooms are found.
   */
  private static class GetAvailableRoomsAsyncTask extends AsyncTask<Void, Void, Void> {

    private Hotel hotel;
    private CustomProgressBar customProgressBar;
    private final WeakReference<ResumeActivity> weakReference;

    GetAvailableRoomsAsyncTask(WeakReference<ResumeActivity> weakReference) {
      this.weakReference = weakReference;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      customProgressBar = new CustomProgressBar(null, weakReference.get());
      customProgressBar.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {

      // Without a hotel and room on the booking, no request is made. hotel stays null and
      // onPostExecute shows the no-rooms snackbar.
      if (ResumeActivity.mBooking.getHotel() != null && ResumeActivity.mBooking.getHotel().getRoom() != null) {

        try {

          // Passes the booking's dates, hotel id, adult count, room class id and children count;
          // the remaining arguments are fixed values.
          hotel = ClassAvailabilitySearchRequest.queryForEntries(
              weakReference.get().getApplicationContext(),
              ResumeActivity.mBooking.getStart_date(),
              ResumeActivity.mBooking.getEnd_date(),
              ResumeActivity.mBooking.getHotel().getId(),
              true,
              ResumeActivity.mBooking.getAdult_guests(),
              null,
              null,
              null,
              4,
              3,
              true,
              ResumeActivity.mBooking.getHotel().getRoom().getRoom_class().getId(),
              true,
              false,
              ResumeActivity.mBooking.getChildren_guests());

        } catch (final Exception _e) {
          customProgressBar.hide();
          ErrorHandler.throwError(weakReference.get(), _e, weakReference.get().findViewById(R.id.main));
          cancel(true);
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);

      // The previous room list is cleared in the holder and in the static field first, so a failed
      // or empty search cannot show stale rooms.
      SearchValuesHolder.getInstance().getSearchValues().setRooms(null);
      rooms = null;

      // Only the first class in the result is read, since the search was limited to the booking's
      // own room class id.
      if (hotel != null && hotel.getClasses() != null && hotel.getClasses().size() > 0 && hotel.getClasses().get(0) != null) {

        rooms = ((ClassHotel) hotel.getClasses().get(0)).getRooms();
        SearchValuesHolder.getInstance().getSearchValues().setRooms(rooms);
      }

      if (rooms != null && rooms.size() != 0) {

        // The dialog's content bundle is empty; the found rooms are published through
        // SearchValuesHolder and the static rooms field, set just above.
        changeRoomDialogFragment = new CustomFullScreenDialogFragment.Builder(weakReference.get())
            .setTitle(R.string.accomodation_capitalize)
            .setConfirmButton(R.string.change)
            .setContent(ChangeRoomFragment.class, new Bundle())
            .build();

        changeRoomDialogFragment.show(
            weakReference.get().getSupportFragmentManager(),
            "change_room_dialog");
      } else {

        Utility.showInfoSnackbar(weakReference.get().findViewById(R.id.main), R.string.no_rooms_available_to_change, true);
      }

      // Hides the bar after either branch. The failure path never reaches here, because
      // cancel(true) sends it to the default onCancelled.
      customProgressBar.hide();
    }
  }

}
