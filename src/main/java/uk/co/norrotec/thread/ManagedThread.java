package uk.co.norrotec.thread;

/**
 * A thread of a ManagedThreadGroup, which ends when the group asks it to exit.
 */
public class ManagedThread extends Thread {

    /**
     * Thrown by checkExit to end a managed thread; the group does not report it.
     */
    public static final class Exit extends Error {
        public Exit() {
            super("Thread exit requested");
        }
    }

    private final ManagedThreadGroup group;

    protected ManagedThread(ManagedThreadGroup group, String name) {
        super(group, name);
        this.group = group;
    }

    /**
     * Throws Exit when the current thread is interrupted or its group has requested an exit.
     */
    public static void checkExit() {
        Thread t = Thread.currentThread();
        if (t.isInterrupted())
            throw new Exit();
        ThreadGroup g = t.getThreadGroup();
        if (g instanceof ManagedThreadGroup
                && ((ManagedThreadGroup) g).isExitRequested())
            throw new Exit();
    }

    protected void reportException(Exception e) {
        group.report(this, e);
    }
}
