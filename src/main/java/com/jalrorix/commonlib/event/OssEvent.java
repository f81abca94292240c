package com.jalrorix.commonlib.event;

/**
 * A step of an upload: progress, or the result with the stored object's key.
 */
public class OssEvent {
    public enum OssEventType {
        PROGRESS, RESULT
    }

    public OssEventType type;
    public String objectKey;

    public OssEvent(OssEventType type, String objectKey) {
        this.type = type;
        this.objectKey = objectKey;
    }
}
