/*
 * An account authenticator for the Android account framework in which every operation does
 * nothing. Each callback returns null and never uses the response object, so this authenticator
 * adds, confirms, edits and updates no accounts. It also hands out no tokens, labels or feature
 * answers.
 */
package com.valvobex.candeiasandroid.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.os.Bundle;

class CandeiasAuthenticator extends AbstractAccountAuthenticator {

    /**
     * The context goes straight to the framework base class, and this class keeps no state of its
     * own.
     */
    public CandeiasAuthenticator(Context context) {
        super(context);
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String s, String s1, String[] strings, Bundle bundle) {
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, Bundle bundle) { return null; }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse accountAuthenticatorResponse, String s) { return null; }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String s, Bundle bundle) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String s) { return null; }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String[] strings) { return null; }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String s, Bundle bundle) { return null; }
}
