/*
 * Integer codes for network state (lost, cellular, Wi-Fi, others) with a name lookup for logs.
 */
package com.transsion.gamecore.netstate;

import android.net.NetworkCapabilities;
import android.os.Build;

public class NetState
{
    public static final int LOST = -1;
    /**
     * From API 21 these use the platform values 0 and 1, the same as the fallbacks, so codes match
     * on every API level.
     */
    public static final int TRANSPORT_CELLULAR = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? NetworkCapabilities.TRANSPORT_CELLULAR : 0;
    public static final int TRANSPORT_WIFI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? NetworkCapabilities.TRANSPORT_WIFI : 1;
    public static final int TRANSPORT_OTHERS = 7;
    
    public static String getStateString(int state)
    {
        if (state == LOST)
            return "LOST";
        else if (state == TRANSPORT_CELLULAR)
            return "TRANSPORT_CELLULAR";
        else if (state == TRANSPORT_WIFI)
            return "TRANSPORT_WIFI";
        // TRANSPORT_OTHERS lands here as "UNKNOWN_7".
        return "UNKNOWN_" + state;
    }
    
}
