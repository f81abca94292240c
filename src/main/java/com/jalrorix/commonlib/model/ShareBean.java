/*
 * Plain holder of six public String fields with no behavior or defaults.
 */
package com.jalrorix.commonlib.model;

public class ShareBean {
    public String imgurl;
    public String doclink;
    public String friendtitile;
    public String groupcontent;
    public String grouptitile;
    public String retcode;
}
