/*
 * Resolves the authenticator intent, limited to this app's package, to a service and checks it is
 * CandeiasAuthenticatorService. It then reads the XML the service names in its meta-data and
 * checks that the account type matches the app's candeias_account_type string. Finally it binds
 * the service and checks that the binder's interface is the one AccountManager expects.
 */
package com.valvobex.candeiasandroid.auth;

import static org.junit.Assert.assertEquals;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;

import com.valvobex.candeiasandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J51: the system binds the authenticator service for the account type that keeps the login. */
@RunWith(RobolectricTestRunner.class)
public class AccountAuthenticatorTest {

    @Test
    public void theSystemFindsAndBindsTheAuthenticatorOfTheLoginsAccountType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        // Without GET_META_DATA the resolved ServiceInfo carries no metaData, and the lookup on
        // the next step would fail.
        ServiceInfo service = app.getPackageManager().resolveService(intent, PackageManager.GET_META_DATA).serviceInfo;
        assertEquals(CandeiasAuthenticatorService.class.getName(), service.name);

        XmlResourceParser xml = app.getResources().getXml(service.metaData.getInt(AccountManager.AUTHENTICATOR_META_DATA_NAME));
        // The empty loop skips the start-of-document and any other events up to the root element.
        while (xml.next() != XmlResourceParser.START_TAG) {
        }
        assertEquals(AccountManager.AUTHENTICATOR_ATTRIBUTES_NAME, xml.getName());
        assertEquals(app.getString(R.string.candeias_account_type),
                xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"));

        assertEquals("android.accounts.IAccountAuthenticator", Robolectric.buildService(CandeiasAuthenticatorService.class, intent)
                .create().get().onBind(intent).getInterfaceDescriptor());
    }
}
