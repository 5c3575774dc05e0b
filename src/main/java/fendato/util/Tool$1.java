package fendato.util;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Tool provides utility functions that are useful when developing a GUI.
 */
class Tool {
	/**
	 * This method insures that the window is at least the minimum size.
	 *
	 * @param window the window being listened to
	 * @param minimumSize the minimum size
	 */
	static void ensureSize(final Window window, final Dimension minimumSize) {
		// The check runs only after a resize event, so a window that starts below the minimum is
		// not enlarged until it is resized.
		window.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				Dimension dim = window.getSize();

				if(dim.width < minimumSize.width ||
					dim.height < minimumSize.height) {
					// only resize if less than minimum
					int width = Math.max(minimumSize.width, dim.width);
					int height = Math.max(minimumSize.height, dim.height);
					window.setSize(width, height);
				}
			}
		});
	}
}
