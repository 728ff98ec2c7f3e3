/*
 * Lists membership appointments in a RecyclerView, one row per entry, showing the friend's name,
 * mobile number and email. MyViewHolder looks up the three text views once per inflated row, and
 * onBindViewHolder fills them for the bound position. setData only swaps the backing list, so the
 * caller must notify the adapter for the change to appear.
 */
package com.valvobex.candeiasandroid.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.MembershipAppointment;

import java.util.List;

public class MembershipAppointmentsAdapter extends RecyclerView.Adapter<MembershipAppointmentsAdapter.MyViewHolder>{

    private List<MembershipAppointment> mAppointments;
    private final LayoutInflater mlayoutInflater;

    public MembershipAppointmentsAdapter(Context context, List<MembershipAppointment> appointments) {
        this.mAppointments = appointments;
        // The inflater is taken from the context once and reused for every row.
        this.mlayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mlayoutInflater.inflate(R.layout.item_membership_appointment, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        holder.tvFullName.setText(mAppointments.get(position).getFriend_name());
        holder.tvNumber.setText(mAppointments.get(position).getFriend_mobile_number());
        holder.tvEmail.setText(mAppointments.get(position).getFriend_email());

        // GONE removes the email line's space entirely when there is no address, so the row
        // shrinks instead of leaving a gap.
        if(mAppointments.get(position).getFriend_email() == null ||
                mAppointments.get(position).getFriend_email().isEmpty()) {
            holder.tvEmail.setVisibility(View.GONE);
        } else {
            // recycled holders may have been hidden before
            holder.tvEmail.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return mAppointments == null ? 0 : mAppointments.size();
    }

    /**
     * No notify call is made here; rows already on screen keep showing the old list until the
     * adapter is told to refresh.
     */
    public void setData(List<MembershipAppointment> appointments) {
        this.mAppointments = appointments;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvFullName, tvNumber, tvEmail;

        /**
         * The view lookups happen once per inflated row, so binding only sets text and visibility.
         */
        MyViewHolder(View itemView) {
            super(itemView);
            tvFullName = itemView.findViewById(R.id.tv_fullname);
            tvNumber = itemView.findViewById(R.id.tv_number);
            tvEmail = itemView.findViewById(R.id.tv_email);
        }
    }
}
