package com.quanorix.ems2.core.rdm.providers.ecp.entities;

import com.quanorix.ems2.common.NotObfuscable;

import unnamed.LogFlags;
import unnamed.Logger;

public enum AntitheftSeatState implements NotObfuscable {
	NORMAL,
	SUSPICIOUS,
	STOLEN,
	MISSING;

	/**
	 * Gets AntitheftSeatState instance by its numerical representation.
	 *
	 * @param level Numerical representation of seat state
	 * @return AntitheftSeatState
	 */
	public static AntitheftSeatState valueOf(int level) {
		AntitheftSeatState state;
		// Numeric codes do not follow declaration order: 2 is MISSING and 3 is STOLEN.
		switch (level) {
			case 0:
				state = NORMAL;
				break;
			case 1:
				state = SUSPICIOUS;
				break;
			case 2:
				state = MISSING;
				break;
			case 3:
				state = STOLEN;
				break;
			default:
				// Unknown levels, such as 7, are logged and treated as NORMAL rather than failing.
				Logger.log(LogFlags.FLAG_ERROR, AntitheftSeatState.class, new Object[]{"${209}" + level});
				state = NORMAL;
				break;
		}
		return state;
	}
}
