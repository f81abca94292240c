// Stand-in for the Weibo SDK (not served): the text of a message.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
