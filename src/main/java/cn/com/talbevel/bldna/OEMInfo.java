/*
 * Holds the app's branding and decides which devices the app handles. initAppVendorValue fills the
 * static License and ChannelID from the manifest meta-data, so it must run before anything reads
 * them. The layout and image getters return fixed resource ids. Device support is a plain match on
 * the product id string: fiterVendorPID and fiterSupportDevice both come down to isPlug or
 * isSocket, which compare the id with the constants below.
 */
package cn.com.talbevel.bldna;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.com.broadlink.sdk.data.controller.BLDNADevice;

/**
 * Vendor (OEM) branding and the products this build supports.
 */
public class OEMInfo {

    /**
     * Settings, not keys: read from the manifest's meta-data "ChannelID" and "License", and left
     * empty when the manifest has none.
     */
    public static String ChannelID = "";
    public static String License = "";
    public static String mVendorName = "POWER7";

    /** The plug's product id. */
    private static final String PID_PLUG = "0000000000000000000000004e750000";
    /** The sockets' product ids. */
    private static final String[] PID_SOCKETS = {
            "0000000000000000000000004f750000",
            "00000000000000000000000050750000"
    };

    /**
     * An instance method that writes only static fields, so calling it on any instance changes the
     * values every caller sees. The vendor name is reset first. If the package lookup fails,
     * metaData stays null and both settings become empty strings.
     */
    public void initAppVendorValue(Context context) {
        mVendorName = "POWER7";
        Bundle metaData = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        License = readMetaData(metaData, "License");
        ChannelID = readMetaData(metaData, "ChannelID");
    }

    private static String readMetaData(Bundle metaData, String name) {
        // A meta-data value that is not a string, such as a number, is turned into text by
        // String.valueOf, so the settings are never null.
        Object value = metaData == null ? null : metaData.get(name);
        return value == null ? "" : String.valueOf(value);
    }

    public static int showLoadingLayout() {
        return R.layout.activity_loading;
    }

    public static boolean isShowVendorIcon() {
        return true;
    }

    public static int showIconId() {
        return R.drawable.logo_icon;
    }

    public static int showLogoId() {
        return R.drawable.logo;
    }

    public static int showAppNameID() {
        return R.string.app_name;
    }

    public static boolean isPlug(String pid) {
        // equals is called on the constant, so a null pid gives false and does not throw.
        return PID_PLUG.equals(pid);
    }

    public static boolean isSocket(String pid) {
        // A linear scan over the two socket ids; a null pid matches neither of them.
        for (String socket : PID_SOCKETS) {
            if (socket.equals(pid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for a product this app can bind and control.
     */
    public static boolean fiterSupportDevice(String pid) {
        return isPlug(pid) || isSocket(pid);
    }

    /**
     * Scan filter: only this vendor's products are listed.
     */
    public static boolean fiterVendorPID(BLDNADevice device) {
        // A null device is rejected before its pid is read.
        return device != null && fiterSupportDevice(device.getPid());
    }
}
