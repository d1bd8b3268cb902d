// Stand-in for the game SDK's GCM push registration; its push server can't be had here. The
// registration id is made from the GCM sender id set in IGGSDK and a random part.
package com.ixsafen;

import java.util.UUID;

public class IGGGCMPushNotification extends IGGPushNotification
{
    private static IGGGCMPushNotification _sharedInstance;
    private String _registerId = "";

    public static synchronized IGGGCMPushNotification sharedInstance()
    {
        if (_sharedInstance == null)
            _sharedInstance = new IGGGCMPushNotification();
        return _sharedInstance;
    }

    @Override
    public void initialize()
    {
        if (_registerId.isEmpty())
            _registerId = IGGSDK.sharedInstance().getGCMSenderId() + ":" + UUID.randomUUID();
    }

    @Override
    public void uninitialize()
    {
        _registerId = "";
    }

    @Override
    public void onDestroy()
    {
        uninitialize();
        _sharedInstance = null;
    }

    public String GetRegisterID()
    {
        return _registerId;
    }
}
