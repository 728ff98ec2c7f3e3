/*
 * Shows booking requests (SolicitacaoReserva) as item_booking_request rows in a RecyclerView and
 * reacts to taps. onBindViewHolder reads the request at the bound position from mRequests and
 * fills in the hotel name, city and state, request timestamp, date range, a colour-coded status
 * badge and guest counts. The inner MyViewHolder saves the status view's layout text colours when
 * it is created, so binding can put them back after another request recoloured the same view. On
 * tap it reads acao_solicitacao: two values start async tasks with the linked reservation id as a
 * BigInteger, and anything else opens a dialog with the status and observation.
 */
package com.valvobex.candeiasandroid.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.SolicitacaoReserva;
import com.valvobex.candeiasandroid.tasks.GetBookingVoucherAsyncTask;
import com.valvobex.candeiasandroid.tasks.RedirectToBookingResumeAsyncTask;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.StringUtils;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.List;

public class MyBookingsRequestsAdapter extends RecyclerView.Adapter<MyBookingsRequestsAdapter.MyViewHolder> {
    private final LayoutInflater mlayoutInflater;
    /**
     * Replaced by setData; a null list yields zero rows.
     */
    private List<SolicitacaoReserva> mRequests;
    /**
     * Cast to Activity in onClick, so it must be an Activity for taps to start tasks.
     */
    private final Context mContext;

    public MyBookingsRequestsAdapter(Context context, List<SolicitacaoReserva> requests){
        mRequests = requests;
        mContext = context;
        mlayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Swaps the reference only; the owner has to notify the adapter for visible rows to change.
     */
    public void setData(List<SolicitacaoReserva> requests){
        this.mRequests = requests;
    }

    @NonNull
    @Override
    public MyBookingsRequestsAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent only
        // supplies layout params.
        View view = mlayoutInflater.inflate(R.layout.item_booking_request, parent, false);
        return new MyBookingsRequestsAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyBookingsRequestsAdapter.MyViewHolder holder, int position) {
        holder.tvHotelName.setText(mRequests.get(position).getUnidade().getNome());
        // The city_state template receives the city and the state abbreviation as its two
        // arguments.
        holder.tvCityName.setText(String.format(mContext.getResources().getString(R.string.city_state), mRequests.get(position).getUnidade().getCidade(), mRequests.get(position).getUnidade().getEstado_sigla()));
        // The request's creation time comes from meta.data_inclusao. It is formatted as
        // day/month/year with 24-hour hours and minutes and inserted into the bookings_request_at
        // text.
        holder.tvSolicitationDate.setText(String.format(mContext.getResources().getString(R.string.bookings_request_at), DateUtils.formatDate(mRequests.get(position).getMeta().getData_inclusao(), "dd/MM/yyyy HH:mm")));
        // The start date is shown without the year and the end date with it.
        String startDateEndDate = String.format(mContext.getResources().getString(R.string.start_date_end_date_hyphen),
                DateUtils.formatDateToCompleteNewPatternDate(DateUtils.stringDateToDate(mRequests.get(position).getData_inicial())),
                DateUtils.formatDateToCompleteNewPatternDateWithYear(DateUtils.stringDateToDate(mRequests.get(position).getData_final()))
        );
        // The status text is set before the switch, so each branch only changes colours.
        holder.tvStatus.setText(mRequests.get(position).getSituacao_exibicao());
        holder.tvStartDateEndDate.setText(startDateEndDate);
        // A null display status throws here. "Atendida" and "Cancelada" set the tint and restore
        // the text colour from the layout. The default branch sets the accent text colour.
        switch (mRequests.get(position).getSituacao_exibicao()){
            case "Atendida":
                holder.tvStatus.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.success)));
                holder.tvStatus.setTextColor(holder.statusDefaultTextColors);
            break;

            case "Cancelada":
                holder.tvStatus.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.error)));
                holder.tvStatus.setTextColor(holder.statusDefaultTextColors);
            break;

            default:
                holder.tvStatus.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.accentLight)));
                holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.accentDark));
            break;
        }

        // A non-null, non-zero child count shows separate adult and child numbers, for example 2
        // adults and 1 child; otherwise only the guests view is shown, with the adult count.
        // hospedes_adultos is unboxed with intValue in both branches, so it must not be null. Each
        // branch sets all seven visibilities, so recycled rows do not mix layouts.
        if(mRequests.get(position).getHospedes_criancas() != null && mRequests.get(position).getHospedes_criancas() != 0 ){
            holder.tvAdults.setText(StringUtils.formatDisplayNumber(mRequests.get(position).getHospedes_adultos()));
            holder.tvAdultsInfo.setText(mContext.getResources().getQuantityString(R.plurals.adults_message, mRequests.get(position).getHospedes_adultos().intValue()));
            holder.tvChildren.setText(StringUtils.formatDisplayNumber(mRequests.get(position).getHospedes_criancas()));
            holder.tvChildrenInfo.setText(mContext.getResources().getQuantityString(R.plurals.children_message, mRequests.get(position).getHospedes_criancas().intValue()));

            holder.tvAdults.setVisibility(View.VISIBLE);
            holder.tvAdultsInfo.setVisibility(View.VISIBLE);
            holder.tvAdultsSlashChildren.setVisibility(View.VISIBLE);
            holder.tvChildren.setVisibility(View.VISIBLE);
            holder.tvChildrenInfo.setVisibility(View.VISIBLE);

            holder.tvGuests.setVisibility(View.GONE);
            holder.tvGuestsInfo.setVisibility(View.GONE);
        } else {
            holder.tvGuests.setText(StringUtils.formatDisplayNumber(mRequests.get(position).getHospedes_adultos()));
            holder.tvGuestsInfo.setText(mContext.getResources().getQuantityString(R.plurals.guests_message, mRequests.get(position).getHospedes_adultos().intValue()));

            holder.tvGuests.setVisibility(View.VISIBLE);
            holder.tvGuestsInfo.setVisibility(View.VISIBLE);

            holder.tvAdults.setVisibility(View.GONE);
            holder.tvAdultsInfo.setVisibility(View.GONE);
            holder.tvAdultsSlashChildren.setVisibility(View.GONE);
            holder.tvChildren.setVisibility(View.GONE);
            holder.tvChildrenInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Null-safe, so the list can be shown empty before setData supplies data.
        return mRequests == null ? 0 : mRequests.size();
    }

    /**
     * Non-static inner class, so taps read the adapter's current mRequests and mContext.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView tvHotelName;
        private final TextView tvCityName;
        private final TextView tvSolicitationDate;
        private final TextView tvStartDateEndDate;

        private final TextView tvAdults;
        private final TextView tvChildren;
        private final TextView tvGuests;

        private final TextView tvAdultsSlashChildren;
        private final TextView tvAdultsInfo;
        private final TextView tvChildrenInfo;
        private final TextView tvGuestsInfo;

        private final TextView tvStatus;
        /**
         * Text colours of the status view as inflated from the layout, before any bind changes
         * them.
         */
        private final ColorStateList statusDefaultTextColors;


        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvHotelName = itemView.findViewById(R.id.tv_hotel_name);
            tvCityName = itemView.findViewById(R.id.tv_city_name);
            tvSolicitationDate = itemView.findViewById(R.id.tv_solicitation_date);
            tvStartDateEndDate = itemView.findViewById(R.id.tv_start_date_end_date);

            tvAdults = itemView.findViewById(R.id.tv_adults);
            tvChildren = itemView.findViewById(R.id.tv_children);
            tvGuests = itemView.findViewById(R.id.tv_guests);

            tvAdultsSlashChildren = itemView.findViewById(R.id.tv_adults_slash_children);
            tvAdultsInfo = itemView.findViewById(R.id.tv_adults_info);
            tvChildrenInfo = itemView.findViewById(R.id.tv_children_info);
            tvGuestsInfo = itemView.findViewById(R.id.tv_guests_info);

            tvStatus = itemView.findViewById(R.id.tv_status);
            // Read here, once per holder, because the default status branch overwrites the text
            // colour and a recycled holder would otherwise lose the layout value.
            statusDefaultTextColors = tvStatus.getTextColors();

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is -1 while the holder has no position, for example during
            // removal, so such taps are skipped.
            if(getAdapterPosition() >= 0 && mRequests.get(getAdapterPosition()) != null) {
                if (mRequests.get(getAdapterPosition()).getAcao_solicitacao() != null && mRequests.get(getAdapterPosition()).getAcao_solicitacao().equals("add_checkout")) {
                    // The reservation id is turned into a BigInteger through its string form. So
                    // getReserva() must be non-null and the id's text must be a whole number, or
                    // the constructor throws NumberFormatException. The activity is held weakly so
                    // the task does not keep it alive.
                    RedirectToBookingResumeAsyncTask task = new RedirectToBookingResumeAsyncTask(new WeakReference<Activity>((Activity) mContext), new BigInteger(mRequests.get(getAdapterPosition()).getReserva().getId().toString()));
                    task.execute();
                } else if (mRequests.get(getAdapterPosition()).getAcao_solicitacao() != null && mRequests.get(getAdapterPosition()).getAcao_solicitacao().equals("open_voucher")) {
                    // An "open_voucher" action sends the same converted reservation id to
                    // GetBookingVoucherAsyncTask.
                    GetBookingVoucherAsyncTask task = new GetBookingVoucherAsyncTask(new WeakReference<>(((Activity) mContext)), new BigInteger(mRequests.get(getAdapterPosition()).getReserva().getId().toString()));
                    task.execute();
                } else {
                    // Any other action, including null, opens a dialog titled with the status
                    // through request_booking_status and showing exibir_observacao. The OK button
                    // has no listener, so it only closes the dialog.
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                            .setTitle(String.format(mContext.getResources().getString(R.string.request_booking_status), mRequests.get(getAdapterPosition()).getSituacao_exibicao()))
                            .setPositiveButton(mContext.getResources().getString(R.string.ok), null)
                            .setMessage(mRequests.get(getAdapterPosition()).getExibir_observacao()).create();

                    alertDialog.show();
                }
            }
        }
    }
}
