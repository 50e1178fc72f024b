/*
 * Contract for cutting a stack-frame array down; it returns the frames to keep.
 */
package app.trace;

public interface StackTrimmer {
    public abstract StackTraceElement[] trim(StackTraceElement[] stackTraceElements);
}
