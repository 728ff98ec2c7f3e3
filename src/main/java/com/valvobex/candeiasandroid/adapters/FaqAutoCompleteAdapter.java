/*
 * Shows a drop-down of Faq entries filtered by what the user types. The custom filter checks each
 * entry's search terms against the typed words on a background thread. publishResults then swaps
 * in the displayed list and tells the hosting activity to show or hide its no-results message.
 * getCount, getItem and getView read only the filtered list. That list starts empty, so no rows
 * appear until a filter pass publishes. The context is cast to FaqAutoCompleteActivity in several
 * places, so it must be that activity.
 */
package com.valvobex.candeiasandroid.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.FaqAutoCompleteActivity;
import com.valvobex.candeiasandroid.models.Faq;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class FaqAutoCompleteAdapter extends ArrayAdapter<Faq> implements Filterable {

    private static final String LOG_TAG = FaqAutoCompleteAdapter.class.getName();
    private Context context;
    /**
     * Source list as handed in; every filter pass reads from it and never changes it.
     */
    private List<Faq> listFull;
    /**
     * Rows currently shown; it is replaced wholesale on each publish and stays empty until the
     * first filter pass.
     */
    private List<Faq> listAux;
    private LayoutInflater inflater;

    private Filter filter;

    static class ViewHolder {
        TextView autoCompleteRowText;
    }

    public FaqAutoCompleteAdapter(Context context, List<Faq> list) {
        // The base adapter receives the list, but counts and items come from listAux through the
        // overrides below.
        super(context, 0,0, list);
        this.context = context;
        listFull = list;
        listAux = new ArrayList<>();
        inflater = (LayoutInflater)this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listAux.size();
    }

    @Override
    public Faq getItem(int position) {
        return listAux.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View view1 = view;

        ViewHolder viewHolder;
        // A fresh view gets a holder stored as its tag, so a recycled view skips the findViewById
        // lookup.
        if(view == null) {
            view1 = inflater.inflate(R.layout.item_autocomplete_faq, null);

            viewHolder = new ViewHolder();
            view1.setTag(viewHolder);

            viewHolder.autoCompleteRowText = view1.findViewById(R.id.tv_question);
        } else {
            viewHolder =(ViewHolder) view1.getTag();
        }

        viewHolder.autoCompleteRowText.setText(getItem(position).getQuestion());

        // The listener is set again on every bind. It returns false, so the touch is not consumed
        // and the row can still be selected.
        view1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Utility.hideKeyboard((FaqAutoCompleteActivity)context);
                }
                return false;
            }
        });

        return  view1;
    }

    @Override
    public android.widget.Filter getFilter() {
        // Created lazily on first request; later calls return the same instance.
        if (filter == null) {
            filter = new ArrayFilter();
        }
        return filter;
    }

    private class ArrayFilter extends android.widget.Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A null or empty query copies the whole source list, so every entry is offered.
            if(constraint == null || constraint.length() == 0) {
                List<Faq> list = new ArrayList<>(listFull);
                filterResults.count = list.size();
                filterResults.values = list;
            } else {
                List<Faq> resultList = new ArrayList<>();
                for (Faq object : listFull) {
                    // Both the query and the terms are lowercased, so matching ignores case.
                    if (stringMatches(constraint.toString().toLowerCase(), object.getSearchTerms().toLowerCase())) {
                        resultList.add(object);
                    }
                }
                filterResults.count = resultList.size();
                filterResults.values = resultList;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {
            if (filterResults.values != null) {
                // Both filtering branches build an ArrayList, so this cast holds for results from
                // this filter.
                listAux = (ArrayList<Faq>)filterResults.values;
            } else {
                listAux = new ArrayList<>();
            }

            // With zero matches the list is invalidated and the activity shows its no-results
            // info; otherwise the rows refresh and that info is hidden.
            if (filterResults.count == 0) {
                notifyDataSetInvalidated();
                ((FaqAutoCompleteActivity)context).showNoResultsInfo();
            } else {
                notifyDataSetChanged();
                ((FaqAutoCompleteActivity)context).hideNoResultInfo();
            }
        }

        // Matches only when every space-separated word of the search appears in the terms
        public boolean stringMatches(String searched, String el) {
            // Example: "hot praia" splits to ["hot","praia"]; terms "hotel na praia" contain both,
            // so the counter reaches 2, equal to the length, and the entry matches.
            String[] termsToFind = searched.split(" ");
            boolean allTermsFound = false;
            int partialCounter = 0;

            for(String s : termsToFind) {
                if(el.contains(s)) partialCounter++;
            }

            if(partialCounter == termsToFind.length) allTermsFound = true;
            return allTermsFound;
        }
    }
}
