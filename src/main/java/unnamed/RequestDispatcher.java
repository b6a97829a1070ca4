package unnamed;

/**
 * Hands requests to the tasks that handle them (only the call this part of the app makes).
 */
public class RequestDispatcher {

	/** Runs the task with this input. */
	public static void executeWith(Task task, Object input) {
		task.execute(input);
	}
}
