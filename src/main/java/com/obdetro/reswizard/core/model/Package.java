package com.obdetro.reswizard.core.model;

/**
 * An offline package: a zip file named after packageId in the package directory, whose
 * package.json holds this object. The update server sends the same fields. Public fields, so
 * Jackson reads and writes it as is.
 */
public class Package {
    public String packageId;
    public int version;
    /** Download address of the whole package. */
    public String url;
    /** Download address of a bsdiff patch against the installed file; null for a full download. */
    public String patchUrl;
    /** MD5 (hex) of the whole package file. */
    public String md5;
    /** Which app version level may apply it: 0 any, 1 from level 2, 2 from level 3, others only level 4. */
    public int type;
    /** 1 once the package has been installed by an update. */
    public int isSecurity;
    /** 1 once a page has loaded from the installed package. */
    public int isLoaded;
}
