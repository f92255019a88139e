/*
 * Keeps a process-wide snapshot of the current network: a transport code, a cellular subtype and a
 * coarse name such as Wifi or 4G. It publishes transport changes through LiveData. The lazy
 * singleton registers with the system once, when first touched. On M and later a NetworkCallback
 * tracks Wi-Fi and cellular networks, and before M a connectivity broadcast receiver rebuilds the
 * snapshot from the active network. Both paths build a NetInfo with buildNetInfo and pass it to
 * updateNetInfo, which drops duplicates, keeps Wi-Fi over other transports and posts only on a
 * transport change.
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
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.transsion.core.CoreUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 网络状态监测
 * 在{@link android.os.Build.VERSION_CODES#M}之前使用广播，在{@link android.os.Build.VERSION_CODES#M}及之后使用{@link ConnectivityManager.NetworkCallback}
 */
public class NetStateSync {

    /**
     * Carries only transport codes; postValue is used throughout so that system callbacks on any
     * thread can publish, and observers see the latest posted code.
     */
    private final MutableLiveData<Integer> stateLiveData;
    /**
     * The whole snapshot is swapped at once, so a reader gets transport and name from the same
     * update; the constructor seeds a LOST entry, so get() does not return null here.
     */
    private final AtomicReference<NetInfo> netInfoRef;
    /**
     * Written only by onLinkPropertiesChanged and read only through getDnsServerIps; both lock on
     * the list itself.
     */
    private final List<String> dnsServerIps;

    /**
     * The JVM builds the instance lazily and once, on first touch of any static getter or init,
     * which is also when the listeners get registered.
     */
    private static class Singleton {
        private static final NetStateSync instance = new NetStateSync();
    }

    private NetStateSync() {
        this.stateLiveData = new MutableLiveData<>();
        // Equals what buildNetInfo returns with no network (LOST, subtype 0, name Lost), so a
        // first report of no network is dropped by updateNetInfo as a duplicate.
        this.netInfoRef = new AtomicReference<>(new NetInfo(NetState.LOST, 0, "Lost"));
        this.dnsServerIps = new ArrayList<>();
        // Gives observers an initial LOST; on M and later it stays until a network callback
        // reports otherwise.
        stateLiveData.postValue(NetState.LOST);
        // Runs last because the pre-M branch calls updateNetInfo at once and needs every field
        // already set.
        registerListener();
    }

    /**
     * Only reading the holder field matters: it forces construction, so monitoring starts before
     * the first query.
     */
    public static void init() {
        NetStateSync instance = Singleton.instance;
    }

    public static LiveData<Integer> getNetStateLiveData() {
        return Singleton.instance.stateLiveData;
    }

    public static int getNetState() {
        return Singleton.instance.netInfoRef.get().transport;
    }

    public static String getNetGeneralName() {
        return Singleton.instance.netInfoRef.get().generalName;
    }

    /**
     * Returns a copy taken under the list's lock, so the caller can iterate while callbacks
     * rewrite the list; it stays empty until link properties arrive.
     */
    public static List<String> getDnsServerIps() {
        NetStateSync instance = Singleton.instance;
        synchronized (instance.dnsServerIps) {
            return new ArrayList<>(instance.dnsServerIps);
        }
    }


    private void registerListener() {
        Context context = CoreUtil.getContext();
        NetInfo netInfo;
        // On M and later no snapshot is built here; state comes only from callbacks on networks
        // matching Wi-Fi or cellular.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            ConnectivityManager.NetworkCallback networkCallback = new NetWorkCallback();
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Before M the snapshot is read once right away; the receiver then rebuilds it on each
            // connectivity broadcast.
            netInfo = buildNetInfo(connectivityManager, null, null);
            updateNetInfo(netInfo);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(new NetworkReceiver(), intentFilter);
        }
    }
    /**
     * Drops equal snapshots, then keeps Wi-Fi against other transports, then stores the snapshot
     * and posts only when the transport changes. Examples: old Wi-Fi, new cellular 4G gives
     * ignored; old Wi-Fi, new LOST gives stored with LOST posted; old cellular 3G, new cellular 4G
     * gives stored with name 4G and nothing posted.
     */
    private void updateNetInfo(NetInfo netInfo) {
        NetInfo oldNet = netInfoRef.get();
        if (Objects.equals(oldNet, netInfo)) {
            return;
        }
        //当前为WIFI时，忽略除LOST与WIFI以外的其他网络类型
        if (oldNet != null && oldNet.transport == NetState.TRANSPORT_WIFI) {
            if (netInfo.transport != NetState.LOST && netInfo.transport != NetState.TRANSPORT_WIFI) {
                return;
            }
        }
        netInfoRef.set(netInfo);
        if (oldNet == null || oldNet.transport != netInfo.transport) {
            stateLiveData.postValue(netInfo.transport);
        }
    }
    /**
     * Ignores the intent's extras and always rebuilds the singleton's snapshot from the active
     * network.
     */
    private static class NetworkReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            refreshNetInfo(Singleton.instance, context);
        }
    }
    static void refreshNetInfo(NetStateSync obj, Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetInfo netInfo = buildNetInfo(connectivityManager, null, null);
        obj.updateNetInfo(netInfo);
    }
    /**
     * Maps a transport and cellular subtype to a coarse name. Cellular with NETWORK_TYPE_LTE gives
     * 4G. An unlisted subtype whose name is WCDMA or CDMA2000, in any case, gives 3G, and with
     * neither it gives Unknown. TRANSPORT_OTHERS gives Others.
     */
    private static String resolveGeneralName(int netType, int subType, String subTypeName) {
        String generalName = null;
        if (netType == NetState.LOST) {
            return "Lost";
        } else if (netType == NetState.TRANSPORT_WIFI) {
            return "Wifi";
        } else if (netType == NetState.TRANSPORT_CELLULAR) {
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    generalName = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    generalName = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    generalName = "4G";
                    break;
            }
            if (generalName == null && ("WCDMA".equalsIgnoreCase(subTypeName) || "CDMA2000".equalsIgnoreCase(subTypeName))) {
                generalName = "3G";
            }
            if (generalName == null) {
                generalName = "Unknown";
            }
        } else {
            generalName = "Others";
        }
        return generalName;
    }
    /**
     * 根据网络能力或当前活动网络生成网络信息
     * @param connectivityManager
     * @param activeNetwork
     */
    private static NetInfo buildNetInfo(ConnectivityManager connectivityManager, Network activeNetwork, NetworkCapabilities networkCapabilities) {
        // On M and later a null network means LOST without querying the system; otherwise the
        // capabilities passed in are used, or fetched when null. Wi-Fi is tested before cellular,
        // so a network with both transports reports Wi-Fi.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int netType = NetState.LOST;
            int subType = 0;
            String subTypeName = null;
            if (activeNetwork != null) {
                if (networkCapabilities == null) {
                    networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                }
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        netType = NetState.TRANSPORT_WIFI;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        netType = NetState.TRANSPORT_CELLULAR;
                        //NetworkInfo gives the subtype
                        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(activeNetwork);
                        if (networkInfo != null) {
                            subType = networkInfo.getSubtype();
                            subTypeName = networkInfo.getSubtypeName();
                        }
                    } else {
                        // VPN(蓝牙 以太网)
                        netType = NetState.TRANSPORT_OTHERS;
                    }
                }
            }
            String generalName = resolveGeneralName(netType, subType, subTypeName);
            return new NetInfo(netType, subType, generalName);
        }
        // Before M the system's active network decides: a null or unavailable entry gives LOST
        // with subtype 0, and any type other than mobile or Wi-Fi becomes TRANSPORT_OTHERS.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        int netType;
        int subType = 0;
        String subTypeName = null;
        if (networkInfo == null || !networkInfo.isAvailable()) {
            netType = NetState.LOST;
        } else {
            netType = networkInfo.getType();
            subType = networkInfo.getSubtype();
            subTypeName = networkInfo.getSubtypeName();
            if (netType != ConnectivityManager.TYPE_MOBILE && netType != ConnectivityManager.TYPE_WIFI) {
                // 蓝牙或Vpn 返回均为TYPE_BLUETOOTH TYPE_VPN
                netType = NetState.TRANSPORT_OTHERS;
            }
        }
        String generalName = resolveGeneralName(netType, subType, subTypeName);
        return new NetInfo(netType, subType, generalName);
    }

    /**
     * Tracks matching networks in arrival order; only the first one sets the state on arrival, and
     * removals fall back to the oldest still tracked.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private class NetWorkCallback extends ConnectivityManager.NetworkCallback {

        /**
         * Kept in arrival order; element 0 is the oldest network still tracked and is the one used
         * after a removal.
         */
        private final ArrayList<Network> activeNetworks = new ArrayList<>();

        private final ConnectivityManager connectivityManager = (ConnectivityManager) CoreUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        /**
         * Ignores networks that were never tracked, which makes a duplicate onLosing followed by
         * onLost harmless. When another network remains, the state moves to the oldest remaining
         * one, unless it is on Wi-Fi and a Wi-Fi network is left.
         */
        private void onNetworkRemoved(Network network) {
            if (!activeNetworks.remove(network)) {
                return;
            }
            if (activeNetworks.isEmpty()) {
                // With no network passed, buildNetInfo yields LOST on this path, so the state
                // becomes LOST.
                NetInfo netInfo = buildNetInfo(connectivityManager, null, null);
                updateNetInfo(netInfo);
            } else {
                Network activeNetwork = activeNetworks.get(0);
                NetInfo netInfo = buildNetInfo(connectivityManager, activeNetwork, null);
                // With the last Wi-Fi gone, its state is lost first: updateNetInfo's Wi-Fi rule
                // would keep it.
                boolean wifiLeft = false;
                for (Network left : activeNetworks) {
                    wifiLeft |= buildNetInfo(connectivityManager, left, null).transport == NetState.TRANSPORT_WIFI;
                }
                // Example: Wi-Fi then cellular are tracked and the state is Wi-Fi; Wi-Fi is lost,
                // only cellular is left, wifiLeft stays false, so LOST is stored and posted, then
                // cellular passes the Wi-Fi rule and is posted too.
                if (!wifiLeft && netInfoRef.get().transport == NetState.TRANSPORT_WIFI) {
                    updateNetInfo(buildNetInfo(connectivityManager, null, null));
                }
                updateNetInfo(netInfo);
            }
        }

        @Override
        public void onAvailable(@NonNull Network network) {
            // Repeat reports of a network already tracked change nothing.
            if (activeNetworks.contains(network)) {
                return;
            }
            int prevActiveSize = activeNetworks.size();
            activeNetworks.add(network);
            // Only the first tracked network sets the state here; later ones affect it through
            // onCapabilitiesChanged or after a removal.
            if (prevActiveSize <= 0) {
                NetInfo netInfo = buildNetInfo(connectivityManager, network, null);
                updateNetInfo(netInfo);
            }
        }

        @Override
        public void onLosing(@NonNull Network network, int maxMsToLive) {
            // 即将断开的网络按移除处理
            onNetworkRemoved(network);
        }

        @Override
        public void onLost(@NonNull Network network) {
            onNetworkRemoved(network);
        }

        @Override
        public void onUnavailable() {
            // With no network passed, buildNetInfo yields LOST.
            NetInfo netInfo = buildNetInfo(connectivityManager, null, null);
            updateNetInfo(netInfo);
        }

        @Override
        public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
            // Applied for any network reported, whether tracked in activeNetworks or not, using
            // the capabilities given rather than a fresh query.
            NetInfo netInfo = buildNetInfo(connectivityManager, network, networkCapabilities);
            updateNetInfo(netInfo);
        }

        @Override
        public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties linkProperties) {
            // Replaces the list with the DNS servers of whichever network reported last, which
            // need not be the one in the snapshot; addresses are stored in text form.
            List<InetAddress> addresses = linkProperties.getDnsServers();
            synchronized (dnsServerIps) {
                dnsServerIps.clear();
                for (InetAddress address : addresses) {
                    dnsServerIps.add(address.getHostAddress());
                }
            }
        }
    }
    /**
     * Immutable snapshot whose equals and hashCode cover all three fields, so updateNetInfo treats
     * a changed subtype or name as a new state even when the transport stays the same.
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
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            NetInfo netInfo = (NetInfo) o;

            if (transport != netInfo.transport) return false;
            if (subType != netInfo.subType) return false;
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
