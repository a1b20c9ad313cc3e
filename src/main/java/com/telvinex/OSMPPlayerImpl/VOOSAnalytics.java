/*
 * Collects device statistics (app name, hardware, OS, screen, memory, network connection, battery)
 * and hands each one as a typed event to the player's reportAnalyticsData sink. Init must run
 * first: it stores the player and context, computes the shared device UUID and registers a battery
 * receiver whose fields the periodic report later reads. FirstReport sends the one-time facts.
 * start schedules a timer that resends memory, connection and power data every m_nInterval seconds
 * on a background thread. Uninit stops the timer, unregisters the receiver and, under the same
 * lock the timer task holds, clears the player, after which every Report call returns -1 without
 * sending.
 */
package com.telvinex.OSMPPlayerImpl;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.telvinex.OSMPUtils.voLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

@SuppressWarnings({"deprecation"})
public class VOOSAnalytics {

    public static final int VOAC_PID_CONFIG_FILE = 2005401600;
    public static final int VOAC_PID_SERVER_NAME = 2005401601;

    // Event kinds passed unchanged to reportAnalyticsData, each carrying an integer code; this
    // class sends AppName, Type, CPU, OS, ScreenResolution, MemoryUsage, Connection and Power.
    public enum VOAC_EVENT_SUBTYPE {
        VOAC_Player_AppName(100),
        VOAC_Device_Type(200),
        VOAC_Device_CPU(201),
        VOAC_Device_CPULoad(202),
        VOAC_Device_MemoryUsage(203),
        VOAC_Device_Threads(204),
        VOAC_Device_OS(205),
        VOAC_Device_Connection(206),
        @Deprecated VOAC_Device_Location(207),
        VOAC_Device_Power(208),
        VOAC_Device_ScreenResolution(209),

        /**
         * Sentinel code of -1; no report in this class uses it.
         */
        VOAC_INVALID_SUBTYPE(-1);

        private int value;

        VOAC_EVENT_SUBTYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    // Connection types whose integer value, not the enum itself, goes into the Connection report;
    // the outer class can call the private getValue because Java lets an enclosing class reach its
    // nested members.
    enum VOAC_NETWORK_SUBTYPE {
        VOAC_NETWORK_NONE(0),
        VOAC_NETWORK_WIFI(1),
        VOAC_NETWORK_WWAN(2),
        VOAC_NETWORK_2G(3),
        VOAC_NETWORK_3G(4),
        VOAC_NETWORK_4G(5),
        VOAC_NETWORK_5G(6),
        VOAC_NETWORK_ETHERNET(7),
        ;

        private int value;

        VOAC_NETWORK_SUBTYPE(int value) {
            this.value = value;
        }

        private int getValue() {
            return value;
        }
    }

    public enum VOAC_MESSAGE_FORMAT {
        VOAC_MSGFMT_JSON,
        VOAC_MSGFMT_BSON,
    }

    private static final String TAG = "@@@voOSAnalytics";

    // Report sink; it is null before Init and after Uninit, and Report returns -1 without sending
    // while it is null.
    private VOCommonPlayerJNI mPlayer = null;
    // Timer and task are replaced as a pair by startTimer and released by closeTimer.
    private Timer timer = null;
    private TimerTask timerTask = null;

    // Static cache shared by all instances; -1 means the sysfs scan has not run yet.
    private static long s_maxCPUFreq = -1;
    // Set as a side effect of getmem_SELF to the pid of the matched process.
    private int pid = -1;
    // Static so getUUID works without an instance; each Init overwrites it.
    private static String m_uuid;
    private Context mContext = null;
    // Written by the broadcast receiver on the main thread and read by the timer thread when the
    // Power event is built.
    private BatteryInfo m_battery = new BatteryInfo();
    // Timer period in seconds, so the default 3 gives a 3000 ms schedule.
    private int m_nInterval = 3; // report interval in second

    // Serialises each periodic report against Uninit clearing mPlayer, so a report in flight
    // finishes before the player is dropped.
    private final ReentrantLock mMutex = new ReentrantLock();

    // Battery snapshot that starts at level 50 with unknown power state until Init or a broadcast
    // updates it.
    private class BatteryInfo {

        int m_level = 50;
        int m_powerState = VOANA_BATTERY_UNKNOWN;//0:unknown, 1:plug, 2:unplug

        private final static int VOANA_BATTERY_UNKNOWN = 0;
        private final static int VOANA_BATTERY_PLUGGED = 1;
        private final static int VOANA_BATTERY_UNPLUGGED = 2;
    }

    // Keeps m_battery current after Init: a level change rescales the level to a percentage, and
    // plug or unplug broadcasts set the power state.
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent myIntent) {
            String action = myIntent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                int scale = myIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                int level = myIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

                // Level is scaled to 0..100, e.g. level 37 with scale 50 gives 3700 / 50 = 74.
                m_battery.m_level = (level * 100) / scale;
            } else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
                m_battery.m_powerState = BatteryInfo.VOANA_BATTERY_PLUGGED;
            } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                m_battery.m_powerState = BatteryInfo.VOANA_BATTERY_UNPLUGGED;
            }
        }
    };


    // Must run before any other call, since FirstReport, the timer and Uninit all use the context
    // stored here.
    public int Init(VOCommonPlayerJNI palyer, Context context) {

        this.mPlayer = palyer;
        // The UUID goes into the static field, so getUUID returns null until the first Init.
        m_uuid = (new com.telvinex.OSMPUtils.voOSUniqID(context)).getDeviceUUIDString();

        mContext = context;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // The battery-changed broadcast is sticky, so registering returns the current battery
        // intent, which seeds m_battery at once instead of waiting for the next broadcast.
        Intent batt = mContext.registerReceiver(mBroadcastReceiver, intentFilter, android.Manifest.permission.RECEIVE_BOOT_COMPLETED, null);


        int level = batt.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batt.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int status = batt.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        // The level is only overwritten when both extras were present; otherwise the default of 50
        // stays.
        if (level >= 0 && scale >= 0) {
            m_battery.m_level = (level * 100) / scale;
        }

        // EXTRA_PLUGGED is 0 on battery and a positive plug type when on a charger, so a missing
        // extra (-1) maps to unknown, 0 to unplugged and any other value to plugged.
        if (status < 0) {
            m_battery.m_powerState = BatteryInfo.VOANA_BATTERY_UNKNOWN;
        } else if (status == 0) {
            m_battery.m_powerState = BatteryInfo.VOANA_BATTERY_UNPLUGGED;
        } else {
            m_battery.m_powerState = BatteryInfo.VOANA_BATTERY_PLUGGED;
        }

        return 0;
    }

    // Sends the one-time facts: the app label first, then device type, CPU, OS version and screen
    // size through reportDeviceInfo1.
    public int FirstReport() {
        PackageManager packageManager = mContext.getPackageManager();
        ApplicationInfo applicationInfo = null;

        try {
            applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }

        // When the package lookup fails, applicationInfo stays null and the label reported is the
        // literal "(unknown)".
        final String title = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
        Report(VOAC_EVENT_SUBTYPE.VOAC_Player_AppName, title, null);

        if (voLog.enablePrintLog()) {
            voLog.i(TAG, "voOSAnalytics appname is %s ", title);
        }
        reportDeviceInfo1();
        return 0;
    }

    // Only logs; neither location method registers or removes anything.
    public void enableLocation() {
        voLog.i(TAG, "Location listeners are currently removed");
    }


    public void disableLocation() {
        voLog.i(TAG, "Location listeners are currently removed");
    }

    // Sends a first periodic report immediately and then one every m_nInterval seconds; calling it
    // again restarts the schedule rather than adding a second one.
    public int  start(){
        startTimer();
        return 0;
    }

    // Stops periodic reporting but keeps the receiver and player, so start can resume it.
    public int stop() {
        closeTimer();
        return 0;
    }

    // Order matters: stopping the timer first prevents new runs, and taking the lock afterwards
    // waits for any run already inside reportDeviceInfo2 before the player is cleared.
    public int Uninit() {
        closeTimer();
        disableLocation();
        try {
            // The system may already have dropped the receiver, and unregistering an unknown
            // receiver throws IllegalArgumentException, which is logged and ignored here.
            mContext.unregisterReceiver(mBroadcastReceiver);
        }catch (Exception exception) {
            voLog.w(TAG, "Receiver might be unregistered by OS itself.");
        }

        mMutex.lock();
        try {
           mPlayer = null;
        } finally {
            mMutex.unlock();
        }
        return 0;
    }

    /**
     * Stop timer.
     *
     * @return true
     */
    private boolean closeTimer() {
        // A cancelled Timer cannot be scheduled again, so both references are nulled to make
        // startTimer build a fresh Timer and task.
        if (null != timerTask) {
            timerTask.cancel();
        }
        timerTask = null;

        if (null != timer) {
            timer.cancel();

        }
        timer = null;
        return true;
    }

    /**
     * Get the highest max frequency over all cpus, cached after the first call.
     *
     * @return max cpu frequency, or -1 if unknown
     */
    private static Long getMaxCpuFreq() {
        // Walks cpu0, cpu1, ... until a cpu's max-frequency file is missing and keeps the largest
        // value; e.g. files reading 1800000 and 2400000 cache 2400000.
        if (s_maxCPUFreq == -1) {
            long maxFreq = -1;
            int cpu = 0;
            for (; ; ) {
                long freq = getMaxCPUFreq(cpu);
                if (freq == -1)
                    break;
                maxFreq = Math.max(maxFreq, freq);
                cpu++;
            }

            s_maxCPUFreq = maxFreq;
        }

        return s_maxCPUFreq;
    }

    /**
     * Get max cpu frequency
     *
     * @return max cpu frequency of given cpu, or -1 if not available
     */
    public static long getMaxCPUFreq(int i) {
        // The sysfs cpuinfo_max_freq file holds the core's maximum frequency in kHz as a single
        // line.
        File file = new File("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
        if (!file.exists()) {
            return -1;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            long result = Long.parseLong(reader.readLine());
            reader.close();
            return result;
        } catch (IOException ex) {
            ex.printStackTrace();
            return -1;
        }
    }


    /**
     * Get total memory
     *
     * @return total memory
     */
    private static String getTotalMemory() {
        // Returns an empty string when /proc/meminfo cannot be opened, and the raw first line if
        // it has no colon or no "k".
        String str1 = "";

        try {
            FileReader localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 1024);
            str1 = localBufferedReader.readLine();

            if (str1 != null) {
                // Trims the first meminfo line to its number, e.g. "MemTotal:   3891234 kB"
                // becomes "   3891234 kB", is cut before the space ahead of "kB", then trimmed to
                // "3891234" (kB).
                int beginIndex = str1.indexOf(":");
                if (beginIndex > 0) {
                    str1 = str1.substring(beginIndex + 1);
                    int endIndex = str1.indexOf("k");
                    if (endIndex > 0) {
                        str1 = str1.substring(0, endIndex - 1);
                        str1 = str1.trim();
                    }
                }
            }
            localBufferedReader.close();

        } catch (IOException e) {
        }

        return str1;
    }

    /**
     * Get private dirty memory of this app's process and remember its pid.
     *
     * @return memory usage, or 0 if the process is not found
     */
    private int getmem_SELF() {
        // Returns the total private dirty memory in kB of the first running process whose name
        // contains the package name, or 0 when none matches or the list is null.
        ActivityManager activitymanager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = activitymanager.getRunningAppProcesses();
        int ret = 0;

        if (procList != null) {
            for (ActivityManager.RunningAppProcessInfo procinfo : procList) {
                // A substring test, so a secondary process such as "<package>:remote" also matches
                // if it comes first in the list.
                if (procinfo.processName.indexOf(mContext.getPackageName()) != -1) {
                    final int pids[] = new int[]{procinfo.pid};
                    pid = procinfo.pid;
                    Debug.MemoryInfo[] memoryInfoArray = activitymanager.getProcessMemoryInfo(pids);
                    return memoryInfoArray[0].getTotalPrivateDirty();
                }
            }
        } else {
            voLog.i(TAG, "there is no running process.");
        }
        return ret;
    }

    /**
     * Get free memory.
     *
     * @return free memory
     */
    private int getFreeMemory() {

        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memInfo);
        // availMem is in bytes, so dividing by 1024 gives kB, the same unit as the meminfo total
        // and the process figure.
        return (int) (memInfo.availMem / 1024);
    }

    /**
     * Get cpu cores.
     *
     * @return int cores
     */
    private static int getNumCores() {
        // Counts entries under /sys/devices/system/cpu whose names are "cpu" followed by exactly
        // one digit.
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by a single digit number
                if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            //Return the number of cores (virtual CPU devices)
            return files.length;
        } catch (Exception e) {
            // If listing fails, listFiles returns null and reading its length throws, so any
            // exception falls back to reporting one core.
            return 1;
        }
    }

    /**
     * Report device type, cpu, os, screenresolution.
     *
     * @return void
     */
    private void reportDeviceInfo1() {
        // Device type is sent as manufacturer, product and model joined by underscores.
        Report(VOAC_EVENT_SUBTYPE.VOAC_Device_Type, Build.MANUFACTURER + "_" + Build.PRODUCT + "_" + Build.MODEL, null);
        // The CPU event carries the ABI string plus a two-element array: core count and the cached
        // maximum frequency in kHz, or -1 when no frequency file was found.
        Report(VOAC_EVENT_SUBTYPE.VOAC_Device_CPU, Build.CPU_ABI, new long[]{getNumCores(), getMaxCpuFreq()});
        Report(VOAC_EVENT_SUBTYPE.VOAC_Device_OS, Build.VERSION.RELEASE, null);

        DisplayMetrics dm = new DisplayMetrics();
        DisplayMetrics metrics = mContext.getApplicationContext().getResources().getDisplayMetrics();
        int rw = metrics.widthPixels;
        int rh = metrics.heightPixels;
        // Width and height in pixels come from the application context's display metrics and are
        // sent as two separate values.
        Report(VOAC_EVENT_SUBTYPE.VOAC_Device_ScreenResolution, rw, rh);
    }

    // Maps a telephony network type to a VOAC_NETWORK_SUBTYPE code; any type not listed, including
    // -1, yields the generic WWAN code unless the Q-and-later check below recognises it.
    private static int getMobileNetworkType(int subType) {
        VOAC_NETWORK_SUBTYPE networkType = VOAC_NETWORK_SUBTYPE.VOAC_NETWORK_WWAN;
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkType = VOAC_NETWORK_SUBTYPE.VOAC_NETWORK_4G;
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                networkType = VOAC_NETWORK_SUBTYPE.VOAC_NETWORK_3G;
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkType = VOAC_NETWORK_SUBTYPE.VOAC_NETWORK_2G;
                break;
            default:
                // NETWORK_TYPE_NR only exists from API 29, so 5G detection is kept in a separate
                // method called only on those versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    networkType = getMobileNetworkTypeV29(subType);
                }
        }
        return networkType.getValue();
    }

    // Asks for the data network type of the active network only when that network uses the
    // cellular transport and READ_PHONE_STATE is granted; every other case returns -1.
    private static int getNetworkTypeV24(Context context) {
        if (context == null) {
            return -1;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null || connectivityManager.getActiveNetwork() == null) {
            return -1;
        }

        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        if (networkCapabilities == null || !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return -1;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return telephonyManager != null ? telephonyManager.getDataNetworkType() : -1;
        } else {
            voLog.e(TAG, "Fail to get wwan network type. Missing permission : " + Manifest.permission.READ_PHONE_STATE);
            return -1;
        }
    }

    // Recognises only NR as 5G; any other type stays generic WWAN.
    private static VOAC_NETWORK_SUBTYPE getMobileNetworkTypeV29(int subType) {
        VOAC_NETWORK_SUBTYPE networkType = VOAC_NETWORK_SUBTYPE.VOAC_NETWORK_WWAN;
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_NR:
                networkType = VOAC_NETWORK_SUBTYPE.VOAC_NETWORK_5G;
                break;
            default:
        }
        return networkType;
    }

    // Returns the active NetworkInfo, or null when the connectivity service is missing or
    // ACCESS_NETWORK_STATE is not granted, in which case the connection report keeps its defaults.
    private static NetworkInfo getNetworkInfoIfHasPermission(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            voLog.e(TAG, "Fail to access connectivity manager");
            return null;
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            return connectivityManager.getActiveNetworkInfo();
        } else {
            voLog.e(TAG, "Fail to get network info. Missing permission : " + Manifest.permission.ACCESS_NETWORK_STATE);
            return null;
        }
    }

    // The wifi service is fetched from the application context; null is returned when the service
    // is absent or ACCESS_WIFI_STATE is not granted.
    private static WifiInfo getWifiInfoIfHasPermission(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            voLog.e(TAG, "Fail to access wifi manager");
            return null;
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            return wifiManager.getConnectionInfo();
        } else {
            voLog.e(TAG, "Fail to get wifi info. Missing permission : " + Manifest.permission.ACCESS_WIFI_STATE);
            return null;
        }
    }

    // Cell details need ACCESS_COARSE_LOCATION; without it null is returned and the report keeps
    // an empty cell id and zero signal.
    private static List<CellInfo> getCellInfoListIfHasPermission(Context context, TelephonyManager telephonyManager) {
        if (telephonyManager == null) {
            voLog.e(TAG, "Fail to get telephony manager");
            return null;
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return telephonyManager.getAllCellInfo();
        } else {
            voLog.e(TAG, "Fail to get cell info list. Missing permission : " + Manifest.permission.ACCESS_COARSE_LOCATION);
            return null;
        }
    }

    /**
     * Report memory usage, connection, power.
     *
     * @return void
     */
    private void reportDeviceInfo2() {

        // All three memory figures are in kB; the report sends process usage, total minus free as
        // device usage, and free memory. An unparsable total leaves 0, which makes the device
        // usage negative.
        int nPlayerUsage = getmem_SELF();
        int nTotalUsage = 0;
        try {
            nTotalUsage = Integer.parseInt(getTotalMemory());//the total value for Player and non Player of current device
        }catch (NumberFormatException exception) {
        }
        int nFreeUsage = getFreeMemory();

        voLog.v(TAG, "MemoryUsage : Report memory usage Player Usage: %d, Total Usage: %d, Free Memory: %d", nPlayerUsage, nTotalUsage - nFreeUsage, nFreeUsage);
        Report(VOAC_EVENT_SUBTYPE.VOAC_Device_MemoryUsage, nPlayerUsage, nTotalUsage - nFreeUsage, nFreeUsage);

        int networkType = 0;
        String cellId = "";
        int signalStrength = 0;

        NetworkInfo network = getNetworkInfoIfHasPermission(mContext);
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        // With no active network or no permission, the Connection event reports type 0 (none), an
        // empty id and signal 0, apart from the operator prefix added below.
        if (network != null) {
            if (network.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = VOAC_NETWORK_SUBTYPE.VOAC_NETWORK_WIFI.getValue();
                WifiInfo wifiInfo = getWifiInfoIfHasPermission(mContext);
                if (wifiInfo != null) {
                    cellId = wifiInfo.getSSID();
                    // The SSID stands in for the cell id, and RSSI is bucketed into five levels, 0
                    // to 4.
                    signalStrength = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
                }
            } else if (network.getType() == ConnectivityManager.TYPE_MOBILE) { //wwan
                networkType = getMobileNetworkType(network.getSubtype());
                // When the legacy subtype is not recognised, the type is looked up again through
                // getNetworkTypeV24; its -1 failure value maps back to WWAN.
                if (networkType == VOAC_NETWORK_SUBTYPE.VOAC_NETWORK_WWAN.getValue()) {
                    networkType = getMobileNetworkType(getNetworkTypeV24(mContext));
                }
                List<CellInfo> cellInfoList = getCellInfoListIfHasPermission(mContext, telephonyManager);
                if (cellInfoList != null) {
                    for (final CellInfo info : cellInfoList) {
                        // Each registered cell overwrites cellId and signalStrength, so when
                        // several are registered the last one in the list wins.
                        if (!info.isRegistered()) { // Using only registered cell information
                            continue;
                        }
                        if (info instanceof CellInfoGsm) {
                            final CellIdentityGsm identityGsm = ((CellInfoGsm) info).getCellIdentity();
                            cellId = String.valueOf(identityGsm.getCid());
                            CellSignalStrengthGsm strengthGsm = ((CellInfoGsm) info).getCellSignalStrength();
                            signalStrength = strengthGsm.getLevel();
                        } else if (info instanceof CellInfoLte) {
                            final CellIdentityLte identityLte = ((CellInfoLte) info).getCellIdentity();
                            cellId = String.valueOf(identityLte.getCi());
                            CellSignalStrengthLte strengthLte = ((CellInfoLte) info).getCellSignalStrength();
                            signalStrength = strengthLte.getLevel();
                        } else if (info instanceof CellInfoCdma) {
                            final CellIdentityCdma identityCdma = ((CellInfoCdma) info).getCellIdentity();
                            cellId = String.valueOf(identityCdma.getNetworkId());
                            CellSignalStrengthCdma strengthCdma = ((CellInfoCdma) info).getCellSignalStrength();
                            signalStrength = strengthCdma.getLevel();
                        } else if (info instanceof CellInfoWcdma) {
                            final CellIdentityWcdma identityWcdma = ((CellInfoWcdma) info).getCellIdentity();
                            cellId = String.valueOf(identityWcdma.getCid());
                            CellSignalStrengthWcdma strengthWcdma = ((CellInfoWcdma) info).getCellSignalStrength();
                            signalStrength = strengthWcdma.getLevel();
                        }
                    }
                }
            } else if (network.getType() == ConnectivityManager.TYPE_ETHERNET) {
                networkType = VOAC_NETWORK_SUBTYPE.VOAC_NETWORK_ETHERNET.getValue();
            }
        }
        // A five-character operator code is split into country and network parts, e.g. "12345"
        // with cell id "678" becomes "123-45-678", or "123-45" when no id was found.
        if (telephonyManager != null) {
            String networkOperator = telephonyManager.getNetworkOperator();
            if (networkOperator.length() == 5) {
                cellId = String.format("%s-%s%s", networkOperator.substring(0, 3), networkOperator.substring(3, 5), cellId.length() > 0 ? "-" + cellId : "");
            } else if (networkOperator.length() > 0) {
                voLog.w(TAG, "Unknown format for network operator " + networkOperator);
            }
        } else {
            voLog.e(TAG, "Fail to get network operator for unable to access telephony manager");
        }

        Report(VOAC_EVENT_SUBTYPE.VOAC_Device_Connection, networkType, cellId, signalStrength);
        // Seconds since boot, not counting deep sleep, from uptimeMillis.
        int uptime = (int) (SystemClock.uptimeMillis() / 1000);
        // Passes the BatteryInfo object itself, so the sink sees whatever level and state the
        // receiver last stored.
        Report(VOAC_EVENT_SUBTYPE.VOAC_Device_Power, m_battery, uptime);
    }

    /**
     * Start device info report per interval.
     *
     * @return true
     */
    private boolean startTimer() {

        // Cancels any previous schedule first, so repeated start calls never leave two tasks
        // running.
        closeTimer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread; holding mMutex makes Uninit wait until this report
                // completes.
                mMutex.lock();
                try {
                    reportDeviceInfo2();
                } finally {
                    mMutex.unlock();
                }
            }
        };

        if (null == timer) {
            timer = new Timer();
        }
        // Delay 0 gives an immediate first run, then one every m_nInterval * 1000 ms.
        timer.schedule(timerTask, 0, m_nInterval * 1000);
        voLog.v(TAG, "Start Analyze!");
        return true;
    }

    // Returns the identifier computed by the last Init, or null if Init has not run.
    public static String getUUID() {
        return m_uuid;
    }

    private int Report(VOAC_EVENT_SUBTYPE et, Object value1, Object value2) {
        return Report(et, value1, value2, null);
    }

    // Reading mPlayer once into a local keeps the null check and the call on the same object even
    // if the field is cleared meanwhile.
    private int Report(VOAC_EVENT_SUBTYPE et, Object value1, Object value2, Object value3) {

        VOCommonPlayerJNI player = mPlayer;
        if (null == player) {
            return -1;
        }
        return player.reportAnalyticsData(et, value1, value2, value3);

    }
}
