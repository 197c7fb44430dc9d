/*
 * Static helpers that list mounted storage volumes, test whether a list holds a URL string and
 * guess a text file's charset. getMountedStorage starts the list with the primary external
 * storage. It then passes each vold-backed mount point from /proc/mounts to selectValidPath, which
 * keeps the list free of nested paths so only outermost mounts remain. getCharset checks for a
 * byte-order mark, else scans for a UTF-8 multibyte sequence, and otherwise answers GBK.
 */
package com.alvilin.mediacenter.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Utils {
    private static final String TAG = "Utils";
    
    private static final int DEFAULT = 0x00;
    private static final int IS_CHILD = 0x01;
    private static final int NOT_CHILD = 0x02;
    
    public static List<String> getMountedStorage() {
        String PROC_MOUNTS = "/proc/mounts";
        String PREFIX_UDISK = "/dev/block/vold/";
        List<String> volumes = new ArrayList<String>();
        // The primary storage is listed only while its state is MEDIA_MOUNTED; a vold mount that
        // contains it can later replace it.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            volumes.add(Environment.getExternalStorageDirectory().getPath());
        }
        BufferedReader buffReaderReader = null;
        try {
            buffReaderReader = new BufferedReader(new FileReader(PROC_MOUNTS));
            String line;
            while ((line = buffReaderReader.readLine()) != null) {
                Log.d(TAG, "read line:" + line);
                if (line.startsWith(PREFIX_UDISK)) {
                    // Fields are separated by single spaces, device first and mount point second,
                    // so strs[1] is the mount point; lines with fewer than three fields are
                    // skipped.
                    String[] strs = line.split(" ");
                    if(strs == null || strs.length <= 2) {
                        continue;
                    }
                    // Needed because selectValidPath compares only with a trailing "/" and would
                    // add an exact duplicate.
                    if (!volumes.contains(strs[1])) {
                        selectValidPath(strs[1], volumes);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // Read failures are only printed; the volumes found so far are still returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeIO(buffReaderReader);
        }
        return volumes;
    }

    // Adds path unless it lies below a listed volume; replaces the listed volumes that lie below it.
    private static void selectValidPath(String path, List<String> volumes) {
        // Nesting is a prefix test up to a "/", so "/mnt/sd1" does not lie below "/mnt/sd".
        int status = DEFAULT;
        // Matches are removed after the loop, since removing from volumes while iterating it would
        // throw ConcurrentModificationException.
        List<String> pathRemove = new ArrayList<String>();
        for (String apath : volumes) {
            // Example: with "/mnt/usb" listed, "/mnt/usb/sda1" is IS_CHILD and dropped; with
            // "/mnt/usb/sda1" and "/mnt/usb/sdb1" listed, "/mnt/usb" removes both and is added.
            if (apath.startsWith(path + "/")) {
                pathRemove.add(apath);
                status = NOT_CHILD;
            } else if (path.startsWith(apath + "/")) {
                status = IS_CHILD;
                break;
            }
        }
        if (status == DEFAULT) {
            volumes.add(path);
        } else if (status == NOT_CHILD) {
            volumes.removeAll(pathRemove);
            volumes.add(path);
        }
    }
    
    /**
     * Linear scan with equals; a null list gives false and a null url never matches.
     */
    public static boolean findSameUrl(List<String> urls, String url) {
        boolean find = false;
        if (urls != null) {
            for (String temp : urls) {
                if (temp.equals(url)) {
                    find = true;
                    break;
                }
            }
        }
        return find;
    }
    
    /**
     * Defaults to GBK; an empty or unopenable file, or an exception during reading, returns the
     * value held at that point.
     */
    public static String getCharset(File file) {
        final String UTF_8 = "UTF-8";
        final String GBK = "GBK";
        final String UTF_16LE = "UTF-16LE";
        final String UTF_16BE = "UTF-16BE";
        String charset = GBK;
        byte[] first3Bytes = new byte[3];
        BufferedInputStream bis = null;
        BufferedInputStream bis1 = null;
        boolean checked = false;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            bis.mark(0);
            int read = bis.read(first3Bytes, 0, 3);
            if (read == -1) {
                return charset;
            } else if (first3Bytes[0] == (byte) 0xFF && first3Bytes[1] == (byte) 0xFE) {
                charset = UTF_16LE;
                checked = true;
            } else if (first3Bytes[0] == (byte) 0xFE && first3Bytes[1] == (byte) 0xFF) {
                charset = UTF_16BE;
                checked = true;
            } else if (first3Bytes[0] == (byte) 0xEF && first3Bytes[1] == (byte) 0xBB
                    && first3Bytes[2] == (byte) 0xBF) {
                charset = UTF_8;
                checked = true;
            }
            // A second stream restarts at byte zero, because bis has already consumed up to three
            // bytes.
            bis1 = new BufferedInputStream(new FileInputStream(file));
            if (checked) {
                return charset;
            }
            int loc = 0;
            // Bytes below 0x80 are skipped, and the first non-ASCII byte mostly decides the
            // result. A byte of 0xF0 or more, or a lone 0x80–0xBF, ends with GBK. A 0xC0–0xDF lead
            // with one continuation byte lets the scan go on, and a 0xE0–0xEF lead with two
            // continuation bytes sets UTF-8. So E4 B8 AD gives UTF-8, while C4 E3 stops at E3 with
            // GBK.
            while ((read = bis1.read()) != -1) {
                loc++;
                if (read >= 0xF0)
                    break;
                if (0x80 <= read && read <= 0xBF) // 单独出现BF以下的，也算是GBK
                    break;
                if (0xC0 <= read && read <= 0xDF) {
                    read = bis1.read();
                    if (0x80 <= read && read <= 0xBF) // 双字节 (0xC0 - 0xDF)
                        // (0x80 - 0xBF),也可能在GB编码内
                        continue;
                    else
                        break;
                } else if (0xE0 <= read && read <= 0xEF) {// 也有可能出错，但是几率较小
                    read = bis1.read();
                    if (0x80 <= read && read <= 0xBF) {
                        read = bis1.read();
                        if (0x80 <= read && read <= 0xBF) {
                            charset = UTF_8;
                            break;
                        } else
                            break;
                    } else
                        break;
                }
            }
            System.out.println(loc + " " + Integer.toHexString(read));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeIO(bis);
            CloseUtils.closeIO(bis1);
        }
        return charset;
    }
}
