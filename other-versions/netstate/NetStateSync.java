/*
 * Keeps the device's current network kind, a cellular generation label and the DNS server list in
 * a process-wide singleton updated from system callbacks. On API 23 and up a NetworkCallback
 * tracks available cellular and Wi-Fi networks; below that a connectivity broadcast triggers a
 * fresh read of the active network. Every update goes through setNetState, which stores an
 * immutable NetInfo atomically, prefers Wi-Fi over other live networks, and posts to LiveData only
 * when the transport code changes. The singleton is built on first access, which registers the
 * listeners, so GameCoreInitializer.getApp must already return a Context by then.
 */
package com.transsion.gamecore.netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.transsion.gamecore.GameCoreInitializer;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public class NetStateSync
{

    private static final boolean DEBUG = false;
    private static final String TAG = NetStateSync.class.getSimpleName();
    private static final String LOST = "Lost";

    private NetStateSync() {
        // Field initializers have already run; observers start from LOST, matching atomicNetInfo's
        // initial value, until a read or callback reports a network.
        netStateLiveData.postValue(NetState.LOST);
        sync();
    }

    private static NetStateSync get() {
        return Singleton.INSTANCE;
    }
    
    /**
     * Holder class: the JVM builds INSTANCE once, on the first call to get, under
     * class-initialization locking.
     */
    private static class Singleton {
        private static final NetStateSync INSTANCE = new NetStateSync();
    }

    /**
     * Only forces creation so listening starts early; every other public method would also create
     * it.
     */
    public static void init() {
        get();
    }
    public static LiveData<Integer> getNetStateLiveData()
    {
        return get().netStateLiveData;
    }
    
    /**
     * 获取当前网络状态,
     * @return 如果出现錯誤戓没有網絡会返回{@link NetState#LOST}，
     * 网络有效的话，具体看{@link NetState#TRANSPORT_CELLULAR}、{@link NetState#TRANSPORT_WIFI}和{@link NetState#TRANSPORT_OTHERS}
     * @see #getNetGeneralName() 更清晰的网络描述，更显示调试目的
     */
    public static int getNetState()
    {
        // Lock-free read of the latest snapshot; before any network is seen this is LOST.
        return get().atomicNetInfo.get().transport;
    }

    /**
     * 返回网络类型描述
     * @return Lost Wifi 2G 3G 4G Others Unknown
     */
    public static String getNetGeneralName()
    {
        return get().atomicNetInfo.get().generalName;
    }

    /**
     * 返回本机所持有的dns服务器IP
     * 只在LinkProperties变更时更新，如果网络没有刷新，不保证IP列表的时效性
     */
    public static List<String> getDnsServerIps() {
        NetStateSync netStateSync = get();
        // Copies under the same lock onLinkPropertiesChanged holds while rewriting, so callers
        // never see a half-filled list and may change the copy freely.
        synchronized (netStateSync.dnsServerIps) {
            return new ArrayList<>(netStateSync.dnsServerIps);
        }
    }
    
    private final MutableLiveData<Integer> netStateLiveData = new MutableLiveData<>();
    /**
     * Current snapshot; NetInfo is immutable, so readers need only the reference.
     */
    private final AtomicReference<NetInfo> atomicNetInfo = new AtomicReference<>(new NetInfo(NetState.LOST, 0 , LOST));

    /**
     * 存储便于其它所需，但是外部只可访问只读的getDnsServerIps
     */
    private final List<String> dnsServerIps = new ArrayList<>();

    private void sync() {
        Context context = GameCoreInitializer.getApp();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Adding both transports makes the request match a network that has either one.
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build();
            connectivityManager.registerNetworkCallback(request, new NetWorkCallback());
        } else {
            // Below API 23 the state is read once now, since nothing else sets it before the first
            // broadcast.
            refreshNetStateBelow23(context);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Each CONNECTIVITY_ACTION broadcast re-reads the active network from scratch; the
            // intent's extras are not used.
            context.registerReceiver(new NetworkReceiver(), intentFilter);
        }
    }


    private void refreshNetStateBelow23(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Below API 23 toNetInfo ignores the null network and capabilities and reads the active
        // network.
        final NetInfo netInfo = toNetInfo(connectivityManager, null, null);
        setNetState(netInfo);
    }


    private static class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            NetStateSync.get().refreshNetStateBelow23(context);
        }

    }
    

    
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private class NetWorkCallback extends ConnectivityManager.NetworkCallback {

        /**
         * Networks reported available and not yet lost or losing, in arrival order; index 0
         * describes the state after a loss.
         */
        private final ArrayList<Network> netWorks = new ArrayList<>();
        private final ConnectivityManager connectivityManager;
        
        public NetWorkCallback() {
            connectivityManager = (ConnectivityManager) GameCoreInitializer.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        @Override
        public void onAvailable(Network network) {
            // Repeated onAvailable calls for a tracked network are ignored.
            if (!netWorks.contains(network)) {
                int oldSize = netWorks.size();
                netWorks.add(network);
                // Only the first network sets the state at once; later ones just join the list and
                // reach setNetState only through onCapabilitiesChanged.
                if (oldSize <= 0) {
                    NetInfo netInfo = toNetInfo(connectivityManager,network, null);
                    setNetState(netInfo);
                }
            }
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            // A network about to be lost is dropped right away, as if already lost.
            lost("onLosing", network, maxMsToLive);
        }

        private void lost(String methodName, Network network, Integer maxMsToLive) {
            // Untracked networks are ignored, so an onLost that follows onLosing does nothing.
            boolean remove = netWorks.remove(network);
            if (!remove) {
                return;
            }
            // With nothing tracked, the null network yields LOST.
            if (netWorks.isEmpty()) {
                NetInfo netInfo = toNetInfo(connectivityManager, null, null);
                setNetState(netInfo);
            } else {
                NetInfo netInfo = toNetInfo(connectivityManager, netWorks.get(0), null);
                // With the last Wi-Fi gone, its state is lost first: setNetState's Wi-Fi rule
                // would keep it.
                boolean wifiLeft = false;
                for (Network left : netWorks) {
                    // Each remaining network's capabilities are queried again; one whose
                    // capabilities are unavailable counts as LOST, not Wi-Fi.
                    wifiLeft |= toNetInfo(connectivityManager, left, null).transport == NetState.TRANSPORT_WIFI;
                }
                // Example: Wi-Fi and cellular tracked, Wi-Fi lost; cellular is left and the
                // current state is Wi-Fi, so LOST is set first and cellular is then accepted.
                if (!wifiLeft && atomicNetInfo.get().transport == NetState.TRANSPORT_WIFI) {
                    setNetState(toNetInfo(connectivityManager, null, null));
                }
                // LiveData may get LOST and then the new transport in quick succession; postValue
                // hands observers only the latest pending value.
                setNetState(netInfo);
            }

        }

        @Override
        public void onLost(Network network) {
            lost("onLost", network, null);
        }

        @Override
        public void onUnavailable() {
            // Treated as no network at all, so the state becomes LOST.
            NetInfo netInfo = toNetInfo(connectivityManager, null, null);
            setNetState(netInfo);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            // Uses the capabilities passed in instead of querying, for whichever tracked network
            // changed, not only the first.
            NetInfo netInfo = toNetInfo(connectivityManager,network, networkCapabilities);
            setNetState(netInfo);
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            // The list is replaced by the servers of whichever network changed last, so with two
            // networks it reflects only the latest update.
            List<InetAddress> dnsServers = linkProperties.getDnsServers();
            synchronized (dnsServerIps) {
                dnsServerIps.clear();
                for (InetAddress serverAddress : dnsServers) {
                    String dnsIp = serverAddress.getHostAddress();
                    serverAddress.getHostName();
                    dnsServerIps.add(dnsIp);
                }
            }
        }
    }

    
    private void setNetState(NetInfo netInfo) {
        NetInfo oldNetInfo = atomicNetInfo.get();
        // Equal snapshots are skipped, so repeated callbacks with the same transport, subtype and
        // label change nothing.
        if (Objects.equals(oldNetInfo,netInfo)) {
            return;
        }
        // Example: while on Wi-Fi, a cellular capabilities change is dropped; only LOST or another
        // Wi-Fi snapshot replaces Wi-Fi.
        if (oldNetInfo != null &&
                oldNetInfo.transport == NetState.TRANSPORT_WIFI &&
                netInfo.transport != NetState.LOST &&
                netInfo.transport != NetState.TRANSPORT_WIFI
        ) {
            // 当前为wifi时，忽略切换到其它有效网络
            return;
        }
        atomicNetInfo.set(netInfo);
        // A change of subtype or label alone updates the snapshot without notifying LiveData
        // observers.
        if (oldNetInfo == null || oldNetInfo.transport != netInfo.transport) {
            netStateLiveData.postValue(netInfo.transport);
        }
    }

    /**
     * Maps one network to a NetInfo; a null network or unavailable capabilities give LOST.
     */
    private static NetInfo toNetInfo(ConnectivityManager connectivityManager, Network network, NetworkCapabilities networkCapabilities) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int transport;
            int subType = 0;
            String subTypeName = null;
            if (network == null) {
                transport = NetState.LOST;
            } else {
                if (networkCapabilities == null) {
                    networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                }
                if (networkCapabilities == null) {
                    transport = NetState.LOST;
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    transport = NetState.TRANSPORT_WIFI;
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    transport = NetState.TRANSPORT_CELLULAR;
                    // The subtype comes from the deprecated NetworkInfo; if that is null, subType
                    // stays 0 and the name null, which generalName labels "Unknown".
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                    if (networkInfo != null) {
                        subType = networkInfo.getSubtype();
                        subTypeName = networkInfo.getSubtypeName();
                    }
                } else {
                    transport = NetState.TRANSPORT_OTHERS;
                }
            }

            return new NetInfo(transport, subType, generalName(transport, subType, subTypeName));
        }
        
        // Below API 23 both network arguments are ignored and the active network is read instead.
        return toNetInfoBelow23(connectivityManager);
    }

    /**
     * Only cellular reaches the switch, where the subtype picks "2G", "3G" or "4G", e.g. subtype
     * 13 gives "4G".
     */
    private static String generalName(int transport, int subType, String subTypeName) {
        if (transport == NetState.LOST) {
            return "Lost";
        }
        if (transport == NetState.TRANSPORT_WIFI) {
            return "Wifi";
        }
        if (transport != NetState.TRANSPORT_CELLULAR) {
            return "Others";
        }
        String generalName = null;
        switch (subType) {
            case 1:  //NETWORK_TYPE_GPRS
            case 2:
            case 4:
            case 7:
            case 11: //NETWORK_TYPE_IDEN
            case 16: //NETWORK_TYPE_GSM
                generalName = "2G";
                break;

            case 3:
            case 5:  //NETWORK_TYPE_EVDO_0
            case 6:  //NETWORK_TYPE_EVDO_A
            case 8:
            case 9:
            case 10: //NETWORK_TYPE_HSPA
            case 12: //NETWORK_TYPE_EVDO_B
            case 14: //NETWORK_TYPE_EHRPD
            case 15: //NETWORK_TYPE_HSPAP
            case 17://NETWORK_TYPE_TD_SCDMA
                generalName = "3G";
                break;

            case 13:
                generalName = "4G";
                break;

            default:
                break;

        }
        // Fallback for subtypes the switch does not list: a subtype name of "WCDMA" or "CDMA2000",
        // in any case, gives "3G"; anything else ends as "Unknown".
        if (generalName == null && ("WCDMA".equalsIgnoreCase(subTypeName)||"CDMA2000".equalsIgnoreCase(subTypeName))) {
            generalName = "3G";
        }
        if (generalName == null) {
            generalName = "Unknown";
        }
        return generalName;
    }

    @SuppressWarnings("deprecation")
    private static NetInfo    toNetInfoBelow23(ConnectivityManager connectivityManager) {
        int transport;
        int subType = 0;
        String subTypeName = null;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not available, gives LOST with subtype 0.
        if (networkInfo == null || !networkInfo.isAvailable()) {
            transport = NetState.LOST;
        } else {
            int type = networkInfo.getType();
            // Subtype and its name are kept for every type, but generalName uses them only for
            // cellular; they still take part in NetInfo equality.
            subType = networkInfo.getSubtype();
            subTypeName = networkInfo.getSubtypeName();
            // Any type other than mobile or Wi-Fi maps to TRANSPORT_OTHERS.
            if (type == ConnectivityManager.TYPE_MOBILE) {
                transport = NetState.TRANSPORT_CELLULAR;
            } else if (type == ConnectivityManager.TYPE_WIFI) {
                transport = NetState.TRANSPORT_WIFI;
            } else {
                transport = NetState.TRANSPORT_OTHERS;
            }
        }
        return new NetInfo(transport, subType, generalName(transport, subType, subTypeName));
    }

    
    /**
     * Immutable snapshot; equals and hashCode cover all three fields, so setNetState can tell a
     * real change from a repeat.
     */
    private static class NetInfo {
        private final int transport;
        private final int subType;
        private final String generalName;

        private NetInfo(int transport, int subType, String generalName) {
            this.transport = transport;
            this.subType = subType;
            this.generalName = generalName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            NetInfo netInfo = (NetInfo) o;
            if (transport != netInfo.transport) {
                return false;
            }
            if (subType != netInfo.subType) {
                return false;
            }
            return Objects.equals(generalName, netInfo.generalName);
        }
        
        @Override
        public int hashCode() {
            int result = transport;
            result = 31 * result + subType;
            result = 31 * result + (generalName != null ? generalName.hashCode() : 0);
            return result;
        }

        @NonNull
        @Override
        public String toString() {
            return "NetInfo{" +
                    "transport=" + transport +
                    ", subType=" + subType +
                    ", generalName='" + generalName + '\'' +
                    '}';
        }
    }
}
