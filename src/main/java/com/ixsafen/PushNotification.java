/*
 * Bridges a Unity game to Android services: push-notification switching, Google account login,
 * store links, the screen timeout and launcher shortcuts. Unity reaches one shared object through
 * instance(), whose constructor resolves UnityPlayer's currentActivity field and UnitySendMessage
 * method by reflection. Results go back as UnitySendMessage calls addressed to the
 * "PushNotification" game object. Several actions are posted to the main looper with a one-second
 * delay and read the current activity only when they run. The login entry points store the chosen
 * account and a LoginType code in instance fields, which the login callbacks and onActivityResult
 * read later; DebugLog output reaches Unity only after InitIggid turns logging on.
 */
package com.ixsafen;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.android.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PushNotification 
{
    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_GCM_SENDER_ID = "sender_id";
    
    /**
     * Created on first use by prefsInstance, which needs a live activity to do so.
     */
    private SharedPreferences _prefs;
    private AtomicInteger _messageIdMaker = new AtomicInteger();
 
    /**
     * Unity game object name that SendMessageToUnity addresses, so every result callback in this
     * class lands on that object.
     */
    private String MessageId = "PushNotification";
    //Log type
    private static boolean _isAppPrintLog = false;
    protected static final String MANAGER_NAME = "GoogleCloudMessagingManager";

    /**
     * Login mode code: "1" is set by GoogleAccountLogin and "2" by the binding paths, and both
     * login callbacks reset it to "0". onActivityResult reads it to choose which login to repeat.
     */
    private String LoginType = "0";
    /**
     * Account name passed to loginWithGooglePlay; it is stored before the delayed login runs, so a
     * later call overwrites the account an earlier pending login will use.
     */
    private String emailSelected;
    private static PushNotification _instance;  
    
    /**
     * Resolved once in the constructor; if the reflection lookup fails it stays null, and
     * getActivity and UnitySendMessage check for that.
     */
    protected Class<?> _unityPlayerClass;
    protected Field _unityPlayerActivityField;
    private Method _unitySendMessageMethod;        
    /**
     * Fallback that getActivity returns when the Unity field is unavailable; the class never
     * assigns it, so it holds whatever a caller stored.
     */
    public static Activity _activity; 
    private static boolean _isAppInForeground;
    protected LinearLayout _layout;
    /**
     * Stored by onNewIntent on the shared instance.
     */
    private Intent _lastIntent;
    
    /**
     * Activity captured once at construction; it is not refreshed if Unity's current activity
     * changes later.
     */
    private Activity _pActivity = null;

    //Init PushNotification    
    public PushNotification()
    {
    	// Each step depends on the one before it. For example, if UnityPlayer is absent, all three
    	// reflection fields stay null, UnitySendMessage becomes a no-op and getActivity falls back
    	// to _activity.
    	try {
   		
	   	     // Logging starts off, so the DebugLog calls in the catch blocks below produce no
	   	     // output until InitIggid enables it.
	   	     _isAppPrintLog = false;
	         _unityPlayerClass = Class.forName( "com.unity3d.player.UnityPlayer" );
	         _unityPlayerActivityField = _unityPlayerClass.getField( "currentActivity" );
	
	         _unitySendMessageMethod = _unityPlayerClass.getMethod( "UnitySendMessage", String.class, String.class, String.class );
	         // If Unity has no current activity yet, this returns null and the next line throws a
	         // NullPointerException, which the generic catch absorbs, leaving the SDK context
	         // unset.
	         _pActivity = getActivity();
	    	 IGGSDK iggsdk = IGGSDK.sharedInstance();
	    	 iggsdk.setContext(_pActivity.getApplication());
    	} catch( ClassNotFoundException e ) {
    		DebugLog( "error , could not find UnityPlayer class: " + e.getMessage() );   
    	} catch( NoSuchFieldException e2 ) {
    		DebugLog( "error ,could not find currentActivity field: " + e2.getMessage() );
    	} catch( Exception e3 ) {
    		DebugLog( "error ,unkown exception occurred locating getActivity(): " + e3.getMessage() );
    	}
    }
    
    /**
     * Parses pString as a URI and, one second later on the main thread, opens it with ACTION_VIEW.
     * Unity receives RateGooglePlayApplicationSucceeded with "true" if an activity handled it, and
     * "false" plus a toast if none did.
     */
    public void RateGooglePlayApplication( final String pString )
    {    	
        DebugLog("rate googleplay application:" + pString);
        // A main-looper Handler keeps the startActivity and Toast calls on the UI thread whatever
        // thread calls this method.
        Handler h = new Handler( Looper.getMainLooper() );
        h.postDelayed( new Runnable() 
        {
            @Override
            public void run()
            {
                Uri uri = Uri.parse(pString);
                final Intent AppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                	getActivity().startActivity(AppLinkToMarket);
                	DebugLog("RateGooglePlayApplication！");                	
                	SendMessageToUnity("RateGooglePlayApplicationSucceeded", "true");
                } catch (ActivityNotFoundException e) {
                	Toast.makeText(getActivity().getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();
                	SendMessageToUnity("RateGooglePlayApplicationSucceeded", "false");
                }
            }
        }, 1000 );
        return ;
    }
    
    /**
     * Tries to open pString directly; on any exception it opens the store web page for a fixed
     * package id instead. Unity gets no result message either way.
     */
    public void OpenGooglePlayStoreUrl( final String pString )
    {    	
        Handler h = new Handler( Looper.getMainLooper() );
        h.postDelayed( new Runnable() 
        {
            @Override
            public void run()
            {
                String my_package_name = "com.igg.android.clashofgangs";
                
                // Built from pString but used only on the fallback path, where its data is
                // replaced by the web URI and task flags are added.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pString));
                try {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pString)));
                } catch (Exception anfe) {
                    // fall back to the store web page
                    Uri marketUri = Uri.parse("https://play.google.com/store/apps/details?id="+my_package_name);
                    intent.setData(marketUri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    getActivity().startActivity(intent);
                }

            }
        }, 1000 );
        return ;
    }
    
    /**
     * Codes 0 to 5 pick preset timeouts (15 s, 30 s, 1 min, 2 min, 10 min, 30 min); any other
     * value is taken as seconds. For example, 3 gives 120000 ms and 45 gives 45000 ms. Writing
     * this system setting requires the app to hold permission to modify system settings.
     */
    public void SetScreenTimeOut(int pTime)
    {
    	int time = pTime;
    	switch (time) 
    	{
		case 0:
			time = 15000;
			break;
		case 1:
			time = 30000;
			break;
		case 2:
			time = 60000;
			break;
		case 3:
			time = 120000;
			break;
		case 4:
			time = 600000;
			break;
		case 5:
			time = 1800000;
			break;
		default:
			// Values above 2147483 seconds wrap around when multiplied by 1000 in int arithmetic.
			time = time * 1000;
			break;
		}
    	
    	android.provider.Settings.System.putInt(getActivity().getContentResolver(),
                android.provider.Settings.System.SCREEN_OFF_TIMEOUT, time);
    	
    	return ;
    }
    
    public void Init()
    {
    	return;
    }
    
    /**
     * Delegates to the SDK singleton's device registration id.
     */
    public String GetID()
    {
    	return IGGSDK.sharedInstance().getDeviceRegisterId();
    }
    
    /**
     * After one second, lists the device's Google accounts in a dialog. Tapping one stores it,
     * sets LoginType to "2" and runs the binding login, whose outcome Unity receives as a
     * GooglePlayBinding message. With no accounts, the dialog has no items.
     */
    public void ShowGoogleAccountLogin()
    {
        Handler h = new Handler( Looper.getMainLooper() );
        h.postDelayed( new Runnable() 
        {
            public void run()
            {
            	final String[] names = getLocalRegisteredEmails();
            	
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(names, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int selectedIndex)
                    {
                    	LoginType = "2";
                    	// show which account login to SDK
                    	emailSelected = names[selectedIndex];
                    	DebugLog(emailSelected);
                    	googleplayLogin();                        
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }, 1000 );
        
        return ;
    }
    
    /**
     * Sets mode "1" and the account now, then runs performSpecificLogin after one second; Unity
     * receives GooglePlayLoginSucceeded or GooglePlayLoginFailed.
     */
    public void GoogleAccountLogin(String pAcount)
    {    	
    	LoginType = "1";
        DebugLog("google acount login" + pAcount);
        
        emailSelected = pAcount;
        Handler h = new Handler( Looper.getMainLooper() );
        h.postDelayed( new Runnable() 
        {
            public void run()
            {            	
               performSpecificLogin();                      
            }
        }, 1000 );
        
        return ;
    }
    
    /**
     * Same sequence as GoogleAccountLogin, but in mode "2" through googleplayLogin, which reports
     * binding messages.
     */
    public void GoogleAccountBindingLogin(String pAcount)
    {    	
    	LoginType = "2";
        DebugLog("google acount login" + pAcount);
        
        emailSelected = pAcount;
        Handler h = new Handler( Looper.getMainLooper() );
        h.postDelayed( new Runnable() 
        {
            public void run()
            {            	
               googleplayLogin();                         
            }
        }, 1000 );
        
        return ;
    }
    
    /**
     * Reads emailSelected at call time. The callback resets LoginType to "0" on both outcomes and
     * forwards the auth key string to Unity even on failure.
     */
    public void googleplayLogin()
    {
        DebugLog("googleplayLogin ！");  	
    	IGGAccountLogin accountLogin = new IGGAccountLogin();
    	accountLogin.loginWithGooglePlay( emailSelected, getActivity(),new IGGAccountLogin.LoginListener() 
    	{
    		public void onLoginFinished(boolean successful, String igggameauthkey) 
    		{
    			LoginType = "0";
    			if(!successful)
    			{
        			DebugLog("error on login with googleplay ！");
        			SendMessageToUnity("GooglePlayBindingLoginFailed", igggameauthkey);	
    			}
    			else
    			{
        			DebugLog("GoogleAccountBindingLogin！");
        			SendMessageToUnity("GooglePlayBindingLoginSucceeded", igggameauthkey);
    			}
    		}
   		});
    }
    
    /**
     * Differs from googleplayLogin only in the message names it sends and in closing push
     * notifications before reporting success.
     */
    public void performSpecificLogin()
    {
           DebugLog("performSpecificLogin ！");        
	       IGGAccountLogin accountLogin = new IGGAccountLogin();
	       
	       accountLogin.loginWithGooglePlay( emailSelected, getActivity(),new IGGAccountLogin.LoginListener() 
	       {
		       public void onLoginFinished(boolean successful, String igggameauthkey) 
		       {
		    	   LoginType = "0";
		    	   if(!successful)
		    	   {
		    		   DebugLog("error on login with googleplay ！");
		    		   SendMessageToUnity("GooglePlayLoginFailed", igggameauthkey);
		    	   }
		    	   else
		    	   {
		    		   CloseNotification();
		    		   DebugLog("GooglePlayLoginSucceeded！");
		    		   SendMessageToUnity("GooglePlayLoginSucceeded", igggameauthkey);
		    	   }
		       }
	   		});
    }
    
    /**
     * Runs the command on the activity's UI thread. An exception is sent to Unity under methodName
     * when that is non-null, and is always passed to DebugLog.
     */
    protected void runSafelyOnUiThread( final Runnable command, final String methodName )
    {
        getActivity().runOnUiThread( new Runnable()
        {
            public void run()
            {
                try
                {
                    command.run();
                }
                catch( Exception e )
                {
                    if( methodName != null )
						PushNotification.instance().SendMessageToUnity( methodName, e.getMessage() );
					PushNotification.instance().DebugLog( "Prime31Exception running command on UI thread: " + e.getMessage() );
                }
            }
        });
    }
    
    /**
     * Only request code 1001 with RESULT_OK repeats a login, using LoginType to pick the plain or
     * binding path. If a callback has already reset the mode to "0", nothing is repeated.
     */
    public static void onActivityResult( int requestCode, int resultCode, Intent data )
    {
    	if( requestCode == 1001 && resultCode == Activity.RESULT_OK)
    	{
    		instance().DebugLog("performSpecificLogin again .......");     		
    		if(instance().LoginType == "1")
    		{
    			instance().GoogleAccountLogin(instance().emailSelected);
    	       
    		}
    		else if(instance().LoginType == "2")
    		{
    			instance().GoogleAccountBindingLogin(instance().emailSelected);
    		}
    	}
    }

    /**
     * Every result goes to the MessageId game object, with pFunctionName as the Unity method name.
     */
    private void SendMessageToUnity(String pFunctionName,String pContext)
    {
    	UnitySendMessage(MessageId,pFunctionName,pContext);
    }        
    
    /**
     * Lazily creates the shared instance on first call; static lifecycle hooks and
     * onActivityResult also go through here.
     */
    public static PushNotification instance()
    {
    	if (_instance == null)
    	{
    		_instance = new PushNotification();
    	}
    	return _instance;
    }
    
    /**
     * Only when logging is on: appends a source suffix and sends the text to Unity's "SopDebugLog"
     * object rather than to the Android log.
     */
    public void DebugLog(String pString)
    {
    	if(_isAppPrintLog)
    	{
    		String pHeadMsg = " [from pushnotification log]";
        	pString = pString + pHeadMsg;        
        	UnitySendMessage("SopDebugLog","GetMessage",pString);
    	}
    }
        
    /**
     * Delegates to the push singleton's registration id.
     */
    public String GetRegisterId()
    {
    	return IGGGCMPushNotification.sharedInstance().GetRegisterID();
    }
    
    /**
     * Logs an error when Unity's activity is null.
     */
    protected Activity getActivity()
	{
    	return getActivity( false );
	}
    
    /**
     * The Unity static field takes priority over _activity. _activity is used only when that field
     * was never resolved or reading it threw. A null currentActivity is returned as null with no
     * fallback, and it is logged unless dontLogError is true.
     */
    protected Activity getActivity(boolean dontLogError)
    {
        Activity activity = null;
        if(_unityPlayerActivityField != null) {
            try
            {
                // currentActivity is static, so the argument passed to Field.get is ignored.
                activity = (Activity)_unityPlayerActivityField.get( _unityPlayerClass );
                if(activity == null && !dontLogError)
                    Log.e("error", "Something has gone terribly wrong. The Unity Activity does not exist. This could be due to a low memory situation");
                return activity;
            }
            catch(Exception e)
            {
                Log.i("error", "error getting currentActivity: " + e.getMessage());
            }
        }
        return _activity;
    }

    /**
     * A null message is sent as an empty string. The call is skipped if the method was never
     * resolved, and it is invoked with a null receiver because UnitySendMessage is static. Each
     * failure is written to the Android log under the tag "error".
     */
    protected void UnitySendMessage(String gameObjectName, String methodName, String message)
    {
        if(message == null)
            message = "";
        if(_unitySendMessageMethod != null) {
            try
            {
                _unitySendMessageMethod.invoke(null, new Object[] {
                    gameObjectName, methodName, message
                });
            }
            catch(IllegalArgumentException e)
            {
                Log.i("error", "could not find UnitySendMessage method: " + e.getMessage());
            }
            catch(IllegalAccessException e)
            {
                Log.i("error", "could not find UnitySendMessage method: " + e.getMessage());
            }
            catch(InvocationTargetException e)
            {
                Log.i("error", "could not find UnitySendMessage method: " + e.getMessage());
            }
        }
    }

    /**
     * True exactly when getActivity returns non-null, which includes the _activity fallback.
     */
    protected boolean isActivityAlive()
    {
        boolean isAlive = false;
        try
        {
            Activity activity = getActivity(false);
            if(activity != null)
                isAlive = true;
        }
        catch(Exception e)
        {
            DebugLog("Activity is null so we are not running currently");
        }
        return isAlive;
    }
    
    /**
     * Lifecycle hooks: start and resume set the foreground flag to true; stop and pause set it to
     * false.
     */
    public static void onStart()
    {
        _isAppInForeground = true;        
    }
        
    public static void onResume()
    {
        _isAppInForeground = true;
    }    
    
    public static void onStop()
    {
        _isAppInForeground = false;
    }
    
    public static void onPause()
    {
        _isAppInForeground = false;
    }

    /**
     * Creates the shared instance if needed, then keeps the intent on it.
     */
    public static void onNewIntent(Intent intent)
    {
        Log.i("error", "got new intent: " + intent);
        PushNotification.instance()._lastIntent = intent;
    }
    
    /**
     * Opens private preferences named after the class's simple name, once; later calls reuse the
     * cached object.
     */
    private SharedPreferences prefsInstance()
    {
		if( _prefs == null )
			_prefs = getActivity().getSharedPreferences( PushNotification.class.getSimpleName(), Context.MODE_PRIVATE );
		return _prefs;
	}
    
    /**
     * This method and the two below delegate to the current push object's initialize, uninitialize
     * and onDestroy.
     */
    public void OpenNotification()
    {
    	DebugLog("OpenNotification11s");
    	IGGPushNotification.getCurrent().initialize();  	
    }
    
    public void CloseNotification()
    {
    	DebugLog("CloseNotification");    
    	IGGPushNotification.getCurrent().uninitialize();    	
    }
    
    public void onNotificationDestroy()
    {
    	IGGPushNotification.getCurrent().onDestroy();
    }
    
    /**
     * Uses the SDK context set in the constructor rather than the activity. Returns the names of
     * all "com.google" accounts in the account manager's order, or an empty array when there are
     * none.
     */
    public String[] getLocalRegisteredEmails()
    {
        Account[] accounts = AccountManager.get(IGGSDK.sharedInstance().getContext()).getAccountsByType("com.google");
        String[] emails = new String[accounts.length];
        for (int i = 0; i < emails.length; i++)
            emails[i] = accounts[i].name;

        return emails;
    }
    
    
    public void InitIggid(String StrIggId,String mGameId,String mGameName,String strSessionKey, boolean bIsPrintLog)
    {
        
        // Logging is enabled first so the DebugLog at the end of this method can reach Unity.
        _isAppPrintLog = bIsPrintLog;
        
        IGGSDK iggsdk = IGGSDK.sharedInstance();
        iggsdk.setIggId(StrIggId);
        iggsdk.setGameId(mGameId);
        iggsdk.setGameName(mGameName);
        iggsdk.setSecretKey(strSessionKey);
        iggsdk.setPaymentKey("YOUR_PLAY_BILLING_PUBLIC_KEY");
        iggsdk.setGCMSenderId("YOUR_GCM_SENDER_ID");
        
        DebugLog("Init pushnotification successful!" + mGameName);
    }
    
    /**
     * add short cut in the desktop 
     * @param strCutName 
     * @param forceUpdate
     */
    public void addShortcut(String strCutName,boolean forceUpdate){
        // With forceUpdate, any existing shortcut is removed first and failures are ignored. The
        // install broadcast sets duplicate to false and uses the app_icon drawable.
        DebugLog("it will create shortcut!" + forceUpdate);
        if(forceUpdate){
            try {
            	 delShortcut();
                    } 
            catch (Exception e) {
            
        }
        }
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        
        // name
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,strCutName);
        // duplicate operation
        shortcut.putExtra("duplicate",false);
        //set the image of shortcut
        Intent.ShortcutIconResource iconRes=Intent.ShortcutIconResource.fromContext(
            getActivity().getApplicationContext(),
            R.drawable.app_icon);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,iconRes);
        
        // The launch intent targets the current activity's own class with the launcher category,
        // so the shortcut reopens that activity.
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN); 
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
        shortcutIntent.setClass(getActivity(),getActivity().getClass());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        getActivity().sendBroadcast(shortcut);
}
    
    /** removes the desktop shortcut named after the game */

    public  void delShortcut(){
    	// The name comes from the SDK's game name, so a launcher removes the shortcut only if it
    	// was installed under that same name.
    	Context con = getActivity().getApplicationContext();
    	String strCutName = IGGSDK.sharedInstance().getGameName();          
        Intent shortcut =new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, strCutName);
        Intent intent1 = new Intent(con, getActivity().getClass());
        intent1.setAction(Intent.ACTION_MAIN);
        intent1.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,intent1);  
        con.sendBroadcast(shortcut); 

}
    
  /**
   * Finds the launcher's settings provider through its read permission and queries its favorites
   * for a title equal to app_name. A missing authority returns false; any exception defers to
   * hasShortcut.
   */
  public static boolean hasShortCut(Context mContext){  
  	
      boolean flag = false;
       try  
      {  
          String authority = getAuthorityFromPermission(mContext, "com.android.launcher.permission.READ_SETTINGS");  
          if (authority == null)  
          {  
              return flag;  
          }  
          Uri CONTENT_URI;  
          if (getSystemVersion() < Build.VERSION_CODES.FROYO)  
          {  
              CONTENT_URI = Uri.parse("content://" + authority + "/favorites?notify=true");  
          }  
          else  
          {  
              CONTENT_URI = Uri.parse("content://" + authority + "/favorites?notify=true");  
          }  
          ContentResolver mContentResolver = mContext.getContentResolver();  
          Cursor cursor = mContentResolver.query(CONTENT_URI, null, "title=?",  
                  new String[]  
                  { mContext.getResources().getString(R.string.app_name) }, null);  
          if (cursor != null && cursor.getCount() > 0)  
          {  
              flag = true;  
          }  
          if (cursor != null)  
              cursor.close();  
      }  
      catch (Exception e)  
      {   	
      	flag=hasShortcut(mContext);
      }  
        return flag;  
     }  
  
  /**
   * Scans every installed package's providers and returns the authority of the first one whose
   * read permission equals permission. Returns null when permission is null or nothing matches.
   */
  public static String getAuthorityFromPermission(Context context, String permission)  
  {  
      if (permission == null)  
      {  
          return null;  
      }  
      List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);  
      if (null != packInfos)  
      {  
          for (PackageInfo pInfo : packInfos)  
          {  
              ProviderInfo[] providers = pInfo.providers;  
              if (null != providers)  
              {  
                  for (ProviderInfo provider : providers)  
                  {  
                      if (null != provider.readPermission)  
                      {  
                          if (provider.readPermission.equals(permission))  
                          {  
                              return provider.authority;  
                          }  
                      }  
                  }  
              }  
          }  
      }  
      return null;  
  }  
  
    /**
     * Uses fixed authorities: the launcher provider below FROYO and launcher2 from FROYO on.
     * Unlike the caller, any failure here counts as a shortcut present and returns true.
     */
    private static boolean hasShortcut (Context context) {  
  	  
  boolean isInstallShortcut = false;  
  Uri CONTENT_URI;  
  if (getSystemVersion() < Build.VERSION_CODES.FROYO)  
  {  
      CONTENT_URI = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");  
  }  
  else  
  {  
      CONTENT_URI = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");  
  }  
  try  
  {  
      final ContentResolver cr = context.getContentResolver();  
      Cursor c = cr.query(CONTENT_URI, new String[]  
      { "title", "iconResource" }, "title=?",  
      new String[]  
      {  context.getString(R.string.app_name).trim() }, null);  
      if (c != null && c.getCount() > 0)  
      {  
          isInstallShortcut = true;  
      }  
      if (c != null)  
          c.close();  
  }  
  catch (Exception e)  
  {  
      isInstallShortcut = true;  
  }  
  return isInstallShortcut;  
}  

  /**
   * Returns the API level of the running platform.
   */
  public static int getSystemVersion() {  
      return Build.VERSION.SDK_INT;  
  }  

  /**
   * Returns the device model string reported by the build properties.
   */
  public String getDeviceName() {
      return Build.MODEL;
  }
}
