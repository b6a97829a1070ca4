package com.quanorix.ems2.common;

/**
 * Typy prikazov sluziacich na komunikaciu medzi modulami z roznych apkov
 * Podobne ako ReplyCmdCode v UI. Zoznam musi sedet u klienta aj servra.
 * 
 */
public enum RemoteCmdCode {
	/**
	 * These codes are sent by name(), so a renamed or missing constant on either side makes that
	 * command impossible to match.
	 */
	BROWSER_CHECK_URL,
	ALLOW_PHISHING_PAGE,
	PACKAGE_INSTALLED,
	PACKAGE_REMOVED;
}
