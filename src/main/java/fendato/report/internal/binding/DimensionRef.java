package fendato.report.internal.binding;

import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * DimensionRef is a dimension of an olap cube selected in a cube binding,
 * at one of its levels, optionally narrowed to one member by a filter.
 */
public class DimensionRef extends BaseField {
   /**
    * Create an empty dimension ref.
    */
   public DimensionRef() {
      super();
   }

   /**
    * Create a copy of a dimension ref.
    */
   public DimensionRef(DimensionRef ref) {
      super(ref);
      name = ref.name;
      datasource = ref.datasource;
      cube = ref.cube;
      level = ref.level;
      filter = ref.filter;
   }

   /**
    * Get the dimension name.
    */
   public String getName() {
      return getAttribute();
   }

   /**
    * Set the dimension name.
    */
   public void setName(String name) {
      this.name = name == null ? "" : name;
   }

   /**
    * The attribute of a dimension is its name.
    */
   public String getAttribute() {
      return name;
   }

   /**
    * Get the data source of the cube.
    */
   public String getDatasource() {
      return datasource;
   }

   /**
    * Set the data source of the cube.
    */
   public void setDatasource(String datasource) {
      this.datasource = datasource;
   }

   /**
    * Get the cube.
    */
   public String getCube() {
      return cube;
   }

   /**
    * Set the cube.
    */
   public void setCube(String cube) {
      this.cube = cube;
   }

   /**
    * Get the level of the dimension.
    */
   public String getLevel() {
      return level;
   }

   /**
    * Set the level of the dimension.
    */
   public void setLevel(String level) {
      this.level = level;
   }

   /**
    * Get the member the dimension is narrowed to, null for none.
    */
   public Object getFilter() {
      return filter;
   }

   /**
    * Set the member the dimension is narrowed to.
    */
   public void setFilter(Object filter) {
      this.filter = filter;
   }

   protected void writeAttributes(PrintWriter writer) {
      super.writeAttributes(writer);
      writeAttribute(writer, "name", name);
      writeAttribute(writer, "datasource", datasource);
      writeAttribute(writer, "cube", cube);
      writeAttribute(writer, "level", level);
      writeAttribute(writer, "filter", filter == null ? null : filter.toString());
   }

   protected void parseAttributes(Element tag) throws Exception {
      super.parseAttributes(tag);
      setName(Tool.getAttribute(tag, "name"));
      datasource = Tool.getAttribute(tag, "datasource");
      cube = Tool.getAttribute(tag, "cube");
      level = Tool.getAttribute(tag, "level");
      filter = Tool.getAttribute(tag, "filter");
   }

   private String name = "";
   private String datasource;
   private String cube;
   private String level;
   private Object filter;
}
