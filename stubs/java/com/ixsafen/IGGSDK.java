// Stand-in for the game SDK's settings, whose servers can't be had here. It keeps what the plug-in
// sets, and the id this device is registered under, made once and kept in SharedPreferences.
package com.ixsafen;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Keeps plug-in settings in one lazily made shared instance; getDeviceRegisterId needs setContext
 * called first, and reads or writes a private preferences file named after the class.
 */
public class IGGSDK
{
    private static final String PROPERTY_DEVICE_REGISTER_ID = "device_register_id";
    private static IGGSDK _sharedInstance;

    private Context _context;
    private String _iggId;
    private String _gameId;
    private String _gameName;
    private String _secretKey;
    private String _paymentKey;
    private String _gcmSenderId;

    public static synchronized IGGSDK sharedInstance()
    {
        if (_sharedInstance == null)
            _sharedInstance = new IGGSDK();
        return _sharedInstance;
    }

    public void setContext(Context context) { _context = context; }
    public Context getContext() { return _context; }
    public void setIggId(String iggId) { _iggId = iggId; }
    public void setGameId(String gameId) { _gameId = gameId; }
    public void setGameName(String gameName) { _gameName = gameName; }
    public String getGameName() { return _gameName; }
    public void setSecretKey(String secretKey) { _secretKey = secretKey; }
    public void setPaymentKey(String paymentKey) { _paymentKey = paymentKey; }
    public void setGCMSenderId(String gcmSenderId) { _gcmSenderId = gcmSenderId; }
    public String getGCMSenderId() { return _gcmSenderId; }

    public String getDeviceRegisterId()
    {
        SharedPreferences prefs = _context.getSharedPreferences(IGGSDK.class.getSimpleName(), Context.MODE_PRIVATE);
        String id = prefs.getString(PROPERTY_DEVICE_REGISTER_ID, null);
        if (id == null)
        {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(PROPERTY_DEVICE_REGISTER_ID, id).apply();
        }
        return id;
    }
}
