/*
 * Declares a single callback that takes a message string for exception tracking.
 */
package com.quanorix.ems2.common;

public interface OnAnalyticsTrackException extends NotObfuscable {

    void trackException(String trackMessage);

}
