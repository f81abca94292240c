package com.calroza.booksapp.model;

/**
 * What the server gives to share: image, link, titles for groups and friends, text.
 */
public class ShareInfo {
    public String imageurl;
    public String doclink;
    public String grouptitle;
    public String friendtitle;
    public String content;
}
