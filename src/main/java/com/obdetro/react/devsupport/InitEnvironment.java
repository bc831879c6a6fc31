package com.obdetro.react.devsupport;

/**
 * Where a project's JS bundle is loaded from.
 */
public enum InitEnvironment {
    DEV, BETA, RELEASE
}
