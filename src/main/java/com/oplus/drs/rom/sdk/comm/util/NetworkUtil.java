package com.oplus.drs.rom.sdk.comm.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.oplus.drs.rom.sdk.comm.AppCxt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>
 * The NetworkUtil API provides methods to check the device network status.
 * <i>usually put methods that depend on network related package classes in this utility</i>
 */
public final class NetworkUtil {


    private static final String TAG = "DRS_SDK_COMMON_NetworkUtil";
    private static final String NAME_MOBILE = "MOBILE";
    private static final String NAME_WIFI = "WIFI";
    /**
     * Set outside the mobile subtype range 0 to 20, so a Wi-Fi connection can go through the same
     * switch as mobile subtypes without clashing with any of them.
     */
    private static final int NETWORK_TYPE_WIFI = -101;
    private static final int NETWORK_CLASS_WIFI = -101;
    private static final int NETWORK_CLASS_2_G = 1;
    private static final int NETWORK_CLASS_3_G = 2;
    private static final int NETWORK_CLASS_4_G = 3;
    private static final int NETWORK_CLASS_5_G = 4;
    /**
     * Shared by every unknown path: a non-Wi-Fi, non-mobile connection, and any subtype not listed
     * below.
     */
    private static final int NETWORK_CLASS_UNKNOWN = 0;
    private static final int NETWORK_TYPE_UNKNOWN = 0;
    private static final int NETWORK_TYPE_GPRS = 1;
    private static final int NETWORK_TYPE_EDGE = 2;
    private static final int NETWORK_TYPE_UMTS = 3;
    private static final int NETWORK_TYPE_CDMA = 4;
    private static final int NETWORK_TYPE_EVDO_0 = 5;
    private static final int NETWORK_TYPE_EVDO_A = 6;
    private static final int NETWORK_TYPE_1XRTT = 7;
    private static final int NETWORK_TYPE_HSDPA = 8;
    private static final int NETWORK_TYPE_HSUPA = 9;
    private static final int NETWORK_TYPE_HSPA = 10;
    private static final int NETWORK_TYPE_IDEN = 11;
    private static final int NETWORK_TYPE_EVDO_B = 12;
    private static final int NETWORK_TYPE_LTE = 13;
    private static final int NETWORK_TYPE_EHRPD = 14;
    private static final int NETWORK_TYPE_HSPAP = 15;
    private static final int NETWORK_TYPE_GSM = 16;
    private static final int NETWORK_TYPE_TD_SCDMA = 17;
    private static final int NETWORK_TYPE_NR = 20;

    /**
     * Cached result of getActiveNetworkInfo. It is refreshed only when it is still null on a read,
     * or when a registered callback or receiver fires (a lost network clears it), so without a
     * listener it keeps the first non-null value it got.
     */
    private static NetworkInfo netWorkInfo = null;
    private static NetworkStateReceiver netWorkStateReceiver = null;
    private static NetworkCallbackImpl networkCallbackImpl = null;


    /**
     * Values are bit flags (1, 2) with 0 meaning no network.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NetworkType {

        int NETWORK_TYPE_MOBILE = 1;
        int NETWORK_TYPE_WIFI = 1 << 1;
        int NETWORK_TYPE_NONE = 0;
    }

    /**
     * In order to prevent the class from being instantiated.
     */
    private NetworkUtil() {
        // Also stops creation through reflection, not only through plain calls.
        throw new AssertionError("No NetworkUtil instances.");
    }


    /**
     * Gets network info, in order to avoid multiple calls to
     * <code>{@link ConnectivityManager#getActiveNetworkInfo()}</code> get the value every time.
     *
     * @param context A context from caller.
     * @return A NetworkInfo instance.
     */
    private static NetworkInfo getNetWorkInfo(Context context) {
        // A null active network is not cached, so each call tries again until one is returned.
        if (netWorkInfo == null) {
            updateNetWorkInfo(context);
        }
        return netWorkInfo;
    }

    /**
     * Maps a subtype or the Wi-Fi marker to a generation class. For example, subtype 13 (LTE)
     * gives class 3, which getNetworkType turns into "4G".
     */
    private static int getNetworkClassByType(int which) {
        switch (which) {
            case NETWORK_TYPE_WIFI:
                return NETWORK_CLASS_WIFI;
            case NETWORK_TYPE_GPRS:
            case NETWORK_TYPE_EDGE:
            case NETWORK_TYPE_CDMA:
            case NETWORK_TYPE_1XRTT:
            case NETWORK_TYPE_IDEN:
            case NETWORK_TYPE_GSM:
                return NETWORK_CLASS_2_G;
            case NETWORK_TYPE_UMTS:
            case NETWORK_TYPE_EVDO_0:
            case NETWORK_TYPE_EVDO_A:
            case NETWORK_TYPE_HSDPA:
            case NETWORK_TYPE_HSUPA:
            case NETWORK_TYPE_HSPA:
            case NETWORK_TYPE_EVDO_B:
            case NETWORK_TYPE_EHRPD:
            case NETWORK_TYPE_HSPAP:
            case NETWORK_TYPE_TD_SCDMA:
                return NETWORK_CLASS_3_G;
            case NETWORK_TYPE_LTE:
                return NETWORK_CLASS_4_G;
            case NETWORK_TYPE_NR:
                return NETWORK_CLASS_5_G;
            default:
                return NETWORK_CLASS_UNKNOWN;
        }
    }

    /**
     * Returns a String value of the current network type.
     *
     * @param context The context.
     * @return Network type.
     */
    public static String getNetworkType(final Context context) {
        // Stays "UNKNOWN" when there is no network info, or when the class matches none of the
        // cases below.
        String type = "UNKNOWN";
        NetworkInfo netInfo = getNetWorkInfo(context);
        // Counts as usable when it is available or connected, the same rule isNetworkConnected
        // uses.
        if (netInfo != null && (netInfo.isAvailable() || netInfo.isConnected())) {
            int genType;
            int netType = netInfo.getType();
            if (netType == ConnectivityManager.TYPE_WIFI) {
                genType = NETWORK_TYPE_WIFI;
            } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                // For mobile, the subtype decides the generation, not the connection type.
                genType = netInfo.getSubtype();
            } else {
                genType = NETWORK_TYPE_UNKNOWN;
            }
            int typeClass = getNetworkClassByType(genType);
            switch (typeClass) {
                case NETWORK_CLASS_WIFI:
                    type = "WIFI";
                    break;
                case NETWORK_CLASS_2_G:
                    type = "2G";
                    break;
                case NETWORK_CLASS_3_G:
                    type = "3G";
                    break;
                case NETWORK_CLASS_4_G:
                    type = "4G";
                    break;
                case NETWORK_CLASS_5_G:
                    type = "5G";
                    break;
                default:
                    break;
            }
        }
        return type;
    }


    /**
     * Returns a value checking whether the network is connected.
     *
     * @param context A context from caller.
     * @return {@code true} means network is connected, others means not.
     */
    @SuppressLint("MissingPermission")
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo netInfo = getNetWorkInfo(context);
        return (netInfo != null && (netInfo.isAvailable() || netInfo.isConnected()));
    }


    /**
     * Returns a value checking whether the network is wifi.
     *
     * @param context A context from caller.
     * @return {@code true} means network is wifi, others means not.
     */
    public static boolean isWifiNetwork(Context context) {
        int netType = 0;
        NetworkInfo netInfo = getNetWorkInfo(context);
        if (netInfo != null) {
            // Matches on the type name, ignoring case, not on the numeric type used by
            // getNetworkType.
            String netTypeName = netInfo.getTypeName();
            if (NAME_WIFI.equalsIgnoreCase(netTypeName)) {
                netType = NetworkType.NETWORK_TYPE_WIFI;
            } else if (NAME_MOBILE.equalsIgnoreCase(netTypeName)) {
                netType = NetworkType.NETWORK_TYPE_MOBILE;
            }
        }

        return netType == NetworkType.NETWORK_TYPE_WIFI;
    }


    private static void registerByReceiver(Context context, OnNetConnectListener onNetConnectListener) {
        if (context == null || onNetConnectListener == null) {
            return;
        }
        // Only the first listener is registered. Later calls are ignored while a receiver is held.
        if (null == netWorkStateReceiver) {
            netWorkStateReceiver = new NetworkStateReceiver(onNetConnectListener);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(netWorkStateReceiver, intentFilter);
        }
    }

    /**
     * Register network listener.
     *
     * @param context            A context from caller.
     * @param onNetConnectListener Listener to notify network stats.
     */
    public static void registerNetworkListener(Context context, OnNetConnectListener onNetConnectListener) {
        if (context == null || onNetConnectListener == null) {
            return;
        }
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only one callback is held. A second listener is ignored until
            // unregisterNetworkListener clears this one.
            if (null == networkCallbackImpl) {
                // Held only once registered, so a failed registration leaves nothing to unregister.
                NetworkCallbackImpl callback = new NetworkCallbackImpl(onNetConnectListener);
                if (connectivityManager != null) {
                    connectivityManager.registerDefaultNetworkCallback(callback);
                }
                networkCallbackImpl = callback;
            }
        } catch (Exception e) {
            // Any failure while getting the service or registering the callback falls back to the
            // connectivity broadcast.
            registerByReceiver(context, onNetConnectListener);
        }
    }


    /**
     * Unregister network listener and release reference.
     *
     * @param context A context from caller.
     */
    public static void unregisterNetworkListener(Context context) {
        if (context == null) {
            return;
        }
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Releases the callback and the broadcast fallback. Setting them to null lets a later
        // register call add a new listener.
        if (null != networkCallbackImpl) {
            if (connectivityManager != null) {
                connectivityManager.unregisterNetworkCallback(networkCallbackImpl);
            }
            networkCallbackImpl = null;
        }
        if (null != netWorkStateReceiver) {
            context.unregisterReceiver(netWorkStateReceiver);
            netWorkStateReceiver = null;
        }

    }

    /**
     * Updates network information, call this method when network state changes.
     *
     * @param context A context from caller.
     */
    private static void updateNetWorkInfo(Context context) {
        // On any exception, or a null service, the previous cached value is kept.
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                netWorkInfo = connectivityManager.getActiveNetworkInfo();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Because {@link NetworkCallbackImpl} and {@link NetworkStateReceiver} responsible for this, so this method provided for external to access,
     * He or she is the true carer of network connect status listener, not the user. User is just as audience.
     */
    public interface OnNetConnectListener {
        void onNetConnectSuccess();
    }


    /**
     * 网络状态改变回调
     * Here is a case to describe the whole process.
     * A. User create a NetWorkStateReceiver, the callback{@link OnNetConnectListener} is registered to NetWorkStateReceiver.
     * B. When the user registers NetWorkStateReceiver for the first time, the first network status notification
     * onNetConnectSuccess will be received (if the network is connected).
     * C. After receiving onNetConnectSuccess for the first time, if the network state changes and the network is
     * connected again, onNetConnectSuccess will be received again.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {

        private final OnNetConnectListener mConnectListener;

        public NetworkCallbackImpl(OnNetConnectListener connectListener) {
            mConnectListener = connectListener;
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            // Refreshes the cache before notifying, so the listener reads current info. With no
            // context, the listener is still notified but reads the old cache.
            Context contextOrNull = AppCxt.getOrNull();
            if (contextOrNull != null) {
                updateNetWorkInfo(contextOrNull);
            }
            if (mConnectListener != null) {
                mConnectListener.onNetConnectSuccess();
            }
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            // The cached info is dropped, so the next read asks for the active network again.
            netWorkInfo = null;
        }
    }

    /**
     * Sub-classing of BroadcastReceiver for network connectivity state change detection
     */
    public static class NetworkStateReceiver extends BroadcastReceiver {
        private final OnNetConnectListener mConnectListener;

        public NetworkStateReceiver(OnNetConnectListener connectListener) {
            mConnectListener = connectListener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null) {
                return;
            }
            // Every connectivity broadcast refreshes the cache; the listener is notified only when
            // the network is connected.
            if (null != intent && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                updateNetWorkInfo(context);
                if (mConnectListener != null && isNetworkConnected(context)) {
                    mConnectListener.onNetConnectSuccess();
                }
            }
        }
    }

}
