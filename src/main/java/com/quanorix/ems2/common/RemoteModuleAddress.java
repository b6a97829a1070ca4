package com.quanorix.ems2.common;

/**
 * Zoznam adries vzdialenych modulov. Nachadzaju sa v inej apke ako moja. Dva rozne moduly mozu mat rovanku adresu.
 * Zoznam musi byt u vzdialeneho modulu rovnaky akoi u mna.
 * 
 */
public enum RemoteModuleAddress {
	
	/**
	 * Sent by name across apps, so the constant set must be identical in both apps. Two different
	 * modules may share one address.
	 */
	PARENTAL_WEB_FILTERING, // modul zabezpecujuce web filtrovanie
	WEB_FILTERING_ROUTER, // modul zabezpecujuci komunikaciu medzi apkami
	PACKAGE_MONITOR; // monitorovanie aplikacii
			
			
}
