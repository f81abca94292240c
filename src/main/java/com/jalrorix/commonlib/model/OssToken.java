package com.jalrorix.commonlib.model;

import java.io.File;

/**
 * Upload credentials for one object; clone() gives each uploaded file its own copy.
 */
public class OssToken implements Cloneable {
    public String objectKey;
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
