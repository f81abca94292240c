package com.jalrorix.commonlib.model;

import java.io.Serializable;

/**
 * An order that the customer-service chat shows as a card.
 */
public class OrderMessageEntity implements Serializable {
    public String img_url;
    public String item_url;
    public String title;
    public String order_title;
    public String desc;
    public String price;
}
