/*
 * Shares account data through one instance created when the class loads. It holds a
 * MemberCredential and two separate Membership lists, and each is set and read on its own.
 */
package com.valvobex.candeiasandroid.singletons;

import com.valvobex.candeiasandroid.models.MemberCredential;
import com.valvobex.candeiasandroid.models.Membership;

import java.util.List;

public class MyAccountDataHolder {

    /**
     * Null until setMemberCredential is called.
     */
    private MemberCredential member;
    private List<Membership> memberships;
    /**
     * Independent of memberships. Each list is null until its own setter runs, and each is held by
     * reference.
     */
    private List<Membership> membershipsLinked;
    private static final MyAccountDataHolder holder = new MyAccountDataHolder();

    public MemberCredential getMemberCredential() {
        return member;
    }

    public void setMemberCredential(MemberCredential member) {
        this.member = member;
    }

    public List<Membership> getMemberships() {
        return memberships;
    }

    public void setMemberships(List<Membership> memberships) {
        this.memberships = memberships;
    }

    public List<Membership> getMembershipsLinked() {
        return membershipsLinked;
    }

    public void setMembershipsLinked(List<Membership> membershipsLinked) {
        this.membershipsLinked = membershipsLinked;
    }

    public static MyAccountDataHolder getInstance() {
        return holder;
    }
}
