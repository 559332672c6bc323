/*
 * Each constant carries its event code as a string, and getType returns it. For example,
 * PASS_FIRST_LEVEL yields 10001.
 */
package com.xy.httpreq;

/**
 * Common event codes sent to /app/events/commonEvent.
 */
public enum EventTypeEnum {
    PASS_FIRST_LEVEL("10001");

    private final String type;

    EventTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
