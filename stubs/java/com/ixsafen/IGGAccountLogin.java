// Stand-in for the game SDK's Google Play sign-in, a sign-in service that is not rebuilt here. An
// email that names a "com.google" account on the device signs in with a new game auth key.
package com.ixsafen;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import java.util.UUID;

public class IGGAccountLogin
{
    public interface LoginListener
    {
        void onLoginFinished(boolean successful, String igggameauthkey);
    }

    public void loginWithGooglePlay(String email, Activity activity, LoginListener listener)
    {
        for (Account account : AccountManager.get(activity).getAccountsByType("com.google"))
        {
            if (account.name.equals(email))
            {
                listener.onLoginFinished(true, UUID.randomUUID().toString());
                return;
            }
        }
        listener.onLoginFinished(false, "no Google account " + email + " on this device");
    }
}
