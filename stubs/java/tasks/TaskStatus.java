// Stand-in for a Play services task status (R8-renamed internal).
package tasks;

public final class TaskStatus {

    public static final Object DEFAULT = new Object();

    private TaskStatus() {
    }
}
