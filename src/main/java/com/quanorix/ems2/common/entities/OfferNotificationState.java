/*
 * Three states an offer notification can be in: NONE, DISPLAYED, DISMISSED.
 */
package com.quanorix.ems2.common.entities;

import com.quanorix.ems2.common.NotObfuscable;

public enum OfferNotificationState implements NotObfuscable {
	NONE,
	DISPLAYED,
	DISMISSED,
}
