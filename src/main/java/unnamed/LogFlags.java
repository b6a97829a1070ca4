package unnamed;

/**
 * Single-bit flags that are combined and tested with bitwise AND.
 */
public interface LogFlags {
	/** verbose log level */
	public static final int FLAG_VERBOSE = 0b0001;

	/** warning high priority */
	public static final int FLAG_WARNING = 0b0100;

	/** info high priority */
	public static final int FLAG_INFO = 0b1000;

	/** error or non-valid behavior */
	public static final int FLAG_ERROR = 0b0001_0000;

	/** debug mask */
	public static final int FLAG_DEBUG = 0b0010_0000;

	/** excludes the message from analytics tracking */
	public static final int FLAG_STACK_TRACE = 0b0100_0000;

	/** filter mask - all default flags */
	public static final int FLAG_MASK_DEFAULT = FLAG_ERROR | FLAG_STACK_TRACE;

	/** marks messages coming from native code */
	public static final int FLAG_NATIVE = 0b1000_0000;

	/** silent log */
	public static final int FLAG_SILENT = 0x90;

	/** enables all flags */
	public static final int FLAG_ALL = 0xFFFFFFFF;

}
