package fendato.uql.builder;

import fendato.util.GroupedThread;

/**
 * Loads and shows a query in the build pane in the background.
 */
class QueryLoadThread extends GroupedThread {
    /**
     * Keeps the listener only to reach its pane when the thread runs.
     */
    QueryLoadThread(XBuildPaneSelectionListener listener, String qname)
           {
	this.listener = listener;
	this.qname = qname;
    }

    public void run() {
	// Runs off the event thread, so showQuery must cope with being called outside the Swing event
	// thread.
	listener.pane.showQuery(qname);
    }

    private final String qname;
    private final XBuildPaneSelectionListener listener;
}
