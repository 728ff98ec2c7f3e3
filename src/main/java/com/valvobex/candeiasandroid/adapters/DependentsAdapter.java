/*
 * Lists a user's dependents as read-only rows. Each row shows the dependent's name with a person
 * icon tinted in the dependent colour, a line combining kinship and marital status, and, when an
 * age is known, the birthdate and age. The list passed to the constructor is kept by reference and
 * read on every bind; the adapter handles no clicks.
 */
package com.valvobex.candeiasandroid.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.Dependent;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.List;

public class DependentsAdapter extends RecyclerView.Adapter {
    /**
     * Package-visible and held by reference, so changes to this list show up on the next bind.
     */
    final List<Dependent> dependents;
    private final LayoutInflater mlayoutInflater;
    private final Context mContext;

    public DependentsAdapter(Context context, List<Dependent> dependents) {
        this.mContext = context;
        this.dependents = dependents;
        this.mlayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mlayoutInflater.inflate(R.layout.item_dependent, parent, false);
        return new DependentsAdapter.DependentsDisplayViewHolder(view);
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        DependentsDisplayViewHolder dependentsDisplayViewHolder = (DependentsDisplayViewHolder) holder;

        dependentsDisplayViewHolder.tvName.setText(dependents.get(holder.getAdapterPosition()).getName());
        // The icon tint is applied on every bind, not only when the holder is created, so each
        // bound row gets the tinted drawable.
        Utility.changeTextviewDrawableColor(mContext,R.drawable.ic_person,R.color.dependent,dependentsDisplayViewHolder.tvName);

        // Kinship is capitalized only when it is non-null; a null kinship is passed to the format
        // unchanged, and marital status is always passed as it is.
        dependentsDisplayViewHolder.tvDependentMaritalStatusKinship.setText( String.format(mContext.getResources().getString(R.string.kinship_marital_status),
                ((dependents.get(holder.getAdapterPosition()).getKinship() == null)) ? dependents.get(holder.getAdapterPosition()).getKinship() :
                        StringUtils.capitalize(dependents.get(holder.getAdapterPosition()).getKinship()),
                dependents.get(holder.getAdapterPosition()).getMarital_status()));

        // Rows without an age clear tvAgeBirthdate, so a recycled view does not keep what it
        // last showed.
        if (dependents.get(position).getAge()!=null) {
            // The age selects the plural form and is also shown as a number, while the stored
            // birthdate is converted with stringDbDataToBrazilianStringDate before it goes into
            // the message.
            String age_birthdate = mContext.getResources().getQuantityString(R.plurals.birhtdate_age,
                    dependents.get(position).getAge(),
                    DateUtils.stringDbDataToBrazilianStringDate(dependents.get(position).getBirthdate()),
                    StringUtils.formatDisplayNumber(dependents.get(position).getAge()));
            dependentsDisplayViewHolder.tvAgeBirthdate.setText(age_birthdate);
        } else {
            dependentsDisplayViewHolder.tvAgeBirthdate.setText("");
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound.
        return dependents != null ? dependents.size() : 0;
    }


    private class DependentsDisplayViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvDependentMaritalStatusKinship;
        final TextView tvAgeBirthdate;

        public DependentsDisplayViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_dependent_name);
            tvDependentMaritalStatusKinship = view.findViewById(R.id.tv_depedent_marial_status_kinship);
            tvAgeBirthdate = view.findViewById(R.id.tv_age_birthdate);
        }
    }
}
