/*
 * Shares one list of ServiceRequestComment entries through a single instance created at class
 * load. getInstance always returns that same object.
 */
package com.valvobex.candeiasandroid.singletons;

import com.valvobex.candeiasandroid.models.ServiceRequestComment;

import java.util.List;

public class ServiceRequestCommentDataHolder {

    /**
     * Null until setServiceRequestComments runs. The getter returns the same list that was stored,
     * so any change to it shows to every caller.
     */
    private List<ServiceRequestComment> serviceRequestComments;
    private static final ServiceRequestCommentDataHolder holder = new ServiceRequestCommentDataHolder();

    public List<ServiceRequestComment> getServiceRequestComments() {
        return serviceRequestComments;
    }

    public void setServiceRequestComments(List<ServiceRequestComment> serviceRequestComments) {
        this.serviceRequestComments = serviceRequestComments;
    }

    public static ServiceRequestCommentDataHolder getInstance() {
        return holder;
    }
}
