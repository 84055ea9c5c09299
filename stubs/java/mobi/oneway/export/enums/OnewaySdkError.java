/*
 * Stand-in (stubs/) for OneWay's OnewaySdkError, the kinds of error its ads report through onSdkError
 * (the adapters treat VIDEO_PLAYER_ERROR as a failed play and the others as a failed load).
 */
package mobi.oneway.export.enums;

public enum OnewaySdkError {
    NOT_INITIALIZED,
    INVALID_ARGUMENT,
    NO_FILL,
    VIDEO_PLAYER_ERROR
}
