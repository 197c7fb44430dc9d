// Stand-in for Cling's Res: one resource of a DIDL item, its URL with protocol info, size and duration.
package org.teleal.cling.support.model;

import org.teleal.common.util.MimeType;

public class Res {
    private final ProtocolInfo protocolInfo;
    private final Long size;
    private final String duration;
    private final String value;

    public Res(MimeType httpGetMimeType, Long size, String value) {
        this(new ProtocolInfo(httpGetMimeType), size, null, value);
    }

    /** duration is "H+:MM:SS[.F+]" or null when unknown. */
    public Res(ProtocolInfo protocolInfo, Long size, String duration, String value) {
        this.protocolInfo = protocolInfo;
        this.size = size;
        this.duration = duration;
        this.value = value;
    }

    public ProtocolInfo getProtocolInfo() {
        return protocolInfo;
    }

    public Long getSize() {
        return size;
    }

    public String getDuration() {
        return duration;
    }

    public String getValue() {
        return value;
    }
}
