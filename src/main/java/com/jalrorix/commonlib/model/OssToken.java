package com.jalrorix.commonlib.model;

import java.io.File;

/**
 * Upload credentials for one object; clone() gives each uploaded file its own copy. The file is
 * set here, never read from JSON. The host is the store that takes the upload.
 */
public class OssToken implements Cloneable {
    public String objectKey;
    public String host;
    public String bucket;
    public transient File uploadFile;

    @Override
    public OssToken clone() {
        try {
            return (OssToken) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
