package unnamed;

/**
 * Static entry to the TaskWorker that CoreModule registered.
 */
public class RequestDispatcher {

	public static void execute(Task task) {
		executeWith(task, null);
	}

	public static void executeWith(Task task, Object input) {
		// A TaskWorker must be registered first; otherwise get returns null and this call throws.
		ServiceLocator.get(TaskWorker.class).execute(task, input);
	}
}
