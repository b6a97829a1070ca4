/*
 * The contract TaskRunner drives: addInput queues inputs, peekInput reads the head, execute runs
 * it and advance drops it, while state, retry count and isFailed decide whether a run is retried.
 */
package unnamed;

public interface Task {
    void sendResult(int paramInt, Object paramObject);

    void addInput(Object paramObject);

    void execute(Object paramObject);

    void attachRunner(TaskRunner paramTaskRunner);

    String getName();

    int getRetryCount();

    int getTimeout();

    TaskState getState();

    void setState(TaskState paramTaskState);

    boolean isFailed();

    Object getResult();

    Object peekInput();

    void advance();

    boolean isQueueEmpty();
}
