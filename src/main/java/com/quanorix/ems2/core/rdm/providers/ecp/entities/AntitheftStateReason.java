/*
 * Reasons that can accompany an antitheft state, with NONE listed first.
 */
package com.quanorix.ems2.core.rdm.providers.ecp.entities;

import com.quanorix.ems2.common.NotObfuscable;

public enum AntitheftStateReason implements NotObfuscable {
	NONE,
	DEVICE_ADMIN_EXTERNAL_ATTEMPT_TO_REMOVE,
	UNKNOWN_SIM,
	PASSWORD_FAILED,
	PORTAL_REQUEST,
}
