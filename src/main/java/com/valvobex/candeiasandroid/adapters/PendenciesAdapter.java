/*
 * Lists Pendency items as rows that show a capitalized type, coloured by the model's colour
 * resource, and a description. A tap dispatches on the type string: "boleto" and "pix" fetch a
 * checkout in the background and open the matching payment screen, "reserva" fetches a booking
 * into the BookingDataHolder singleton and opens BookingPendencyActivity, other known types start
 * their own tasks or show a dialog, and unknown types offer a Play Store update. The context is
 * cast to Activity for every task and must be one. Each nested task holds the activity through a
 * WeakReference and shows a CustomProgressBar from onPreExecute until a result arrives or the
 * request fails.
 */
package com.valvobex.candeiasandroid.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.BoletoCheckoutActivity;
import com.valvobex.candeiasandroid.activities.BookingPendencyActivity;
import com.valvobex.candeiasandroid.activities.ContactActivity;
import com.valvobex.candeiasandroid.activities.PixResumeActivity;
import com.valvobex.candeiasandroid.models.Booking;
import com.valvobex.candeiasandroid.models.Checkout;
import com.valvobex.candeiasandroid.models.Pendency;
import com.valvobex.candeiasandroid.net.GetBookingRequest;
import com.valvobex.candeiasandroid.net.GetCheckoutIDRequest;
import com.valvobex.candeiasandroid.singletons.BookingDataHolder;
import com.valvobex.candeiasandroid.tasks.GetBookingCheckingAsyncTask;
import com.valvobex.candeiasandroid.tasks.GetConsumptionAsyncTask;
import com.valvobex.candeiasandroid.tasks.GetPaymentPlanAsyncTask;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.List;

public class PendenciesAdapter extends RecyclerView.Adapter<PendenciesAdapter.ViewHolder> {

    private LayoutInflater layoutInflater;
    private List<Pendency> pendencies;
    private Context context;

    public PendenciesAdapter(Context context, List<Pendency> pendencies) {
        this.context = context;
        this.pendencies = pendencies;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public PendenciesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_pendency, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PendenciesAdapter.ViewHolder holder, int position) {
        holder.tvType.setText(StringUtils.capitalize(pendencies.get(position).getTipo()));
        // getColorReference is a colour resource id that is resolved to an actual colour here.
        holder.tvType.setTextColor(context.getResources().getColor(pendencies.get(position).getColorReference()));
        holder.tvDescription.setText(pendencies.get(position).getDescricao());
    }

    @Override
    public int getItemCount() {
        return pendencies != null ? pendencies.size() : 0;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView tvType;
        private final TextView tvDescription;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDescription = itemView.findViewById(R.id.tv_description);
            tvType = itemView.findViewById(R.id.tv_type);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The switch on a String throws NullPointerException if getTipo() returns null. Taps
            // without a valid adapter position are ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // The type string alone picks the action, and the reference (or nothing) is what each
            // branch passes along.
            String tipo = pendencies.get(getAdapterPosition()).getTipo();
            switch (tipo) {
                case "boleto":
                    // "boleto" and "pix" share GetCheckoutAsyncTask and pass the reference as the
                    // checkout id; the two-argument constructor leaves pix false, so the boleto
                    // screen opens.
                    new GetCheckoutAsyncTask(new WeakReference<Activity>((Activity) context), pendencies.get(getAdapterPosition()).getReferencia()).execute();
                    break;
                case "pix":
                    new GetCheckoutAsyncTask(new WeakReference<Activity>((Activity) context), pendencies.get(getAdapterPosition()).getReferencia(), true).execute();
                    break;
                case "check-in":
                    // The check-in and reserva tasks take a BigInteger, so the Integer reference
                    // is unboxed and widened through BigInteger.valueOf(long).
                    new GetBookingCheckingAsyncTask(new WeakReference<Activity>((Activity) context), BigInteger.valueOf(pendencies.get(getAdapterPosition()).getReferencia())).execute();
                    break;
                case "consumo":
                    // Consumption is fetched without any reference from the pendency.
                    new GetConsumptionAsyncTask(new WeakReference<>((Activity) context)).execute();
                    break;
                case "reserva":
                    new GetBookingAsyncTask(new WeakReference<>((Activity) context), BigInteger.valueOf(pendencies.get(getAdapterPosition()).getReferencia())).execute();
                    break;
                case "contribuinte":
                    // Shows the pendency's full content. The close button has a null listener, so
                    // it only dismisses the dialog, and the contact button opens ContactActivity.
                    new AlertDialog.Builder(context).setTitle(R.string.warning_customer).setMessage(pendencies.get(getAdapterPosition()).getFullContent()).setNegativeButton(R.string.close, null).setPositiveButton(R.string.pendency_contact, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(context, ContactActivity.class);
                            context.startActivity(intent);
                        }
                    }).show();
                    break;
                case "parcelas":
                    // The payment-plan task receives the reference and a true flag.
                    new GetPaymentPlanAsyncTask(new WeakReference<Activity>((Activity) context), pendencies.get(getAdapterPosition()).getReferencia(), true).execute();
                    break;
                default:
                    // Any type not matched above lands here and gets a dialog whose update button
                    // sends the user to the Play Store.
                    new androidx.appcompat.app.AlertDialog.Builder(context).setTitle(R.string.warning_customer)
                            .setMessage(R.string.unavailable_pendency_payment)
                            .setNegativeButton(R.string.close, null)
                            .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Utility.redirectToPlayStore(context);
                                }
                            }).show();
            }
        }
    }


    /**
     * Loads a Checkout by id off the main thread and, on success, opens PixResumeActivity when pix
     * is set or BoletoCheckoutActivity otherwise, passing the checkout under the "checkout" extra.
     */
    private static class GetCheckoutAsyncTask extends AsyncTask<Void, Void, Void> {

        private CustomProgressBar customProgressBar;
        private Checkout checkout;
        private WeakReference<Activity> weakReference;
        private Integer checkoutID;
        private boolean pix = false;

        private GetCheckoutAsyncTask(WeakReference<Activity> weakReference, Integer checkoutID) {
            this.checkoutID = checkoutID;
            this.weakReference = weakReference;
        }

        private GetCheckoutAsyncTask(WeakReference<Activity> weakReference, Integer checkoutID, boolean pix) {
            this.checkoutID = checkoutID;
            this.weakReference = weakReference;
            this.pix = pix;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request starts, so the progress bar is visible
            // while doInBackground works.
            customProgressBar = new CustomProgressBar(null, weakReference.get());
            customProgressBar.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // If the request throws, the bar is hidden, cancel(true) makes AsyncTask call
                // onCancelled instead of onPostExecute, and ErrorHandler reports the error against
                // the R.id.main view. In that case checkout stays null.
                checkout = GetCheckoutIDRequest.queryForEntries(weakReference.get(), checkoutID);
            } catch (Exception e) {
                customProgressBar.hide();
                cancel(true);
                ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // The null check covers a request that returned no checkout. In that case nothing is
            // opened.
            customProgressBar.hide();
            if (checkout != null) {
                Intent intent;
                // The flag set at construction alone chooses the destination screen. For example,
                // the "pix" branch above passes true, so PixResumeActivity opens.
                if (pix) {
                    intent = new Intent(weakReference.get(), PixResumeActivity.class);
                } else {
                    intent = new Intent(weakReference.get(), BoletoCheckoutActivity.class);
                }
                // Checkout travels inside the intent, so it must be one of the types putExtra
                // accepts.
                intent.putExtra("checkout", checkout);
                weakReference.get().startActivity(intent);
            }
        }
    }

    /**
     * Loads a Booking off the main thread, stores it in the BookingDataHolder singleton and opens
     * BookingPendencyActivity without extras.
     */
    private static class GetBookingAsyncTask extends AsyncTask<Void, Void, Void> {

        private CustomProgressBar customProgressBar;
        private Booking booking;
        private WeakReference<Activity> weakReference;
        private BigInteger bookingID;

        GetBookingAsyncTask(WeakReference<Activity> weakReference, BigInteger bookingID) {
            this.bookingID = bookingID;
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
            try {
                booking = GetBookingRequest.queryForEntries(weakReference.get(), bookingID, true, 4, 3);
            } catch (Exception e) {
                customProgressBar.hide();
                cancel(true);
                // As in the checkout task, the cancel(true) above means a failed request never
                // reaches onPostExecute, so nothing is stored or opened.
                ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // The booking is stored before the activity check, so the holder is updated even when
            // the activity is gone.
            BookingDataHolder.getInstance().setBooking(booking);
            Activity activity = weakReference.get();
            // If the activity has been collected, the progress bar is left as is and no screen is
            // opened.
            if (activity != null) {
                customProgressBar.hide();
                activity.startActivity(new Intent(activity, BookingPendencyActivity.class));
            }

        }
    }

}
