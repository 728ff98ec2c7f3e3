/*
 * Supplies suggestions for an autocomplete dropdown from a custom Filter. Android runs
 * performFiltering off the UI thread. An empty prefix copies the entries given to the constructor,
 * and any other prefix queries AutocompleteRequest with the typed text. publishResults then
 * replaces listAux on the UI thread. getCount, getItem and getView all read listAux rather than
 * the superclass's list, so no rows appear until a filter pass has published. A failed query is
 * reported through ErrorHandler and produces an empty result.
 */
package com.valvobex.candeiasandroid.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.AutocompleteEntry;
import com.valvobex.candeiasandroid.net.AutocompleteRequest;
import com.valvobex.candeiasandroid.util.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteNativeAdapter extends ArrayAdapter<AutocompleteEntry> implements Filterable {

    private static final String LOG_TAG =  AutoCompleteNativeAdapter.class.getName();

    static class ViewHolder {
        TextView autoCompleteRowText;
    }

    private LayoutInflater inflater;
    /**
     * listFull is the caller's list, held by reference and shown only for an empty prefix. listAux
     * is the list currently displayed, and each published filter result replaces it wholesale.
     */
    private List<AutocompleteEntry> listFull, listAux;
    private Filter filter;
    private Context context;

    public AutoCompleteNativeAdapter(Context _context, ArrayList<AutocompleteEntry> entries) {
        super(_context, 0, entries);
        context = _context;
        listFull = entries;
        // Starts empty, so getCount returns 0 until the first filter result is published.
        listAux = new ArrayList<>();
        inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Counts listAux instead of the list passed to super, so the dropdown size follows the
        // last published filter result.
        return listAux.size();
    }

    @Override
    public AutocompleteEntry getItem(int index) {
        return listAux.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // View holder pattern: a new row is inflated once and tagged with its holder, and a
        // recycled row reuses the holder's TextView without another findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_autocomplete, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.autoCompleteRowText = convertView.findViewById(R.id.autocomplete_row_text);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.autoCompleteRowText.setText(listAux.get(position).getValue());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Created lazily on first use, then the same filter instance is returned on every later
        // call.
        if (filter == null)
            filter = new ArrayFilter();
        return filter;
    }

    private class ArrayFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (prefix == null || prefix.length() == 0) {
                // Copies listFull, so the list that publishResults assigns to listAux is a
                // separate list from the caller's.
                List<AutocompleteEntry> list = new ArrayList<>(listFull);
                results.values = list;
                results.count = list.size();

            } else {
                ArrayList<AutocompleteEntry> purchasesRequest;
                try{
                    purchasesRequest = AutocompleteRequest.queryForEntries(prefix.toString());
                } catch (Exception e){
                    // Casts the context to Activity to find the R.id.main view for the error
                    // display, so the adapter must be built with an Activity context.
                    ErrorHandler.throwError(context, e, ((Activity) context).findViewById(R.id.main));
                    Log.e(LOG_TAG, e.getMessage());
                    // After a failure the result is an empty list with count 0, which
                    // publishResults treats as invalidated data.
                    purchasesRequest = new ArrayList<>();
                }
                results.values = purchasesRequest;
                results.count = purchasesRequest.size();

            }

            return results;
        }


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            if(results.values != null){
                // Both branches of performFiltering store an ArrayList, which makes this cast
                // hold.
                listAux = (ArrayList<AutocompleteEntry>) results.values;
            } else {
                listAux = new ArrayList<>();
            }

            // A result with no entries invalidates the data set instead of reporting a change. For
            // example, a query returning 0 entries takes the first branch.
            if (results.count == 0){
                notifyDataSetInvalidated();
            } else {
                notifyDataSetChanged();
            }

        }

        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }
}
