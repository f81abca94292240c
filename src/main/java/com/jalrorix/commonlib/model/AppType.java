package com.jalrorix.commonlib.model;

/**
 * The apps that share the customer service.
 */
public enum AppType {
    PICURE_STROE
}
