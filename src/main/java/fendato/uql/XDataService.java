package fendato.uql;

import fendato.uql.schema.UserVariable;

import java.util.Enumeration;

/**
 * The data service runs queries.
 *
 * @see XFactory#getDataService
 */
public interface XDataService {
   /**
    * Run a query.
    * @param session the session of the caller.
    * @param query the query.
    * @param vars the values of the variables of the query, may be null.
    * @return the result, a tree or a table (XTableNode).
    */
   public XNode execute(Object session, XQuery query, VariableTable vars)
      throws Exception;

   /**
    * Run a query of the registry.
    * @param session the session of the caller.
    * @param name the query name.
    * @param vars the values of the variables of the query, may be null.
    * @return the result, a tree or a table (XTableNode).
    * @throws Exception if the query is not in the registry or fails.
    */
   public XNode execute(Object session, String name, VariableTable vars)
      throws Exception;

   /**
    * Get the variables of a query.
    * @param session the session of the caller.
    * @param prompt true for the variables the user is prompted for only.
    */
   public UserVariable[] getQueryParameters(Object session, XQuery query,
                                            boolean prompt)
      throws Exception;

   /**
    * Get the distinct members of a level of a cube dimension, under the
    * members chosen for the levels above it.
    * @param source the data source of the cube.
    * @param session the session of the caller.
    * @param vars the values of variables, may be null.
    * @param hints extra information for the OLAP processor, may be null.
    * @param cube the cube name.
    * @param dimension the dimension name.
    * @param level the level name.
    * @param filters the members chosen for the levels above, from the top.
    * @return the member values.
    */
   public Enumeration getLevelMembers(String source, Object session,
                                      VariableTable vars, String[] hints,
                                      String cube, String dimension,
                                      String level, Object[] filters)
      throws Exception;
}
