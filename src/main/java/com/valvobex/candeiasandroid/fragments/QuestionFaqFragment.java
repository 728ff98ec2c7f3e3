package com.valvobex.candeiasandroid.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.FaqActivity;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogContent;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogController;
import com.valvobex.candeiasandroid.models.Faq;
import com.valvobex.candeiasandroid.util.Utility;

/**
 * Shows one FAQ question and its HTML answer inside a full-screen dialog. The Faq comes in the
 * arguments under "faq"; FaqAdapter also passes "origin" = "adapter". Both dialog buttons return
 * false, so they close the dialog; opened from the search (no "origin"), confirm also opens the FAQ
 * screen filtered to the question's department.
 */
public class QuestionFaqFragment extends Fragment implements CustomFullScreenDialogContent {
    private TextView tvQuestion, tvAnswer;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_faq, container, false);
        tvQuestion = view.findViewById(R.id.tv_faq_question);
        tvAnswer = view.findViewById(R.id.tv_faq_answer);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a "faq" argument the views stay empty.
        if (getArguments() == null || getArguments().getSerializable("faq") == null)
            return;

        Faq faq = (Faq) getArguments().getSerializable("faq");
        tvQuestion.setText(faq.getQuestion());
        Utility.displayHTMLTextView(tvAnswer, faq.getResponse());
    }

    @Override
    public void onDialogCreated(CustomFullScreenDialogController controller) {

    }

    @Override
    public boolean onConfirmClick(CustomFullScreenDialogController controller) {
        if (getArguments() != null && getArguments().getString("origin") == null) {
            Intent intent = new Intent(getActivity(), FaqActivity.class);
            intent.putExtra("filter_faq_department", getArguments().getSerializable("faq"));
            startActivity(intent);
        }
        return false;
    }

    @Override
    public boolean onDiscardClick(CustomFullScreenDialogController controller) {
        return false;
    }
}
