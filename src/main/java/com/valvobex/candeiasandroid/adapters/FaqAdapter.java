/*
 * Lists FAQ questions, one per row. Tapping a row opens a full-screen dialog that shows the chosen
 * Faq through QuestionFaqFragment. The dialog is shown with the FaqActivity's fragment manager, so
 * the adapter has to be built with a FaqActivity as its context.
 */
package com.valvobex.candeiasandroid.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.FaqActivity;
import com.valvobex.candeiasandroid.fragments.CustomFullScreenDialogFragment;
import com.valvobex.candeiasandroid.fragments.QuestionFaqFragment;
import com.valvobex.candeiasandroid.models.Faq;

import java.io.Serializable;
import java.util.List;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.MyViewHolder> {

    private List<Faq> faqs;
    private LayoutInflater layoutInflater;
    /**
     * Replaced on every tap, so it only holds the most recently built dialog.
     */
    private CustomFullScreenDialogFragment autoCompleteDialogFragment;
    private Context context;


    public FaqAdapter(Context context, List<Faq> faqs) {
        this.context = context;
        this.faqs = faqs;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_faq, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Only the question text is bound; the answer reaches the dialog through the Faq object
        // passed in the bundle on click.
        holder.tvQuestion.setText(faqs.get(position).getQuestion());
    }

    @Override
    public int getItemCount() {
        return faqs != null ? faqs.size() : 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private final TextView tvQuestion;

        MyViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            tvQuestion = view.findViewById(R.id.tv_question);
        }

        @Override
        public void onClick(View v) {
            // A tap on a row that is being removed or rebound has no valid position and is
            // ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            Bundle bundle = new Bundle();
            // The Faq is cast to Serializable so it can go into the bundle; a Faq that does not
            // implement Serializable would throw ClassCastException here.
            bundle.putSerializable("faq", (Serializable) faqs.get(getAdapterPosition()));
            // Indicates it comes from Adapter
            bundle.putString("origin", "adapter");

            autoCompleteDialogFragment = new CustomFullScreenDialogFragment.Builder(context)

                    // Sets a title
                    .setTitle(R.string.question)
                    // Sets button
                    .setConfirmButton(R.string.confirm_button)
                    // Sets the common text to be displayed in the dialog
                    .setContent(QuestionFaqFragment.class,bundle)
                    // Now build our DialogFragment
                    .build();

            // The cast requires the adapter's context to be a FaqActivity; the dialog is added
            // under the tag "faq_question_dialog".
            autoCompleteDialogFragment.show(((FaqActivity)context).getSupportFragmentManager(), "faq_question_dialog");
        }
    }
}
