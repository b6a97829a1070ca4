package com.quanorix.ems2.common;

import unnamed.RemoteModuleMapping;

/**
 * Addresses of the modules inside this app. Only constants annotated with RemoteModuleMapping are
 * tied to a RemoteModuleAddress, so only those carry a counterpart in the other app; all others
 * stay local.
 */
public enum ModuleAddress {

    /**
     * ALL is a special address covering every module rather than one module, so it must not be
     * treated as a single destination.
     */
    ALL, // specialna adresa, ktora zahrna vsetko

    ON_DEMAND_ANTIVIRUS, // Java modul, ktory zabezpecuje rozhranie pre odskenovanie (ostatne casti su v nativ aplikacii)
    ANTISPAM_CORE, // Java modul obsahujuci core casti antispamu (UI moze byt v Java aj nativ apkilacii).
    ANDROID_MODULES, // java modul zodpovedny za komunikaciu s androidom
    CONTACTS, // java module aby sa mohlo skenovat uz aj v nativ aplikacii
    SETTINGS, // Java modul, ktory zabezpecuje rozhranie pre citanie a zapis settings
    DEBUG, // Modul pre testovacie sluzby
    ON_ACCESS_ANTIVIRUS, // Core modulu antivirus
    ANTITHEFT_CORE, // Core antitheftu
    ANTITHEFT_UI, // UI antitheftu
    ANTITHEFT_PORTAL, // antitheft portal
    ANTITHEFT_SIM_MATCHING, // antitheft SIM matching
    PASSWORD_PROTECTION, // Modul zabezpecujuci heslo
    LOCALIZATION, // Modul zabezpecujuci preklady
    DEVICE_ADMIN, // Modul pre manazovanie prav zariadenia
    SMS_SENDER, // neprotokolova sluzba pre posielanie SMS
    ANTIVIRUS, // adresa celeho antivirusoveho modulu
    CHARON, // Modul pre poberanie updatov a komunikaciu so serverom
    INITIALIZATION, // Modul, ktory sa spusta po zapnuti zariadenia a inicializuje niektore veci
    UNINSTALL_MONITOR, // monitorovanie odinstalacie aplikacie
    SMS_COMMANDS, // modul na spracuvanie prikazov z SMS spravy
    UPDATER, // Modul, ktory zabezpecuje updatovanie virusovej databazy
    LICENSE_TYPE, // Modul, ktory zistuje typ licencie
    DEVICE_LOCATION, // modul na zistenie lokatiy zariadenia
    DEVICE_WIPE, // modul, ktory zabezpecuje vymazanie dat zo zariadenia
    SIREN, // modul, ktory zabezpecuje spustenie sirenu
    ACTIVITY_RECOGNITION, // modul, ktory vykonava rozpoznavanie aktivity
    BATTERY_MONITORING, // modul, ktory zabezpecuje monitorovanie batierie
    CLOUD_MAINTENANCE, // moduly posielajuce data generovane v cloude na PC
    /**
     * Mapped to RemoteModuleAddress.WEB_FILTERING_ROUTER; renaming either constant breaks the link
     * between this module and its remote counterpart.
     */
    @RemoteModuleMapping(address = RemoteModuleAddress.WEB_FILTERING_ROUTER) WEB_FILTERING_ROUTER,
    GLOBAL_STATUS,
    SETTINGS_STATUS, // modul, ktory sa stara o zmenu statusu
    DEXTER,
    ACTIVATION, // modul, riesiaci aktivaciu, deaktivaciu a obnovovanie licencii
    ANTISPAM_UI, // UI antispamu (ak je pouzite Java UI)
    UP_ACTIVATION,
    KEY_ACTIVATION,
    TRIAL_ACTIVATION, // activation module
    FREE_ACTIVATION,
    SMS_ACTIVATION,
    USSD_ACTIVATION,
    USSD_DEACTIVATION,
    SMS_DEACTIVATION,
    THIRD_PARTY_SUBSCRIBE,
    RENEW_ACTIVATION,
    WEB_ACTIVATION,
    WEB_RENEW,
    WEB_DEACTIVATION,
    TELECOM_ACTIVATION,
    GOOGLE_PLAY_BUY_NEW_ACTIVATION,
    GOOGLE_PLAY_EXTEND_ACTIVATION,
    AMAZON_BUY_NEW_ACTIVATION,
    AMAZON_EXTEND_ACTIVATION,
    IMEI_ACTIVATION, // activation via IMEI checkup
    ECP, // central portal
    CUSTOMER_CARE, // module Customer care
    QUARANTINE, // module for manipulating quarantined files
    INSTALLED_APPLICATIONS,
    WHATS_NEW, // posiela info na ISP ohladne nejakych premium notifikacii
    WEB_HISTORY, // uchovavane informacii o navstivenych strankach
    /**
     * Mapped to RemoteModuleAddress.PACKAGE_MONITOR; keep both names in step when renaming.
     */
    @RemoteModuleMapping(address = RemoteModuleAddress.PACKAGE_MONITOR) PACKAGE_MONITOR,
    SECURITY_AUDIT, // manazment security auditu
    APPLICATIONS_AUDIT, // manazment auditu aplikacii
    DEVICE_AUDIT, // manazment dat pre device audit (Managment Features)
    VERSION_CHECK, // kontrolovanie verzie aplikacie a ponuka stiahnutia novsej
    ANTIPHISHING,
    DEVICE_LOCK,
    ANALYTICS,
    APP_STORE_RATING, // App Store Rating feature
    PERMANENT_APP_ICON, // modul pre spravu notifikacie, ktora zobrazuje permanent ikonu v lave hore
    SECURITY_PRODUCTS_DETECTION, // detekcia inych bezpecnostnych riesen
    PREMIUM_EXPIRATION_MONITORING, // sledovanie, a pripadna komunikacia o stave premium licencie
    PUSH_MESSAGING, // komunikacia Push notifikaciami (zvycajne na android)
    PORTAL_UI, // modul, ktory komunikuje s portalom
    STANDARD_IMPORT_EXPORT_MODULE, // modul pre import export standardnych aplikacii
    ENDPOINT_IMPORT_EXPORT_MODULE, // modul pre import export koncovych zariadeni
    PHOTO_SNAPSHOT, // Modul pre odfotografovanie zlodeja prihlaseneho na zariadenie
    NETWORK_SNAPSHOT,
    GOOGLE_TAGS,
    TRIAL_AB_TESTING,
    TRIAL_AB_TESTING_V2,
    MUNI_QUESTIONNAIRE, // Modul pre zber spatnych dat s dotaznikom pre MUNI
    SPECIAL_OFFERS; // modul zobrazujuci notifikaciu special offer popup
}
