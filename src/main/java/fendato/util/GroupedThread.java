package fendato.util;

import fendato.report.internal.KeyRing;

/**
 * Subclass of Thread, using thread group for setting keyring.
 *
 */
public class GroupedThread extends Thread {
    /**
     * Construct a grouped thread with no target.
     */
    public GroupedThread() {
	// The new thread joins the group that KeyRing gives for the creating thread, rather than the
	// default group.
	super(KeyRing.getThreadGroup(Thread.currentThread()), 
	      "GroupedThread");
    }
    
    /**
     * Construct a grouped thread with target.
     */
    public GroupedThread(Runnable target) {
	super(KeyRing.getThreadGroup(Thread.currentThread()), target);
    }
}
