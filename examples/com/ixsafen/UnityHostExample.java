/*
 * Runs the plug-in once under Robolectric as a game would: it builds an activity and a Google
 * account first, then calls the plug-in in game order, printing the ID results.
 */
package com.ixsafen;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** Plays Unity's part: hands the plug-in its activity, then calls it as a game would. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    @Test
    public void run()
    {
        // Sends Log output to standard output, so the "Unity" messages logged by
        // UnityPlayer.UnitySendMessage show up in the run.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Must be set before instance(), because the plug-in takes its activity from this field.
        UnityPlayer.currentActivity = activity;
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));

        PushNotification plugin = PushNotification.instance();
        plugin.InitIggid("10001", "20002", "Example Game", "session-key", true);
        System.out.println("GetID: " + plugin.GetID());
        plugin.OpenNotification();
        System.out.println("GetRegisterId: " + plugin.GetRegisterId());
        plugin.GoogleAccountLogin("player@example.com");
        // Advances the main looper by 1000 ms so that delayed work from the login runs before the
        // test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }
}
