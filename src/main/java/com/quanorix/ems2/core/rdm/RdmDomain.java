/*
 * Maps each domain constant to the lowercase string that getName returns, for example MDM to
 * "mdm".
 */
package com.quanorix.ems2.core.rdm;

import com.quanorix.ems2.common.NotObfuscable;

public enum RdmDomain implements NotObfuscable {

	ESET_ACCOUNT("eset-account"),
	META("meta"),
	ANTITHEFT("antitheft"),
	PARENTAL("parental-control"),
	MDM("mdm");

	private String m_name;

	RdmDomain(String name) {
		this.m_name = name;
	}

	public String getName() {
		return m_name;
	}
}
