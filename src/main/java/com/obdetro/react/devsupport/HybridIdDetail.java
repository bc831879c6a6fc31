package com.obdetro.react.devsupport;

/**
 * How one project (hybridId) loads its JS bundle.
 */
public class HybridIdDetail {
    public String hybridId;
    public InitEnvironment curModule;
    public String host;
    public String port;
    public boolean debugInChrome;
    public boolean debugMode;
    public boolean debugFrame;
    public String betaBranch;
}
