package fendato.uql;

/**
 * A dynamic query is built at run time rather than read from the query
 * registry, such as the cube selection of an analysis. It names its data
 * source; the engine runs it with the OLAP processor that Config names.
 */
public abstract class XDynamicQuery extends XQuery {
   /**
    * Create a dynamic query.
    * @param type the query type.
    */
   protected XDynamicQuery(String type) {
      super(type);
   }

   /**
    * Get the name of the data source.
    */
   public String getSource() {
      return source;
   }

   /**
    * Set the name of the data source.
    */
   public void setSource(String source) {
      this.source = source;
   }

   /**
    * This is the name of the data source the query runs on.
    */
   private String source;
}
