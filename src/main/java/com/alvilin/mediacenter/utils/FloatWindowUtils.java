/*
 * Keys, video-kind codes and class names for a floating video window, plus a formatter that turns
 * a position in seconds into hh:mm:ss text.
 */
package com.alvilin.mediacenter.utils;

public class FloatWindowUtils {
    public static final String VIDEO_URI_KEY = "video_uri";
    public static final String VIDEO_POSITION_KEY = "video_position";
    public static final String WHICH_VIDEO = "which_video";
    public static final String VIDEO_POSITION_FLOAT = "video_float_position";

    public static final int SINA_VIDEO = 256;
    public static final int LOCAL_VIDEO = 257;
    public static final int TV_VIDEO = 258;

    public static final String APP_PKG = "com.alvilin.mediacenter";
    public static final String SINA_VIDEO_CLS = "com.alvilin.mediacenter.SharePlayer";
    public static final String LOCAL_VIDEO_CLS = "com.alvilin.mediacenter.Player";
    public static final String TV_VIDEO_CLS = "com.alvilin.mediacenter.TvLivePlayer";

    /**
     * Hours are not wrapped, so 3725 gives "01:02:05" and 360000 gives "100:00:00".
     */
    public static String getFormatString(int position) {
        int ss = 0;
        int mm = 0;
        int hh = 0;

        ss = position % 60;
        mm = position / 60 % 60;
        hh = position / 60 / 60;

        return String.format("%02d:%02d:%02d", hh, mm, ss);
    }
}
