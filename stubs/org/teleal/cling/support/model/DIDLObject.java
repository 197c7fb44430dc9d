// Stand-in for Cling's DIDLObject: what containers and items of a DIDL-Lite document share.
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the fields that containers and items share; the resources are copied into a list, and
 * getFirstResource gives null when that list is empty.
 */
public abstract class DIDLObject {
    private final String id;
    private final String parentID;
    private final String title;
    private final String creator;
    private final String clazz;
    private final List<Res> resources;

    protected DIDLObject(String id, String parentID, String title, String creator, String clazz,
            Res... resources) {
        this.id = id;
        this.parentID = parentID;
        this.title = title;
        this.creator = creator;
        this.clazz = clazz;
        this.resources = new ArrayList<Res>(Arrays.asList(resources));
    }

    public String getId() {
        return id;
    }

    public String getParentID() {
        return parentID;
    }

    public String getTitle() {
        return title;
    }

    public String getCreator() {
        return creator;
    }

    /** The upnp:class, e.g. "object.item.videoItem". */
    public String getClazz() {
        return clazz;
    }

    public List<Res> getResources() {
        return resources;
    }

    public Res getFirstResource() {
        return resources.isEmpty() ? null : resources.get(0);
    }
}
