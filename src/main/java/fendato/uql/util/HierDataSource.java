package fendato.uql.util;

import fendato.uql.XDataSource;
import fendato.uql.XNode;
import fendato.uql.schema.XTypeNode;

/**
 * HierDataSource is the base of the data sources that answer named
 * requests with a tree (XML, text, SOAP, EJB, CORBA and object sources).
 * Each request has a type for its input, a tree of parameter values and
 * a type for its output.
 */
public abstract class HierDataSource extends XDataSource {
   /**
    * Create a data source.
    * @param type data source type.
    */
   protected HierDataSource(String type) {
      // Each subclass passes its own data source type. The requests and their types are defined by
      // the subclass.
      super(type);
   }

   /**
    * Get the number of requests.
    */
   public abstract int getRequestCount();

   /**
    * Get the name of the request at the index.
    */
   public abstract String getRequest(int idx);

   /**
    * Get the parameter values of a request.
    * @return the parameter tree, or null if the request has none.
    */
   public abstract XNode getRequestParameters(String request);

   /**
    * Set the parameter values of a request.
    */
   public abstract void setRequestParameters(String request, XNode params);

   /**
    * Get the type of the parameters of a request.
    */
   public abstract XTypeNode getRequestInputType(String request);

   /**
    * Get the type of the output of a request.
    */
   public abstract XTypeNode getRequestOutputType(String request);
}
