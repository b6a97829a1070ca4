package unnamed;

/**
 * Possible states of {@link Task}.
 * 
 */
public enum TaskState {

	/**
	 * Waiting in Task Queue
	 */
	PENDING,
	/**
	 * Task is running
	 */
	RUNNING,
	/**
	 * Task now available for other tasks
	 */
	FINISHED,
	/**
	 * Task returned error during its execution and is now available for other
	 * tasks
	 */
	FINISHED_WITH_ERROR;
}
