package fendato.uql;

import fendato.uql.erm.XDataModel;

/**
 * The repository lists, gets, saves and removes the data sources and
 * queries of the registry, with the data models and domains defined on
 * the data sources. Changes are written to the registry files.
 *
 * @see XFactory#getRepository
 */
public interface XRepository {
   /**
    * Get the names of all data sources.
    */
   public String[] getDataSourceNames();

   /**
    * Get a data source.
    * @return the data source, or null if none has the name.
    */
   public XDataSource getDataSource(String name);

   /**
    * Add or replace a data source and save the registry.
    * @param dx the data source.
    * @param oldname the name the data source had before, if it was
    * renamed; null if it was not.
    */
   public void updateDataSource(XDataSource dx, String oldname)
      throws Exception;

   /**
    * Remove a data source and save the registry.
    */
   public void removeDataSource(String name) throws Exception;

   /**
    * Get the names of all queries.
    */
   public String[] getQueryNames();

   /**
    * Get a query.
    * @return the query, or null if none has the name.
    */
   public XQuery getQuery(String name);

   /**
    * Remove a query and save the registry.
    */
   public void removeQuery(String name) throws Exception;

   /**
    * Get the domain of a data source.
    * @return the domain, or null if the data source has none.
    */
   public XDomain getDomain(String name);

   /**
    * Remove the domain of a data source and save the registry.
    */
   public void removeDomain(String name) throws Exception;

   /**
    * Get the data model of a data source.
    * @return the data model, or null if the data source has none.
    */
   public XDataModel getDataModel(String name);

   /**
    * Add or replace a data model and save the registry.
    */
   public void updateDataModel(XDataModel model) throws Exception;

   /**
    * Test the connection to a data source.
    * @param session the session of the caller.
    * @param vars the values of the parameters of the data source.
    * @throws Exception if the data source can not be reached.
    */
   public void testDatasource(Object session, XDataSource dx,
                              VariableTable vars) throws Exception;

   /**
    * Get the meta data of a data source, as its handler describes it.
    * @param session the session of the caller.
    * @param node what to describe, as the handler defines it.
    */
   public XNode getMetaData(Object session, XDataSource dx, XNode node)
      throws Exception;
}
