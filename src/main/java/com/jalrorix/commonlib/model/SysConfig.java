/*
 * Holds the app config answer as plain public fields: whether and how an update is offered, lists
 * of pages to add, update or remove, HTTPS domains, a theme colour and on/off switches; the nested
 * types only group fields.
 */
package com.jalrorix.commonlib.model;

import java.util.List;

/**
 * The app's config as /app/sysconfig answers it.
 */
public class SysConfig {
    public UpdateInfo update_info;
    public AppPage app_page;
    public List<String> domain_https;
    public String theme_color;
    public boolean useLocalWeb;
    public boolean exercise_commit_only_by_http;
    public boolean httpdns;

    public static class UpdateInfo {
        public boolean has_update;
        public boolean force_update;
        public boolean silent;
        public String version;
        public String log;
        public String url;
        public String diff_url;
        public String md5;
    }

    public static class AppPage {
        public List<Page> app_new;
        public List<Page> app_update;
        public List<Page> app_delete;
    }

    public static class Page {
        public String page;
        public String url;
        public String version;
    }
}
