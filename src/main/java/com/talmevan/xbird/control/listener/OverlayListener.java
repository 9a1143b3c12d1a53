package com.talmevan.xbird.control.listener;

import com.talmevan.xbird.osm.OfflineMapBean;

/**
 * Callbacks for one changed offline map item, and for clearing all of them.
 */
public interface OverlayListener {
    /**
     * Update item
     *
     * @param item Map layer item
     */
    void onItemChanged(OfflineMapBean item);

    /**
     * Empty
     */
    void onClear();

}
