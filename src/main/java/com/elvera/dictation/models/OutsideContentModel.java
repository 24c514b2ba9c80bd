/*
 * Groups OutsideClassModel entries into two separate lists, outclass and upgrade. Both are stored
 * by reference and start null, so callers must handle a missing list before iterating.
 */
package com.elvera.dictation.models;

import java.io.Serializable;
import java.util.ArrayList;

public class OutsideContentModel implements Serializable {
    private ArrayList<OutsideClassModel> outclass;
    private ArrayList<OutsideClassModel> upgrade;

    public ArrayList<OutsideClassModel> getOutclass() {
        return outclass;
    }

    public ArrayList<OutsideClassModel> getUpgrade() {
        return upgrade;
    }

    public void setOutclass(ArrayList<OutsideClassModel> outclass) {
        this.outclass = outclass;
    }

    public void setUpgrade(ArrayList<OutsideClassModel> upgrade) {
        this.upgrade = upgrade;
    }
}
