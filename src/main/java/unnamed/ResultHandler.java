package unnamed;

/**
 * Marks a task that reports results through AbstractTask.reportResult.
 */
public interface ResultHandler {
}
