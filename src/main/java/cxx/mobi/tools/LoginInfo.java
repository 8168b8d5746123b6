/*
 * Gathers device, telephony, display, GPU and network identifiers into the shared static PhoneInfo
 * `info`, and asks the MSA SDK for an OAID. `init` is the entry point: it starts the SDK, whose
 * `OnSupport` callback writes `info.oaid`, then fills the other fields from TelephonyManager,
 * Build, DisplayMetrics, /proc/cpuinfo, a MAC lookup chosen by API level, the "gpu_info"
 * preferences and Settings.Secure. Failures are mostly caught and replaced by placeholder strings,
 * so callers get a filled object rather than an exception.
 */
package cxx.mobi.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A new instance is created only to serve as the SDK listener; it holds no state of its own, and
 * its callback writes into the static `info`.
 */
public class LoginInfo implements IIdentifierListener {
    public static PackageInfo pi;

    /**
     * Shared by `init` and `OnSupport`, so it holds whatever the latest `init` call and SDK
     * callback stored.
     */
    public static PhoneInfo info = new PhoneInfo();

    /**
     * Runs `cat` on /proc/cpuinfo and keeps only lines mentioning "Hardware" or "hardware". They
     * are joined with no separator and lowercased. Returns "" if the process cannot start or
     * reading fails.
     */
    public static String readCpuInfo() {
        String result = "";
        try {
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            StringBuffer sb = new StringBuffer();
            String readLine = "";
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            while ((readLine = responseReader.readLine()) != null) {
                // For example, the line "Hardware : ABC" is kept and becomes "hardware : abc".
                if (readLine.indexOf("Hardware") != -1 || readLine.indexOf("hardware") != -1) {
                    sb.append(readLine);
                }
            }
            responseReader.close();
            result = sb.toString().toLowerCase();
        } catch (IOException ex) {
        }
        return result;
    }

    /**
     * Starts the OAID request first, so the final log shows `info.oaid` as it stands then; it may
     * still be unset if the callback has not run.
     */
    public static void init(Context context) {
        try {
            JLibrary.InitEntry(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getDeviceIds(context);
        // Any exception in this block, such as a missing phone permission, sets all three fields
        // to their placeholders. Otherwise only null or empty values are replaced, one field at a
        // time.
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            info.device = tm.getDeviceId();
            info.mobile = tm.getLine1Number();
            info.imsi = tm.getSubscriberId();
            if (info.device == null || info.device.length() == 0)
                info.device = "NO_IMEI";
            if (info.mobile == null || info.mobile.length() == 0)
                info.mobile = "NO_MOBILE";
            if (info.imsi == null || info.imsi.length() == 0)
                info.imsi = "NO_IMSI";
        } catch (Exception e) {
            e.printStackTrace();
            info.device = "NO_IMEI";
            info.mobile = "NO_MOBILE";
            info.imsi = "NO_IMSI";
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        info.height = metrics.heightPixels;
        info.width = metrics.widthPixels;
        info.brand = android.os.Build.BRAND;
        info.model = android.os.Build.MODEL;
        info.equipmentModel = android.os.Build.DEVICE;
        info.cpu_abi = android.os.Build.CPU_ABI;
        info.cpu_info = readCpuInfo();
        info.mac = getMacAddress(context);

        // Each GL field becomes "" when its key is absent from the "gpu_info" preferences.
        SharedPreferences sp = context.getSharedPreferences("gpu_info", Context.MODE_PRIVATE);
        info.gl_renderer = sp.getString("gl_renderer", "");
        info.gl_vendor = sp.getString("gl_vendor", "");
        info.gl_version = sp.getString("gl_version", "");
        info.gl_extensions = sp.getString("gl_extensions", "");
        info.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        Log.d("LoginInfo", info.toString());
        Log.i("LoginInfo-oaid", "phoneinfo-oaid:" + info.oaid);
    }

    /**
     * 初始化MSA SDK以获取OAID，结果通过OnSupport回调写入info.oaid
     * @param context Context
     */
    public static void getDeviceIds(Context context) {
        int retCode = initMdidSdk(context);
        Log.d("LoginInfo", "return value: " + retCode);

    }

    private static int initMdidSdk(Context context) {

        // The SDK return code is only logged by `getDeviceIds`. The OAID itself arrives through
        // `OnSupport`.
        return MdidSdkHelper.InitSdk(context, true, new LoginInfo());


    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        // With no supplier, `info.oaid` is left exactly as it was.
        if (supplier == null) {
            return;
        }
        try {
            String oaid = "";
            try {
                // When the supplier reports no support, no OAID is read and only the `finally`
                // block runs.
                if (supplier.isSupported()) {
                    oaid = supplier.getOAID();
                    if (oaid == null) {
                        info.oaid = "";
                    } else {
                        info.oaid = oaid;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                // Guarantees that `info.oaid` is non-null after every call with a supplier, even
                // when support is lacking or `getOAID` throws.
                if (info.oaid == null) {
                    info.oaid = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取mac地址
     */
    public static String getMacAddress(Context context) {
        // 如果是6.0以下，直接通过wifimanager获取
        String macAddress;
        // Picks the lookup by API level: WifiManager below M, the sysfs file from M up to N, and
        // the network interfaces from N onward.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            macAddress = getMacDefault(context);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            macAddress = getMacFromFile();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            macAddress = getMacFromHardware();
        }
        else {
            macAddress = "02:00:00:00:00:00";
        }
        return macAddress;
    }

private static String getMacDefault(Context context) {
    if (context == null) {
        return "02:00:00:00:00:00";
    }

    WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    if (wifi == null) {
        return "02:00:00:00:00:00";
    }

    WifiInfo info = null;
    try {
        info = wifi.getConnectionInfo();
    } catch (Exception e) {
    }
    // Unlike the other paths, this returns null when the connection info cannot be obtained.
    if (info == null) {
        return null;
    }
    String macAddress = info.getMacAddress();
    if (!TextUtils.isEmpty(macAddress)) {
        macAddress = macAddress.toUpperCase(Locale.ENGLISH);
    }
    return macAddress;
}

    /**
     * Android 6.0（包括） - Android 7.0（不包括）
     */
    private static String getMacFromFile() {
        String wifiAddress = "02:00:00:00:00:00";
        try {
            // Takes the first line of the file. If the file is empty, `readLine` gives null, and
            // null is returned. On IOException the fallback string is kept.
            wifiAddress = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address"))).readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return wifiAddress;
    }

    /**
     * 遍历循环所有的网络接口，找到接口是 wlan0
     */
    private static String getMacFromHardware() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0, compared case-insensitively, is used; the first
                // match returns immediately.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                // A wlan0 interface without a hardware address yields "", which differs from the
                // fallback string used when wlan0 is missing.
                if (macBytes == null) {
                    return "";
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits plus a colon, with negative bytes
                    // shown unsigned. For example, bytes {0x0A, (byte) 0xFF} give "0A:FF:", and
                    // the trailing colon is then removed to leave "0A:FF".
                    mac.append(String.format("%02X:", b));
                }

                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no wlan0 interface exists or enumeration throws.
        return "02:00:00:00:00:00";
    }
}
