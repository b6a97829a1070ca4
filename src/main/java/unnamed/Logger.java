package unnamed;

import com.quanorix.ems2.common.OnAnalyticsTrackException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.annotation.Annotation;
import java.util.Hashtable;

/**
 * Static logger; messages pass only when their flags overlap the global level bit mask.
 */
public class Logger {

	/** log level bit mask. each log level is represented by one bit - use normalized log levels only!!! */
	private static int level = LogFlags.FLAG_ERROR;

	/** Global analytics tracker. Exceptions associated with log category error are passed to it */
	private static OnAnalyticsTrackException analyticsTracker = null;

	/** Logger cache */
	private static Hashtable<Class<?>, LoggerSettings> loggerCache = new Hashtable<Class<?>, LoggerSettings>();

	/** Global synchronization object */
	private static Object lock = new Object();

	/** buffer used to build log messages */
	private static StringBuilder buffer = new StringBuilder();

	public static class LoggerSettings {
		private String tag;
		private int level;
		private Class<?> type;

		public LoggerSettings(Class<?> type, int level) {
			tag = type.getSimpleName();
			// Anonymous classes have an empty simple name, so the full name is used instead.
			tag = "".equals(tag) ? type.getName() : tag;
			tag += " ";
			this.type = type;
			this.level = level;
		}

		public int getLevel() {
			return level;
		}

		public String getTag() {
			return tag;
		}
	}

	private static LoggerSettings createSettings(Class<?> cls) {

		// level used when the class has no LogLevel annotation
		int nCurrentLevel = 256;
		Annotation[] annotations = cls.getAnnotations();

		for (Annotation annotation : annotations) {
			nCurrentLevel = (annotation instanceof LogLevel ? ((LogLevel) annotation).level() : nCurrentLevel);
		}

		LoggerSettings settings = new LoggerSettings(cls, nCurrentLevel);
		loggerCache.put(cls, settings);

		return settings;
	}

	/** Implicit logging method - merely described by flag. the calling class is taken from the stack trace */
	public static void log(int flags, Object... params) {

		if ((level & flags) != 0) {
			try {
				// Index 3 skips getStackTrace, this method, and the log call, reaching the caller
				// of log.
				StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
				Class<?> cls = Class.forName(caller.getClassName());
				log(flags, cls, caller.getMethodName(), params);

			} catch (Exception e) {
				log(flags, Object.class, "Unknown method ", params);
			}
		}
	}

	/** Logging method with explicit class definition */
	public static void log(int flags, Class<?> cls, Object... params) {

		// check log level
		if ((level & flags) != 0) {

			// The shared buffer and cache are used only under this lock.
			synchronized (lock) {
				// get/construct settings
				LoggerSettings settings = loggerCache.get(cls);
				settings = settings == null ? createSettings(cls) : settings;

				// check class log level
				if ((settings.getLevel() & LogFlags.FLAG_ALL) != 0) {
					buffer.delete(0, buffer.length());

					if ((flags & LogFlags.FLAG_VERBOSE) != 0) {
						buffer.append("+ ");
					} else if ((flags & LogFlags.FLAG_DEBUG) != 0) {
						buffer.append("- ");
					} else {
						buffer.append("  ");
					}

					// append class tag
					buffer.append(settings.getTag());

					boolean isHandledException = false;

					// append parameter values
					if (params != null) {
						for (Object param : params) {
							if (param instanceof Object[]) {
								Object[] sparam = (Object[]) param;
								for (Object sobj : sparam) {
									buffer.append(sobj != null ? sobj.toString() : "NULL");
								}
							} else if (param == "DO_NOT_PRINT_STACK_TRACE") {
								isHandledException = true;
							} else if (param instanceof Throwable) {
								Throwable t = (Throwable) param;

								// handle exceptions in special way
								StringWriter sw = new StringWriter();
								PrintWriter pw = new PrintWriter(sw);
								t.printStackTrace(pw);
								buffer.append(sw.toString());

								isHandledException = true;
							} else {
								buffer.append(param != null ? param.toString() : "NULL");
							}
						}
					}

					// print stack trace where no explicit exception supplied
					if ((flags & LogFlags.FLAG_ERROR) != 0) {
						// A stack trace is added only for error messages whose flags are not
						// exactly FLAG_SILENT and that carry no Throwable.
						boolean isManualException = ((flags & LogFlags.FLAG_ERROR) != 0) && (flags != LogFlags.FLAG_SILENT);

						if (isManualException && !isHandledException) {
							// manual exception with no other exception handle also print stack trace
							StringWriter sw = new StringWriter();
							PrintWriter pw = new PrintWriter(sw);

							new Throwable().printStackTrace(pw);

							buffer.append("\n");
							buffer.append(sw.toString());
						}

						// Messages flagged FLAG_STACK_TRACE are excluded from analytics.
						if (analyticsTracker != null && (flags & LogFlags.FLAG_STACK_TRACE) == 0) {
							// analytics tracking
							boolean isNative = (flags & LogFlags.FLAG_NATIVE) != 0;

							String category = (isNative ? "Native" : "Java") + buffer.toString();
							analyticsTracker.trackException(category);
						}
					}
				}
			}

		}
	}

	/** Logs a message with the exception that came with it; the calling class is taken from the stack trace. */
	public static void logException(int flags, String message, Throwable t) {
		log(flags, message, t);
	}

	public static void setAnalyticsTracker(OnAnalyticsTrackException tracker) {
		Logger.analyticsTracker = tracker;
	}

}
