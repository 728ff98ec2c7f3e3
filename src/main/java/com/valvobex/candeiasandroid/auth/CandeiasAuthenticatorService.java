/*
 * A bound service that exposes CandeiasAuthenticator to the system. The authenticator is built
 * once in onCreate, and every bind returns that one instance's framework binder.
 */
package com.valvobex.candeiasandroid.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CandeiasAuthenticatorService extends Service {
    private CandeiasAuthenticator mAuthenticator;

    @Override
    public void onCreate() {
        mAuthenticator = new CandeiasAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
