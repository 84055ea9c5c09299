/*
 * Two report kinds with wire strings; matches lowercases its input first, so "EVENT" matches EVENT
 * and null matches nothing.
 */
package com.milefen.gaming.analytics;

public enum ReportType {
    HEARTBEAT("heartbeat"),
    EVENT("event");

    private String value;

    private ReportType(String s) {
        value = s;
    }

    public boolean matches(String type) {
        if (type == null) return false;
        return type.toLowerCase().equals(value);
    }

    public String toString() {
        return value;
    }
}
