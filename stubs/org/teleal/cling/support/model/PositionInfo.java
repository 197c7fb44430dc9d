// Stand-in for Cling's PositionInfo: a renderer's answer to GetPositionInfo (times as "H+:MM:SS").
package org.teleal.cling.support.model;

public class PositionInfo {
    private final String trackDuration;
    private final String absTime;

    public PositionInfo(String trackDuration, String absTime) {
        this.trackDuration = trackDuration;
        this.absTime = absTime;
    }

    public String getTrackDuration() {
        return trackDuration;
    }

    public String getAbsTime() {
        return absTime;
    }
}
