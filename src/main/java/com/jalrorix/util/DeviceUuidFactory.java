package com.jalrorix.util;

import android.content.Context;

import java.util.UUID;

/**
 * A random id for this device, made once and kept in the settings.
 */
public class DeviceUuidFactory {
    private final UUID uuid;

    public DeviceUuidFactory(Context context) {
        String id = PreferenceUtil.getSharePref(context, "device_uuid", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            PreferenceUtil.setSharePref(context, "device_uuid", id);
        }
        uuid = UUID.fromString(id);
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
