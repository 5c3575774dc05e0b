package fendato.uql.builder;

import java.util.EventListener;

/**
 * Listener for RemoveEvent.
 */
public interface RemoveListener extends EventListener {
   /**
	 * Called when an item is about to be removed.
	 */
	public void actionPerformed(RemoveEvent event);
}
