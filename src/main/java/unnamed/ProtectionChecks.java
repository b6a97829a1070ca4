package unnamed;

/**
 * Forwards to PhoneInfo unchanged.
 */
public class ProtectionChecks {
    public static boolean hasTelephony() {
	    return PhoneInfo.isFirstFlagSet();
	}

	public static boolean isSmsCapable() {
	    return PhoneInfo.isSecondFlagSet();
	}
	
	public static boolean isCellularPhone() {
	    return PhoneInfo.isThirdFlagSet();
	}	
}
