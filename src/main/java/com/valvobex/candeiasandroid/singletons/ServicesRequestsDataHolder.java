package com.valvobex.candeiasandroid.singletons;

import com.valvobex.candeiasandroid.models.ServiceRequest;

import java.util.List;

/**
 * Process-wide holder for the service request list; it is null until setServiceRequests is called.
 */
public class ServicesRequestsDataHolder {

    private List<ServiceRequest> serviceRequests;
    private static final ServicesRequestsDataHolder holder = new ServicesRequestsDataHolder();

    public List<ServiceRequest> getServiceRequests() {
        return serviceRequests;
    }

    public void setServiceRequests(List<ServiceRequest> serviceRequests) {
        this.serviceRequests = serviceRequests;
    }

    public static ServicesRequestsDataHolder getInstance() {
        return holder;
    }
}
