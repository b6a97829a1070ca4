package unnamed;

/**
 * A crash of the native engine, named by the minidump it left.
 */
public class NativeCrashException extends Exception {

	public NativeCrashException(String minidumpFileName) {
		// The message is the minidump's file name, not a description of the crash.
		super(minidumpFileName);
	}
}
