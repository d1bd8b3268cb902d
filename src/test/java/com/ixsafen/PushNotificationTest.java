/*
 * Robolectric tests that drive the PushNotification plug-in as Unity would. Each test starts from
 * a fresh plug-in bound to a new activity and calls its Unity-facing methods. It then checks the
 * outcome through Robolectric shadows (started intents, broadcasts, toasts, system settings,
 * dialogs and accounts) and through the messages UnityPlayer logs under the tag "Unity". Results
 * delivered on the main looper are read after runPastDelay. LauncherSettings is a small content
 * provider that plays a launcher's favorites table for the hasShortCut test.
 */
package com.ixsafen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.android.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest
{
    /**
     * Given to the test launcher provider as its readPermission, so getAuthorityFromPermission can
     * find that provider's authority by this name.
     */
    private static final String READ_SETTINGS = "com.android.launcher.permission.READ_SETTINGS";

    private Activity activity;
    private PushNotification plugin;

    /** Plays Unity's part: a fresh activity in UnityPlayer.currentActivity, then instance(). */
    @Before
    public void startLikeUnity() throws Exception
    {
        // Clears the static _instance field so that the instance() call below starts from no
        // object rather than one left by an earlier test, which would hold an older activity.
        Field instance = PushNotification.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before instance() so that the new plug-in sees this test's activity, as it would
        // when Unity has its activity ready.
        UnityPlayer.currentActivity = activity;
        plugin = PushNotification.instance();
    }

    /**
     * Returns, in logging order, every message UnityPlayer.UnitySendMessage logged, each shaped
     * "GameObject.method: message".
     */
    private static List<String> unityMessages()
    {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            messages.add(item.msg);
        return messages;
    }

    /**
     * With no message logged, get(-1) throws IndexOutOfBoundsException, so a call that sent
     * nothing fails here rather than at an assertion.
     */
    private static String lastUnityMessage()
    {
        List<String> messages = unityMessages();
        return messages.get(messages.size() - 1);
    }

    /**
     * Runs the main-looper tasks due within the next 1000 ms; tests call it before checking any
     * result that the plug-in delivers on that looper after a delay.
     */
    private static void runPastDelay()
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /**
     * Only the "com.google" type is matched by getLocalRegisteredEmails and by the IGGAccountLogin
     * sign-in.
     */
    private void addAccount(String name, String type)
    {
        shadowOf(AccountManager.get(activity)).addAccount(new Account(name, type));
    }

    @Test
    public void instanceBindsUnityActivityAndHandsSdkTheApplication()
    {
        assertSame(plugin, PushNotification.instance());
        assertSame(activity, plugin.getActivity());
        // The SDK is expected to hold the application context, not the activity itself.
        assertSame(activity.getApplication(), IGGSDK.sharedInstance().getContext());

        // With no Unity activity, getActivity(true) must return null without logging under
        // "error", while getActivity() returns null and logs exactly one "error" entry.
        UnityPlayer.currentActivity = null;
        assertNull(plugin.getActivity(true));
        assertTrue(ShadowLog.getLogsForTag("error").isEmpty());
        assertNull(plugin.getActivity());
        assertEquals(1, ShadowLog.getLogsForTag("error").size());
    }

    @Test
    public void rateGooglePlayApplicationReportsWhetherAnAppOpenedTheUri()
    {
        plugin.RateGooglePlayApplication("market://details?id=com.example.game");
        runPastDelay();
        // Without checkActivities, Robolectric records any started intent, so the first call
        // counts as opened and Unity receives "true".
        assertEquals(Uri.parse("market://details?id=com.example.game"),
                shadowOf(activity).getNextStartedActivity().getData());
        assertEquals("PushNotification.RateGooglePlayApplicationSucceeded: true", lastUnityMessage());

        // From here, startActivity throws ActivityNotFoundException when nothing resolves the
        // intent, so the market URI fails: Unity receives "false" and a toast appears, whose text
        // keeps its leading space.
        shadowOf(activity.getApplication()).checkActivities(true);
        plugin.RateGooglePlayApplication("market://details?id=com.example.game");
        runPastDelay();
        assertEquals("PushNotification.RateGooglePlayApplicationSucceeded: false", lastUnityMessage());
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openGooglePlayStoreUrlFallsBackToTheStoreWebPage() throws Exception
    {
        plugin.OpenGooglePlayStoreUrl("market://details?id=com.example.game");
        runPastDelay();
        assertEquals(Uri.parse("market://details?id=com.example.game"),
                shadowOf(activity).getNextStartedActivity().getData());

        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        // The activity alone is not enough. Its https VIEW filter with the DEFAULT category is
        // what lets the web fallback resolve once checkActivities is on, while the market URI
        // still does not.
        packageManager.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        packageManager.addIntentFilterForActivity(browser, web);
        shadowOf(activity.getApplication()).checkActivities(true);
        plugin.OpenGooglePlayStoreUrl("market://details?id=com.example.game");
        runPastDelay();
        // The failed market start is not recorded, so the next started intent is the Play Store
        // web page opened in a new task.
        Intent fallback = shadowOf(activity).getNextStartedActivity();
        assertTrue(fallback.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
        assertTrue((fallback.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void setScreenTimeOutTakesPresetCodesAndSeconds()
    {
        // The value 5 is read as a preset code and gives 1,800,000 ms (30 minutes). The value 90
        // is read as seconds: 90 × 1000 = 90,000 ms. The default of -1 makes an unwritten setting
        // fail the assertion.
        plugin.SetScreenTimeOut(5);
        assertEquals(1800000, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
        plugin.SetScreenTimeOut(90);
        assertEquals(90000, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
    }

    @Test
    public void initIggidSendsItsConfirmationOnlyWithPrintLog()
    {
        plugin.InitIggid("1", "2", "Heroes", "key", false);
        assertTrue(unityMessages().isEmpty());
        // Only printLog = true sends a confirmation, addressed to SopDebugLog.GetMessage with the
        // game name appended.
        plugin.InitIggid("1", "2", "Heroes", "key", true);
        assertEquals("SopDebugLog.GetMessage: Init pushnotification successful!Heroes [from pushnotification log]",
                lastUnityMessage());
    }

    @Test
    public void addShortcutWithForceUpdateRemovesTheGameShortcutFirst()
    {
        // Sets the game name "Heroes", which the uninstall broadcast carries instead of the new
        // shortcut label.
        plugin.InitIggid("1", "2", "Heroes", "key", false);
        plugin.addShortcut("Heroes Online", true);

        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // Exactly two broadcasts are expected, in this order: uninstall under the old name, then
        // install with the new label, the app_icon resource and a launcher intent for this
        // activity's class.
        assertEquals(2, broadcasts.size());
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", broadcasts.get(0).getAction());
        assertEquals("Heroes", broadcasts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent install = broadcasts.get(1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("Heroes Online", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(activity.getResources().getResourceName(R.drawable.app_icon), icon.resourceName);
        Intent launch = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(activity.getClass().getName(), launch.getComponent().getClassName());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void getIdGivesOneIdOnEveryCall()
    {
        String id = plugin.GetID();
        // The ID must be non-empty and identical on every call.
        assertFalse(id.isEmpty());
        assertEquals(id, plugin.GetID());
    }

    @Test
    public void notificationsRegisterAndUnregisterTheDevice()
    {
        plugin.OpenNotification();
        assertFalse(plugin.GetRegisterId().isEmpty());
        // CloseNotification and onNotificationDestroy each bring the register ID back to "".
        plugin.CloseNotification();
        assertEquals("", plugin.GetRegisterId());
        plugin.OpenNotification();
        plugin.onNotificationDestroy();
        assertEquals("", plugin.GetRegisterId());
    }

    @Test
    public void getLocalRegisteredEmailsListsOnlyGoogleAccounts()
    {
        // With no accounts, the result is an empty array rather than null.
        assertEquals(0, plugin.getLocalRegisteredEmails().length);
        addAccount("a@example.com", "com.google");
        addAccount("b@example.com", "com.example");
        assertArrayEquals(new String[] {"a@example.com"}, plugin.getLocalRegisteredEmails());
    }

    @Test
    public void googleAccountLoginSignsInKnownAccountsAndClosesNotifications()
    {
        addAccount("a@example.com", "com.google");
        plugin.OpenNotification();
        plugin.GoogleAccountLogin("a@example.com");
        runPastDelay();
        // A known account must produce a success message carrying a non-empty key and leave the
        // register ID at "", so a successful login also closes notifications.
        assertTrue(lastUnityMessage().matches("PushNotification.GooglePlayLoginSucceeded: .+"));
        assertEquals("", plugin.GetRegisterId());

        // An email with no matching "com.google" account must produce GooglePlayLoginFailed.
        plugin.GoogleAccountLogin("z@example.com");
        runPastDelay();
        assertTrue(lastUnityMessage().startsWith("PushNotification.GooglePlayLoginFailed: "));
    }

    @Test
    public void googleAccountBindingLoginReportsBindingResult()
    {
        addAccount("a@example.com", "com.google");
        // Same as the plain login, but the reports go to the GooglePlayBindingLogin message names.
        plugin.GoogleAccountBindingLogin("a@example.com");
        runPastDelay();
        assertTrue(lastUnityMessage().matches("PushNotification.GooglePlayBindingLoginSucceeded: .+"));

        plugin.GoogleAccountBindingLogin("z@example.com");
        runPastDelay();
        assertTrue(lastUnityMessage().startsWith("PushNotification.GooglePlayBindingLoginFailed: "));
    }

    @Test
    public void showGoogleAccountLoginBindsThePickedAccount()
    {
        addAccount("a@example.com", "com.google");
        addAccount("b@example.com", "com.google");
        plugin.ShowGoogleAccountLogin();
        runPastDelay();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[] {"a@example.com", "b@example.com"}, shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(1);
        // The binding result is expected straight from the click, without runPastDelay.
        assertTrue(lastUnityMessage().matches("PushNotification.GooglePlayBindingLoginSucceeded: .+"));
    }

    @Test
    public void onActivityResultRetriesOnlyAPendingLogin()
    {
        addAccount("a@example.com", "com.google");
        plugin.GoogleAccountLogin("a@example.com");
        // Both results arrive before the looper runs, while the login started above is still
        // pending. After idling, exactly two Unity messages are expected in total.
        PushNotification.onActivityResult(1001, Activity.RESULT_OK, null);
        PushNotification.onActivityResult(1002, Activity.RESULT_OK, null);
        runPastDelay();
        assertEquals(2, unityMessages().size());

        // With no login pending any more, another 1001 result must add no message.
        PushNotification.onActivityResult(1001, Activity.RESULT_OK, null);
        runPastDelay();
        assertEquals(2, unityMessages().size());
    }

    /** A launcher's settings provider: it answers the favorites whose title is asked for. */
    public static class LauncherSettings extends ContentProvider
    {
        /**
         * titles are the favorites rows served; answered keeps the last cursor returned so the
         * test can check that hasShortCut closed it; failing makes each query throw.
         */
        final List<String> titles = new ArrayList<>();
        Cursor answered;
        boolean failing;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
        {
            // Lets the test check that hasShortCut survives a launcher provider that fails and
            // still queries the next authority.
            if (failing)
                throw new IllegalStateException("launcher settings unavailable");
            MatrixCursor favorites = new MatrixCursor(new String[] {"title"});
            for (String title : titles)
                if (title.equals(selectionArgs[0]))
                    favorites.addRow(new Object[] {title});
            answered = favorites;
            return favorites;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Test
    public void hasShortCutLooksTheAppNameUpInTheLauncherFoundByPermission()
    {
        // No launcher is installed and no provider is registered yet, so the result must be false.
        assertFalse(PushNotification.hasShortCut(activity));

        PackageInfo launcher = new PackageInfo();
        launcher.packageName = "com.example.launcher";
        ProviderInfo provider = new ProviderInfo();
        provider.packageName = launcher.packageName;
        provider.name = LauncherSettings.class.getName();
        provider.authority = "com.example.launcher.settings";
        provider.readPermission = READ_SETTINGS;
        launcher.providers = new ProviderInfo[] {provider};
        shadowOf(activity.getPackageManager()).installPackage(launcher);
        assertEquals("com.example.launcher.settings", PushNotification.getAuthorityFromPermission(activity, READ_SETTINGS));
        // A permission that no installed provider carries gives null.
        assertNull(PushNotification.getAuthorityFromPermission(activity, "com.example.permission.NONE"));

        LauncherSettings favorites = Robolectric.setupContentProvider(LauncherSettings.class, provider.authority);
        // With no matching title, the result is false and the returned cursor must still be
        // closed.
        assertFalse(PushNotification.hasShortCut(activity));
        assertTrue(favorites.answered.isClosed());
        favorites.titles.add(activity.getString(R.string.app_name));
        assertTrue(PushNotification.hasShortCut(activity));

        favorites.failing = true;
        LauncherSettings launcher2 = Robolectric.setupContentProvider(LauncherSettings.class, "com.android.launcher2.settings");
        // The permission-found provider now throws. launcher2's cursor being closed shows that the
        // "com.android.launcher2.settings" authority was queried too; with no title there, the
        // result is false.
        assertFalse(PushNotification.hasShortCut(activity));
        assertTrue(launcher2.answered.isClosed());
    }
}
