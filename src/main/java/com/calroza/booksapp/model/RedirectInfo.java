/*
 * Mutable holder of one redirect string, posted as an event when login navigation is held back.
 */
package com.calroza.booksapp.model;

public class RedirectInfo {
    public String redirect;//登录成功后跳转至这
}
