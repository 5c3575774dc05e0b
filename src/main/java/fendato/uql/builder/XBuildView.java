package fendato.uql.builder;

import fendato.uql.XDataSource;
import fendato.uql.XQuery;
import fendato.uql.XRepository;
import fendato.util.RenameListener;

import java.awt.event.ActionListener;

/**
 * Abstract view for XDataSource and XQuery builder.
 */
public interface XBuildView {
    /**
     * Get the data repository.
     * @return the data repository.
     */
    public XRepository getRepository();

    /**
     * Get the user session.
     */
    public Object getSession();

    /**
     * Show the query with the given name.
     * @param qname - query name
     */
    public void showQuery(String qname);

    /**
     * Create a new data source.
     * @param name - name of the new data source to add
     * @return the new data source created
     */
    public XDataSource newDataSource(String name);

    /**
     * Create a new query from the given datasource item.
     * @param item - name of the data source
     * @param name - name of the new query associated
     */
    public XQuery newQuery(String item, String name);

    /**
     * Add a listener that is notified when an action is performed in this view.
     */
    public void addActionListener(ActionListener listener);

    /**
     * Remove a listener that is notified when an action is performed in this view.
     */
    public void removeActionListener(ActionListener listener);

    /**
     * Add a listener that is notified when data source/query is renamed.
     */
    public void addRenameListener(RenameListener listener);

    /**
     * Remove a listener that is notified when data source/query is renamed.
     */
    public void removeRenameListener(RenameListener listener);

    /**
     * Add a listener that is notified when data source/query is removed.
     */
    public void addRemoveListener(RemoveListener listener);

    /**
     * Remove a listener that is notified when data source/query is removed.
     */
    public void removeRemoveListener(RemoveListener listener);

    /**
     * Check if value is changed.
     * @return<tt>true</tt> if value is changed and not saved.,
     * <tt>false</tt> otherwise.
     */
    public boolean isValueChanged();

    /**
     * Restart the builder view.
     */
    public void restart();

    /**
     * Show the view.
     */
    public void show();
}
