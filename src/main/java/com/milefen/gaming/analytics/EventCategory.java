/*
 * Four event categories, each giving its wire string through toString, e.g. ErrorEvent yields
 * err_event.
 */
package com.milefen.gaming.analytics;

public enum EventCategory {
    AppEvent("app_event"), AdEvent("ad_event"), ErrorEvent("err_event"), GameEvent("game_event");
    private String value;

    private EventCategory(String string) {
        value = string;
    }

    @Override
    public String toString() {
        return value;
    }
}
