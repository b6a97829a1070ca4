/*
 * Static pass-throughs to PhoneInfo for the telephony, SMS and phone radio capability checks.
 */
package unnamed;

public class ProtectionChecks {
    public static boolean hasTelephony() {
	    return PhoneInfo.hasTelephony();
	}

	public static boolean isSmsCapable() {
	    return PhoneInfo.isSmsCapable();
	}
	
	public static boolean hasPhoneRadio() {
	    return PhoneInfo.hasPhoneRadio();
	}	
}
