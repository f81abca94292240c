// Stand-in for the 7moor customer service SDK (not served): a card (an order) sent in the chat.
package com.moor.imkf.model.entity;

public class CardInfo {
    public String title;
    public String icon;
    public String url;
    public String name;
    public String concent;
}
