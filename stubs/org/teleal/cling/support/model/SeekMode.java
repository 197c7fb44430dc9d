// Stand-in for Cling's SeekMode: the Unit of an AVTransport Seek.
package org.teleal.cling.support.model;

public enum SeekMode {
    ABS_TIME, REL_TIME
}
