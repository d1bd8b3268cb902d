// Stand-in for the Unity engine's UnityPlayer, which is not rebuilt here. It holds only what the
// plug-in reaches by reflection: the game's activity, and UnitySendMessage, which logs each message
// under the tag "Unity" so that a run shows what the game would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObjectName, String methodName, String message)
    {
        Log.i("Unity", gameObjectName + "." + methodName + ": " + message);
    }
}
