/*
 * Scheduled task that only carries a parallelism level, fixed once in the constructor.
 */
package concurrency;

final class ParallelismLimit extends ScheduledTask {
    public final int parallelism;

    public ParallelismLimit(int parallelism) {
        this.parallelism = parallelism;
    }
}
