package org.apache.flink.agents.runtime.async;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.flink.agents.runtime.operator.ActionTask;

/**
 * Runs action tasks so that one can wait for a child graph without blocking the operator. Only
 * the holder of the execution lock touches the runtime: at first the mailbox thread. Each action
 * runs on a worker thread that the mailbox hands the lock to; while the action waits (an internal
 * graph call, an async durable call) it hands the lock back, the mailbox runs other tasks (the
 * child's), and once the wait is over the worker asks for the lock again and goes on when the
 * mailbox gives it. This lock hand-off works on every JDK; stackful suspension through the JDK's
 * continuations (JDK 21+, with jdk.internal.vm exported) would do without the worker threads.
 */
public final class ContinuationActionExecutor implements AutoCloseable {
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition changed = lock.newCondition();
    private final ExecutorService workers =
            Executors.newCachedThreadPool(
                    runnable -> {
                        Thread thread = new Thread(runnable, "agent-action");
                        thread.setDaemon(true);
                        return thread;
                    });
    private final ThreadLocal<ActionTask> running = new ThreadLocal<>();
    private final Thread mailbox;
    /** The holder of the execution lock; null while it passes to a worker. */
    private volatile Thread owner;
    /** Tasks that handed the lock back and were not given it again, with their worker threads. */
    private final Map<ActionTask, Thread> suspended = new HashMap<>();
    private final Deque<ActionTask> resumeRequests = new ArrayDeque<>();

    /** The calling thread becomes the mailbox thread. */
    public ContinuationActionExecutor() {
        this.mailbox = Thread.currentThread();
        this.owner = mailbox;
    }

    /** Whether this JVM offers the continuations of JDK 21+ to this code. */
    public static boolean isContinuationSupported() {
        return Runtime.version().feature() >= 21
                && Object.class
                        .getModule()
                        .isExported(
                                "jdk.internal.vm", ContinuationActionExecutor.class.getModule());
    }

    public boolean holdsExecutionLock() {
        return owner == Thread.currentThread();
    }

    /** True on the worker of an action task that holds the lock: it can hand the lock back. */
    public boolean canHandOffExecutionLock() {
        return running.get() != null && holdsExecutionLock();
    }

    /**
     * Mailbox: runs the body on a worker that holds the lock, and returns once it ended (true) or
     * handed the lock back (false).
     */
    public boolean start(ActionTask task, Runnable body) throws InterruptedException {
        lock.lock();
        try {
            owner = null;
            workers.execute(() -> runOnWorker(task, body));
            return awaitLockBack(task);
        } finally {
            lock.unlock();
        }
    }

    public boolean hasSuspended() {
        lock.lock();
        try {
            return !suspended.isEmpty();
        } finally {
            lock.unlock();
        }
    }

    /** Mailbox: waits until a suspended task asks for the lock, and returns that task. */
    public ActionTask awaitResumable() throws InterruptedException {
        lock.lock();
        try {
            while (resumeRequests.isEmpty()) {
                changed.await();
            }
            return resumeRequests.poll();
        } finally {
            lock.unlock();
        }
    }

    /** Mailbox: gives the lock back to the task; returns as start does. */
    public boolean resume(ActionTask task) throws InterruptedException {
        lock.lock();
        try {
            owner = suspended.remove(task);
            changed.signalAll();
            return awaitLockBack(task);
        } finally {
            lock.unlock();
        }
    }

    /** Worker: hands the lock to the mailbox, runs the wait, then takes the lock back. */
    public <T> T handOff(Callable<T> wait) throws Exception {
        ActionTask task = running.get();
        lock.lock();
        try {
            suspended.put(task, Thread.currentThread());
            owner = mailbox;
            changed.signalAll();
        } finally {
            lock.unlock();
        }
        T value = null;
        Exception failure = null;
        try {
            value = wait.call();
        } catch (Exception e) {
            failure = e;
        }
        lock.lock();
        try {
            resumeRequests.add(task);
            changed.signalAll();
            while (owner != Thread.currentThread()) {
                changed.awaitUninterruptibly();
            }
        } finally {
            lock.unlock();
        }
        if (failure != null) {
            throw failure;
        }
        return value;
    }

    private void runOnWorker(ActionTask task, Runnable body) {
        lock.lock();
        owner = Thread.currentThread();
        lock.unlock();
        running.set(task);
        try {
            body.run();
        } finally {
            running.remove();
            lock.lock();
            try {
                owner = mailbox;
                changed.signalAll();
            } finally {
                lock.unlock();
            }
        }
    }

    private boolean awaitLockBack(ActionTask task) throws InterruptedException {
        while (owner != mailbox) {
            changed.await();
        }
        return !suspended.containsKey(task);
    }

    @Override
    public void close() {
        workers.shutdownNow();
    }
}
