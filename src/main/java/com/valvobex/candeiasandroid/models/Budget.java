/*
 * Price breakdown with price, balance and total deductions as Doubles. It also holds separate
 * deduction objects for ticket, credit, free daily and a general deduction, plus a customer and a
 * free daily message. All values are read-only, and the constructor passes Budget.class to
 * SerializableEntity.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class Budget extends SerializableEntity<Budget> implements Serializable {
    private Double price;
    private Double balance;
    private Double deductions;
    private CustomerBudget customer;
    private TicketDeduction ticket;
    private CreditDeduction credit;
    private FreeDailyDeduction free_daily;
    private Deduction deduction;
    private String free_daily_message;
    private boolean deduction_voucher;

    public Budget() {
        super(Budget.class);
    }

    public Double getPrice() {
        return price;
    }

    public Double getBalance() {
        return balance;
    }

    public Double getDeductions() {
        return deductions;
    }

    public CustomerBudget getCustomer() {
        return customer;
    }

    public TicketDeduction getTicket() {
        return ticket;
    }

    public CreditDeduction getCredit() {
        return credit;
    }

    public Deduction getDeduction() {
        return deduction;
    }

    public FreeDailyDeduction getFree_daily() {
        return free_daily;
    }

    public String getFree_daily_message() {
        return free_daily_message;
    }

    /**
     * deduction_voucher is a primitive boolean that is autoboxed here, so this never returns null
     * and is false when unset.
     */
    public Boolean getDeduction_voucher() {
        return deduction_voucher;
    }
}
