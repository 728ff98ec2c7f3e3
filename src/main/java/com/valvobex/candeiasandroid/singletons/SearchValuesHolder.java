/*
 * Holds one SearchValues object in a shared instance created when the class loads, so values set
 * in one place can be read in another.
 */
package com.valvobex.candeiasandroid.singletons;

import com.valvobex.candeiasandroid.models.SearchValues;

public class SearchValuesHolder {

    /**
     * Null until first set.
     */
    private SearchValues searchValues;
    private static final SearchValuesHolder holder = new SearchValuesHolder();

    public SearchValues getSearchValues() {
        return searchValues;
    }

    public void setSearchValues(SearchValues searchValues) {
        this.searchValues = searchValues;
    }

    public static SearchValuesHolder getInstance() {
        return holder;
    }
}
