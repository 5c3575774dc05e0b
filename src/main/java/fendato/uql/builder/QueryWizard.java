package fendato.uql.builder;

import fendato.uql.XQuery;

import java.awt.Frame;
import java.awt.event.ActionListener;

/**
 * QueryWizard is the interface for providing integration between a report
 * design environment (such as Composer) and a query builder.
 */
public interface QueryWizard {

	/**
	 * Show the query builder.
	 * @param parent parent component.
	 * @param listener the listener called when the query builder is terminated.
	 */
	public void show(Frame parent, ActionListener listener);

	/**
	 * The query specified will be shown when the query wizard is activated.
	 */
	public void setQuery(XQuery query);

	/**
	 * Return the query designed.
	 */
	public XQuery getQuery();

	/**
	 * Set the session for the query builder. The session is used in a report
	 * design environment to communicate between the query builder and the
	 * report designer.
	 */
	public void setSession(Object session);

	/**
	 * Return true if the query wizard is canceled.
	 */
	public boolean isCanceled();

	/**
	 * Set the title of the query wizard.
	 */
	public void setTitle(String title);

	/**
	 * Get the title of the query wizard.
	 */
	public String getTitle();
}
