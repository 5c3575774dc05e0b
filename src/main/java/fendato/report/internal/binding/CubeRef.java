package fendato.report.internal.binding;

import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * A dimension or measure of an olap cube selected in a cube binding
 * (DimensionRef, MeasureRef): its name, and the cube and data source it
 * belongs to.
 */
abstract class CubeRef extends BaseField {
   /**
    * Create an empty ref.
    */
   CubeRef() {
      super();
   }

   /**
    * Create a copy of a ref.
    */
   CubeRef(CubeRef ref) {
      // The base part is copied by the super constructor; the name, data source and cube are
      // copied here.
      super(ref);
      name = ref.name;
      datasource = ref.datasource;
      cube = ref.cube;
   }

   /**
    * Get the name of the dimension or measure.
    */
   public String getName() {
      // Name and attribute are one value, so a subclass overriding getAttribute changes the name
      // as well.
      return getAttribute();
   }

   /**
    * Set the name of the dimension or measure.
    */
   public void setName(String name) {
      // A null name is stored as "", so the name is never null.
      this.name = name == null ? "" : name;
   }

   /**
    * The attribute of a dimension or measure is its name.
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

   protected void writeAttributes(PrintWriter writer) {
      super.writeAttributes(writer);
      writeAttribute(writer, "name", name);
      writeAttribute(writer, "datasource", datasource);
      writeAttribute(writer, "cube", cube);
   }

   protected void parseAttributes(Element tag) throws Exception {
      super.parseAttributes(tag);
      // Going through setName turns a missing name attribute into ""; the data source and cube
      // stay null when absent.
      setName(Tool.getAttribute(tag, "name"));
      datasource = Tool.getAttribute(tag, "datasource");
      cube = Tool.getAttribute(tag, "cube");
   }

   private String name = "";
   private String datasource;
   private String cube;
}
