/*
 * Keeps one shared list of SolicitacaoReserva entries in an instance built at class load, so every
 * getInstance caller sees the same list.
 */
package com.valvobex.candeiasandroid.singletons;

import com.valvobex.candeiasandroid.models.SolicitacaoReserva;

import java.util.List;

public class BookingsRequestsDataHolder {

    /**
     * Null until setRequests is first called. The list is held by reference, not copied.
     */
    private List<SolicitacaoReserva> requests;
    private static final BookingsRequestsDataHolder holder = new BookingsRequestsDataHolder();

    public List<SolicitacaoReserva> getRequests() {
        return requests;
    }

    public void setRequests(List<SolicitacaoReserva> requests) {
        this.requests = requests;
    }

    public static BookingsRequestsDataHolder getInstance() {
        return holder;
    }
}
