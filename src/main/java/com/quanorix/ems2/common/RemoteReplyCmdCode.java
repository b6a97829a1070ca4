package com.quanorix.ems2.common;

/**
 * Typy prikazov sluziacich na komunikaciu medzi modulmi z roznych apkov
 * Podobne ako ReplyCmdCode v UI. Zoznam musi sedet u klienta aj servra.
 *
 */
public enum RemoteReplyCmdCode {
    /**
     * Sent by name() in RemoteChannel replies, so every constant must also exist in the peer app.
     */
    PARENTAL_WEB_FILTER_CHECK_URL_RESULT,
    PARENTAL_WEB_FILTER_TRY_PASSWORD_RESULT,
    PARENTAL_WEB_FILTER_EXCEPTION_RESULT,
    ANTIPHISHING_CHECK_URL_RESULT,
    BROWSER_CHECK_URL_RESULT;
}
