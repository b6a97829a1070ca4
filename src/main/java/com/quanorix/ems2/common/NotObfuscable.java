package com.quanorix.ems2.common;

/**
 * Rozhranie, ktore funguje ako znacka. Urceny pre triedy/interfacy, ktore by sme
 * radi nechali neobfuskovane.
 *
 */
public interface NotObfuscable {

}
