package unnamed;

/**
 * Forwards to PhoneInfo unchanged.
 */
public class ProtectionChecks {
    public static boolean isFirstFlagSet() {
	    return PhoneInfo.isFirstFlagSet();
	}

	public static boolean isSecondFlagSet() {
	    return PhoneInfo.isSecondFlagSet();
	}
	
	public static boolean isThirdFlagSet() {
	    return PhoneInfo.isThirdFlagSet();
	}	
}
