/*
 * Logs the error code that a command's result carries under item id 1000, or 0 when it is absent.
 */
package unnamed;

public class CommandErrorLogger {

	private CommandErrorLogger() {
	}
	
	public static void logCommandError(int command, ItemReader result) {
		int error = result.getInt(1000, 0);
		// Codes 20000 through 20999 inclusive are logged as warnings; any other code, 0 included,
		// gets the error and native flags.
		int usecase = (error >= 20000 && error <= 20999)? LogFlags.FLAG_WARNING : LogFlags.FLAG_ERROR + LogFlags.FLAG_NATIVE;
		Logger.log(usecase,
				   CommandErrorLogger.class,
				   new Object[]{ "Command: ", command,
				   				 " returned perseus error: ", error });
	}
	
}
