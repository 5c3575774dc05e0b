package fendato.util;

import java.util.EventListener;

/**
 * A rename listener is notified when a name is changed.
 */
public interface RenameListener extends EventListener {
	/**
	 * Called when a name is changed.
	 */
	public void valueChanged(RenameEvent evt);
}
