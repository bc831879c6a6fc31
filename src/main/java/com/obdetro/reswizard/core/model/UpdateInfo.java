package com.obdetro.reswizard.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the update server. status 0 means success; anything else comes with msg.
 */
public class UpdateInfo {
    public int status;
    public String msg;
    public Data data = new Data();

    public static class Data {
        /** Passed on untouched to UpdateUtil.appUpdateInfo. */
        public Object appUpdateInfo;
        /** The packages the server offers, newer or not. */
        public List<Package> packageUpdateInfo = new ArrayList<>();
    }
}
