package DraleNix;

/** Where a script executor queues the work it hands on. */
public interface TaskQueue {
    void submit(Runnable task);
}
