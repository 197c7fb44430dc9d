// Stand-in for Cling's (teleal common) MimeType: a type/subtype pair.
package org.teleal.common.util;

public class MimeType {
    private final String type;
    private final String subtype;

    public MimeType(String type, String subtype) {
        this.type = type;
        this.subtype = subtype;
    }

    /** "video/mp4" gives video, mp4; a string without a slash gives type/"*". */
    public static MimeType valueOf(String s) {
        int slash = s.indexOf('/');
        return slash < 0 ? new MimeType(s.trim(), "*")
                : new MimeType(s.substring(0, slash).trim(), s.substring(slash + 1).trim());
    }

    @Override
    public String toString() {
        return type + "/" + subtype;
    }
}
