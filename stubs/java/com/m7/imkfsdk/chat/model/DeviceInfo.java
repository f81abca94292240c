// Stand-in for the 7moor customer service kit (not served): the device text that Utils.getSystemMessage gives, read with Gson.
package com.m7.imkfsdk.chat.model;

public class DeviceInfo {
    private Hardware hardware;
    private AppEnv app_env;
    private SysEnv sys_env;

    public Hardware getHardware() {
        return hardware;
    }

    public AppEnv getApp_env() {
        return app_env;
    }

    public SysEnv getSys_env() {
        return sys_env;
    }

    public static class Hardware {
        private String brand, model, resolution, storage, memory;

        public String getBrand() {
            return brand;
        }

        public String getModel() {
            return model;
        }

        public String getResolution() {
            return resolution;
        }

        public String getStorage() {
            return storage;
        }

        public String getMemory() {
            return memory;
        }
    }

    public static class AppEnv {
        private String cache_size, app_version, app_version_code, app_channel;

        public String getCache_size() {
            return cache_size;
        }

        public String getApp_version() {
            return app_version;
        }

        public String getApp_version_code() {
            return app_version_code;
        }

        public String getApp_channel() {
            return app_channel;
        }
    }

    public static class SysEnv {
        private String os_name, os_version, network;

        public String getOs_name() {
            return os_name;
        }

        public String getOs_version() {
            return os_version;
        }

        public String getNetwork() {
            return network;
        }
    }
}
