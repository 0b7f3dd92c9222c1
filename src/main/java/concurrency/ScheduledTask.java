/*
 * Base for tasks that count as reusable unless a subclass overrides isReusable.
 */
package concurrency;

public abstract class ScheduledTask {
    public boolean isReusable() {
        return true;
    }
}
