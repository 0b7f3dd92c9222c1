/*
 * Base for scheduled tasks that always report themselves as not reusable.
 */
package concurrency;

public abstract class NonReusableTask extends ScheduledTask {
    @Override
    public boolean isReusable() {
        return false;
    }
}
