// Stand-in for Cling's ProtocolInfo: a DIDL res's "protocol:network:contentFormat:additionalInfo".
package org.teleal.cling.support.model;

import org.teleal.common.util.MimeType;

/**
 * Splits protocol info into four fields at its first three colons, throwing when there are fewer.
 */
public class ProtocolInfo {
    private final String protocol;
    private final String network;
    private final String contentFormat;
    private final String additionalInfo;

    public ProtocolInfo(String s) {
        String[] parts = s.trim().split(":", 4);
        if (parts.length != 4) {
            throw new IllegalArgumentException("Not a protocol info: " + s);
        }
        protocol = parts[0];
        network = parts[1];
        contentFormat = parts[2];
        additionalInfo = parts[3];
    }

    public ProtocolInfo(MimeType mimeType) {
        this("http-get:*:" + mimeType + ":*");
    }

    public MimeType getContentFormatMimeType() {
        return MimeType.valueOf(contentFormat);
    }

    @Override
    public String toString() {
        return protocol + ":" + network + ":" + contentFormat + ":" + additionalInfo;
    }
}
