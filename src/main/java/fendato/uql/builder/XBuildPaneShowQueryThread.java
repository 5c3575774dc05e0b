package fendato.uql.builder;

import fendato.util.GroupedThread;

/**
 * Opens a dropped query in the build pane on a separate thread.
 */
class XBuildPaneShowQueryThread extends GroupedThread {
	    /**
	     * Keeps the drop target and the query name, so showQuery runs on this thread rather than
	     * in the drop handler.
	     */
	    XBuildPaneShowQueryThread(XBuildPane.TreeDropTarget target, String name) {
		this.target = target;
		this.name = name;
	    }

	    @Override
		public void run() {
		// Calls showQuery on the pane enclosing target, with the name captured at construction.
		target.buildPane.showQuery(name);
	    }

	    private final XBuildPane.TreeDropTarget target;
	    private final String name;
	}
