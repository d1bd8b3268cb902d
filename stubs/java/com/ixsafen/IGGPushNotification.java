// Stand-in for the game SDK's push notification type; its push server can't be had here.
package com.ixsafen;

public abstract class IGGPushNotification
{
    public static IGGPushNotification getCurrent()
    {
        return IGGGCMPushNotification.sharedInstance();
    }

    public abstract void initialize();

    public abstract void uninitialize();

    public abstract void onDestroy();
}
