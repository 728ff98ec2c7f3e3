/*
 * Shows a list of FAQs: either a random sample of up to five, or every FAQ from one department
 * when a FAQ is passed in the arguments. onCreateView inflates the layout and binds the views, and
 * onActivityCreated reads the FAQs from FaqsDataHolder. If that list is null, it finishes the task
 * and starts the splash screen instead. Tapping the search field opens FaqAutoCompleteActivity
 * rather than filtering in place.
 */
package com.valvobex.candeiasandroid.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.FaqAutoCompleteActivity;
import com.valvobex.candeiasandroid.activities.SplashScreenActivity;
import com.valvobex.candeiasandroid.adapters.FaqAdapter;
import com.valvobex.candeiasandroid.models.Faq;
import com.valvobex.candeiasandroid.models.ServiceRequest;
import com.valvobex.candeiasandroid.singletons.FaqsDataHolder;
import com.valvobex.candeiasandroid.singletons.ServicesRequestsDataHolder;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FaqFragment extends Fragment {
    private List<Faq> mFaqs;
    private List<ServiceRequest> servicesRequest;

    private FaqAdapter faqAdapter;

    private RecyclerView rvFaqs;
    private TextView tvQuestionsLike;
    private EditText etAutoComplete;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq, container, false);

        rvFaqs = view.findViewById(R.id.rv_faqs);
        tvQuestionsLike = view.findViewById(R.id.tv_questions_like);
        etAutoComplete = view.findViewById(R.id.et_autocomplete);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mFaqs = FaqsDataHolder.getInstance().getFaqs();
        servicesRequest = ServicesRequestsDataHolder.getInstance().getServiceRequests();

        Utility.changeEditTextDrawableColor(getActivity(), R.drawable.ic_search, R.color.primary, etAutoComplete);

        // A null list stops all setup and restarts at the splash screen; an empty list is not
        // caught here and simply shows nothing.
        if (mFaqs == null) {
            try {
                getActivity().finishAffinity();
            } catch (Exception ignored) {
                getActivity().finish();
            }
            startActivity(new Intent(getActivity(), SplashScreenActivity.class));
            return;
        }

        // The random list is always built first with the header hidden; when a FAQ is passed in,
        // setupRecyclerView runs again and replaces it with the filtered list.
        setupRecyclerView(null);
        tvQuestionsLike.setVisibility(View.GONE);

        etAutoComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FaqAutoCompleteActivity.class));
            }
        });

        // The argument holds a serialized Faq; only its department and question are used.
        if (getArguments() != null && getArguments().getSerializable("filter_faq_department") != null) {
            Faq mFaq = (Faq) getArguments().getSerializable("filter_faq_department");

            setupRecyclerView(mFaq);
        }
    }

    private void setupRecyclerView(Faq mFaq) {
        List<Faq> filteredFaqs;
        if (mFaq == null) {
            // A copy of the shared holder list is shuffled and up to five of its entries are
            // shown. With 3 FAQs only those 3 are shown.
            filteredFaqs = new ArrayList<>(mFaqs);
            Collections.shuffle(filteredFaqs);
            filteredFaqs = filteredFaqs.subList(0, Math.min(5, filteredFaqs.size()));
        } else {
            filteredFaqs = new ArrayList<>();
            // Keeps every FAQ with an equal department, including the passed one if it is in the
            // list; each holder entry must have a non-null department or equals throws.
            for (Faq faq : mFaqs) {
                if (faq.getDepartment().equals(mFaq.getDepartment()))
                    filteredFaqs.add(faq);
            }

            tvQuestionsLike.setVisibility(View.VISIBLE);

            // The header shows the selected question inside questions_like_text, rendered as HTML.
            String string = String.format(getString(R.string.questions_like_text), mFaq.getQuestion());
            Utility.displayHTMLTextView(tvQuestionsLike, string);
        }

        // A new adapter and layout manager are set on each call, so the second call fully replaces
        // the first list.
        faqAdapter = new FaqAdapter(getActivity(), filteredFaqs);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvFaqs.setLayoutManager(mLayoutManager);
        rvFaqs.setItemAnimator(new DefaultItemAnimator());
        rvFaqs.setAdapter(faqAdapter);
    }
}
