package com.valvobex.candeiasandroid.singletons;

import com.valvobex.candeiasandroid.models.Budget;

/**
 * Process-wide holder for the current budget; it is null until set and cleared with setBudget(null).
 */
public class BudgetDataHolder {

    private Budget budget;
    private static final BudgetDataHolder holder = new BudgetDataHolder();

    public Budget getBudget() {
        return budget;
    }

    public void setBudget(Budget budget) {
        this.budget = budget;
    }

    public static BudgetDataHolder getInstance() {
        return holder;
    }
}
