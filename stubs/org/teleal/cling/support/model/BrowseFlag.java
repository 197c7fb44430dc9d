// Stand-in for Cling's BrowseFlag: the ContentDirectory Browse flag as sent on the wire.
package org.teleal.cling.support.model;

public enum BrowseFlag {
    DIRECT_CHILDREN("BrowseDirectChildren");

    private final String protocolString;

    BrowseFlag(String protocolString) {
        this.protocolString = protocolString;
    }

    @Override
    public String toString() {
        return protocolString;
    }
}
