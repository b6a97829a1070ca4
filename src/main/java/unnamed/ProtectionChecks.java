package unnamed;

/**
 * Forwards to PhoneInfo unchanged.
 */
public class ProtectionChecks {
    public static boolean isFirstFlagSet() {
	    return PhoneInfo.hasTelephony();
	}

	public static boolean isSecondFlagSet() {
	    return PhoneInfo.isSmsCapable();
	}
	
	public static boolean isThirdFlagSet() {
	    return PhoneInfo.hasPhoneRadio();
	}	
}
