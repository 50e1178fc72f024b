package app.services;

/**
 * Executes tasks, optionally after a delay.
 */
public interface TaskExecutor {
    /**
     * Executes a task.
     *
     * @param command the task to execute
     */
    void post(Runnable command);

    /**
     * Executes a task after a delay.
     *
     * @param command the task to execute
     * @param delay the time to wait before running the task.
     */
    void postDelayed(Runnable command, long delay);
}
