/*
 * Each constructor makes the shared LogSender instance this thread's own uncaught-exception
 * handler, so a throwable escaping run goes to it ahead of the group or default handler. LogSender
 * must therefore implement Thread.UncaughtExceptionHandler.
 */
package com.lanrario;

// Thread that reports uncaught exceptions through LogSender
public class ExceptionHandlingThread extends Thread {
    public ExceptionHandlingThread() {
        super();
        setUncaughtExceptionHandler(LogSender.getInstance());
    }

    public ExceptionHandlingThread(Runnable target,
                                   String name) {
        super(target, name);
        setUncaughtExceptionHandler(LogSender.getInstance());
    }
    
    public ExceptionHandlingThread(Runnable target,
                                   String name, int threadPriority) {
        super(target, name);
        setUncaughtExceptionHandler(LogSender.getInstance());
        // Priority is set after construction, and setPriority throws IllegalArgumentException for
        // values outside MIN_PRIORITY to MAX_PRIORITY.
        setPriority(threadPriority);
    }
}
