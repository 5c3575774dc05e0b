package fendato.uql.builder;

import fendato.uql.XQuery;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;

/**
 * QueryProperty is the base class of all query property pane.
 */
public abstract class QueryProperty extends PropertyPane {
	/**
	 * Set the query to the property sheet.
	 *
	 * @param query query specified.
	 */
	public abstract void setQuery(XQuery query);

	/**
	 * Get the query.
	 *
	 * @return query from the query property sheet.
	 */
	public abstract XQuery getQuery();

	/**
	 * Preview the query results.
	 */
	public abstract void preview();

	/**
	 * Get the command buttons.
	 */
	public Component getCommandPane() {
		// Subclasses without extra command buttons inherit null, so callers must check for it.
		return null;
	}

	/**
	 * Set the session.
	 */
	public void setSession(Object session) {
		this.session = session;
	}

	/**
	 * Get the session object.
	 */
	public Object getSession() {
		return this.session;
	}

	/**
	 * Add an action listener for preview.
	 */
	public void addPreviewListener(ActionListener listener) {
		previewListeners.add(listener);
	}

	/**
	 * Remove an action listener.
	 */
	public void removePreviewListener(ActionListener listener) {
		previewListeners.remove(listener);
	}

	/**
	 * Fire preview action.
	 */
	public void firePreview(ActionEvent event) {
		// The set holds each listener only once, and the order in which listeners are called is
		// not defined.
		for(Iterator it = previewListeners.iterator(); it.hasNext();) {
			ActionListener listener = (ActionListener) it.next();
			listener.actionPerformed(event);
		}
	}

	Object session;

	/**
	 * Because this is a HashSet, adding the same listener again has no effect, and a single remove
	 * call fully detaches it.
	 */
	HashSet<ActionListener> previewListeners = new HashSet<>();
}
