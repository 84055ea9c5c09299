/*
 * Stand-in (stubs/) for OneWay's OnewayAdCloseType: how a played ad ended (Rewardad rewards on COMPLETED).
 */
package mobi.oneway.export.enums;

public enum OnewayAdCloseType {
    COMPLETED,
    SKIPPED,
    ERROR
}
