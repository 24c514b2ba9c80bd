/*
 * Holds the newest version number and a force_update int that starts at 0.
 */
package com.elvera.dictation.models;

import java.io.Serializable;

public class VersionModel implements Serializable {
    private int force_update = 0;
    private int newst_version;

    public int getForceUpdate() {
        return force_update;
    }

    public int getNewstVersion() {
        return newst_version;
    }

    /**
     * Any nonzero value counts as forced: 1 and -1 both give true, and only 0 gives false.
     * getForceUpdate still returns the raw number.
     */
    public boolean isForceUpdate() {
        return force_update != 0;
    }

    public void setForceUpdate(int force_update) {
        this.force_update = force_update;
    }

    public void setNewstVersion(int newst_version) {
        this.newst_version = newst_version;
    }
}
