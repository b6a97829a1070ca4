/*
 * Enumerates remote command codes. Comments group them into device lock, antitheft, password,
 * feature, snapshot and other commands, and UNKNOWN is the last constant.
 */
package com.quanorix.ems2.core.rdm;

import com.quanorix.ems2.common.NotObfuscable;

public enum RdmCmdCode implements NotObfuscable {

	/* MDM */
	DEVICE_LOCK_LOCK,
	DEVICE_LOCK_UNLOCK,

	/* Antitheft */
	AT_START_TRACKING,
	AT_STOP_TRACKING,
	AT_GET_LOCATION_ASYNC,
	AT_CANCEL_LOCATION_REQUEST,
	AT_GET_BEST_CACHED_LOCATION,
	ACTIVITY_RECOGNITION_START,
	ACTIVITY_RECOGNITION_STOP,
	ACTIVITY_RECOGNITION_GET_LAST,
	SMS_SIREN,
	DEVICE_WIPE,
	AT_SNAPSHOT,
	AT_ON_DEMAND_SNAPSHOT,
	AT_SIREN,
	AT_SET_NOTICE,

	/* EA */
	EA_SET_PASSWORD,

	/* AT FEATURE */
	AT_FEATURE,
	
	/* CAMERA SNAPSHOT*/
	CAMERA_SNAPSHOT,
	NETWORK_SNAPSHOT,
	/* Other */
	GET_DEVICE_INO,
	UNKNOWN,
}
