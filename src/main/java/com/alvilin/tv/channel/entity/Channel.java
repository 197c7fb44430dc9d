package com.alvilin.tv.channel.entity;

import java.util.List;

/**
 * A live channel as the channel list gives it. Two channels are the same when their ids are.
 */
public class Channel {
    public int channelId;
    public String channelName;
    public String channelUrl;
    /** Backup URLs, tried when channelUrl fails; null for stored and custom channels. */
    public List<String> secondsUrl;
    public String iconUrl;
    public String mode;
    public String[] types;
    /** Position in the channel list. */
    public int channelNum;

    public Channel(int channelId, String channelName, String channelUrl, String iconUrl) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.channelUrl = channelUrl;
        this.iconUrl = iconUrl;
    }

    public Channel(int channelId, String channelName, String channelUrl, List<String> secondsUrl,
            String iconUrl, String mode, String[] types) {
        this(channelId, channelName, channelUrl, iconUrl);
        this.secondsUrl = secondsUrl;
        this.mode = mode;
        this.types = types;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Channel && ((Channel) o).channelId == channelId;
    }

    @Override
    public int hashCode() {
        return channelId;
    }
}
