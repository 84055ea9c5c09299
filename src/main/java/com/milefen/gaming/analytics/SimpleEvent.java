/*
 * Concrete untyped report; its implicit constructor calls the empty base constructor and reads no
 * device fields.
 */
package com.milefen.gaming.analytics;

public class SimpleEvent extends ReportBase<Object> {
}
