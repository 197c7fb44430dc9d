package com.alvilin.mediacenter.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.DeviceDetails;

/**
 * Formatting and probing helpers for media items.
 */
public class MediaUtils {
    private static final String[] VIDEO_EXTENSIONS = { "3gp", "asf", "avi", "f4v", "flv", "m4v",
            "mkv", "mov", "mp4", "mpeg", "mpg", "rm", "rmvb", "ts", "vob", "webm", "wmv" };

    /** A stored date in milliseconds as "yyyy-MM-dd HH:mm". */
    public static String dateToString(long date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(date));
    }

    /** Milliseconds as "HH:mm:ss"; a negative or unknown duration gives "--:--:--". */
    public static String durationToString(int duration) {
        if (duration < 0) {
            return "--:--:--";
        }
        int seconds = duration / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60,
                seconds % 60);
    }

    /** A UPnP duration "H:MM:SS[.fff]" without its fraction; empty when unknown. */
    public static String durationToString(String duration) {
        if (TextUtils.isEmpty(duration)) {
            return "";
        }
        int dot = duration.indexOf('.');
        return dot < 0 ? duration : duration.substring(0, dot);
    }

    /** A UPnP time "H+:MM:SS[.F+]" in whole seconds; 0 for anything else, e.g. NOT_IMPLEMENTED. */
    public static Long fromTimeString(String time) {
        if (time == null || !time.trim().matches("\\d+:\\d{1,2}:\\d{1,2}(\\.\\d+)?")) {
            return 0L;
        }
        String[] parts = time.trim().split("[:.]");
        return Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
    }

    /** A file size in B, KB, MB or GB with one decimal above bytes. */
    public static String sizeToString(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = { "KB", "MB", "GB" };
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    /** An "HH", "mm" time of day in milliseconds since midnight. */
    public static long timeToLong(String hour, String minute) {
        return (Long.parseLong(hour.trim()) * 60 + Long.parseLong(minute.trim())) * 60 * 1000;
    }

    /** Whether a file name has one of the video extensions, in any case. */
    public static boolean isVideo(String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String ext = name.substring(dot + 1).toLowerCase(Locale.US);
        for (String video : VIDEO_EXTENSIONS) {
            if (video.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    /** The MIME type of a path or URL by its extension, or null when it has none known. */
    public static String getMimeType(String path) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        if (TextUtils.isEmpty(ext)) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
    }

    /** A bitmap as PNG bytes; null for no bitmap. */
    public static byte[] bitmapToByte(Bitmap bm) {
        if (bm == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The friendly name a device announces, else its display string. */
    public static String getDeviceName(Device d) {
        DeviceDetails details = d.getDetails();
        if (details != null && !TextUtils.isEmpty(details.getFriendlyName())) {
            return details.getFriendlyName();
        }
        return d.getDisplayString();
    }

    /** The first IPv4 address of this machine that is not a loopback one, or null. */
    public static String getLocalIpAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }
}
