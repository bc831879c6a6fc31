package com.obdetro.reswizard.core.model;

/**
 * A file inside an installed package: the entry at path in the zip of package hybridID.
 */
public class Resource {
    public final String hybridID;
    public final String path;

    public Resource(String hybridID, String path) {
        this.hybridID = hybridID;
        this.path = path;
    }
}
