/*
 * Single-method callback interface; implementers react in onClose.
 */
package com.obdetro.react.devsupport.view;

public interface SettingCloseListener {
    void onClose();
}
