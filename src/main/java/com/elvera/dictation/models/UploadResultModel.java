/*
 * Holds one int upload id as a serializable value, which reads 0 if never set.
 */
package com.elvera.dictation.models;

import java.io.Serializable;

public class UploadResultModel implements Serializable {
    private int upload_id;

    public int getUploadId() {
        return upload_id;
    }

    public void setUploadId(int upload_id) {
        this.upload_id = upload_id;
    }
}
