package uk.co.norrotec.thread;

/**
 * A group of managed threads which can be asked to exit together.
 */
public class ManagedThreadGroup extends ThreadGroup {

    private volatile boolean exitRequested = false;

    public ManagedThreadGroup(String name) {
        super(name);
    }

    /**
     * Asks every thread of the group to exit, and interrupts them.
     */
    public void requestExit() {
        exitRequested = true;
        interrupt();
    }

    public boolean isExitRequested() {
        return exitRequested;
    }

    /**
     * Reports a problem of one of the threads; writes to System.err unless overridden.
     */
    public void report(Thread thread, Throwable e) {
        System.err.println(thread.getName() + ": " + e);
    }

    public void uncaughtException(Thread thread, Throwable e) {
        if (!(e instanceof ManagedThread.Exit))
            report(thread, e);
    }
}
