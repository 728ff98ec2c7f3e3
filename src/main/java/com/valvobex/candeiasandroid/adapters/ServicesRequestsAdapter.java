/*
 * Lists service requests, each row showing id, subject, creation date, message and a status label
 * whose colour the model applies. Tapping a row starts GetServiceRequestAndCommentsAsyncTask with
 * that request's id and a weak reference to the context cast to Activity, so the adapter must be
 * built with an Activity.
 */
package com.valvobex.candeiasandroid.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.ServiceRequest;
import com.valvobex.candeiasandroid.tasks.GetServiceRequestAndCommentsAsyncTask;
import com.valvobex.candeiasandroid.util.DateUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class ServicesRequestsAdapter
        extends RecyclerView.Adapter<ServicesRequestsAdapter.MyViewHolder> {
    private Context context;
    private List<ServiceRequest> serviceRequests;
    private LayoutInflater layoutInflater;

    public ServicesRequestsAdapter(Context context, List<ServiceRequest> serviceRequests) {
        this.context = context;
        this.serviceRequests = serviceRequests;

        // Activity.LAYOUT_INFLATER_SERVICE is the constant inherited from Context, so this is the
        // usual inflater.
        layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_service_request, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The request_id string resource is a format pattern that receives the request id.
        holder.tvRequestId.setText(String.format(context.getResources().getString(R.string.request_id), serviceRequests.get(position).getId()));
        holder.tvSubject.setText(serviceRequests.get(position).getAssunto_contato().getAssunto());
        // The creation date is formatted first, then inserted into the bookings_request_at
        // pattern.
        holder.tvRequestDate.setText(String.format(context.getResources()
                .getString(R.string.bookings_request_at), DateUtils.formatDate(serviceRequests.get(
                position)
                .getMeta()
                .getData_inclusao(), "dd/MM/yyyy HH:mm")));
        holder.tvMessage.setText(serviceRequests.get(position).getMensagem());
        holder.tvStatus.setText(serviceRequests.get(position).getMeta().getStatus().getStatus_display());

        // The model picks the label's colour from its own status.
        serviceRequests.get(position).setLabelStatusColor(holder.tvStatus);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return serviceRequests != null ? serviceRequests.size() : 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView tvRequestId;
        private final TextView tvSubject;
        private final TextView tvRequestDate;
        private final TextView tvMessage;
        private final TextView tvStatus;

        MyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            tvRequestId = itemView.findViewById(R.id.tv_request_id);
            tvSubject = itemView.findViewById(R.id.tv_subject);
            tvRequestDate = itemView.findViewById(R.id.tv_request_date);
            tvMessage = itemView.findViewById(R.id.tv_message);
            tvStatus = itemView.findViewById(R.id.tv_status);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION (-1) is returned while the row is being removed or the layout is
            // pending; returning early avoids get(-1).
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // The weak reference lets the task run without keeping the Activity from being garbage
            // collected.
            new GetServiceRequestAndCommentsAsyncTask(new WeakReference<>((Activity) context),
                    serviceRequests.get(getAdapterPosition()).getId()).execute();
        }
    }
}
