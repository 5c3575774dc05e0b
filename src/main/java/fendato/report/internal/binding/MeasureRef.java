package fendato.report.internal.binding;

import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * MeasureRef is a measure of an olap cube selected in a cube binding.
 */
public class MeasureRef extends BaseField {
   /**
    * Create an empty measure ref.
    */
   public MeasureRef() {
      super();
   }

   /**
    * Get the measure name.
    */
   public String getName() {
      return getAttribute();
   }

   /**
    * Set the measure name.
    */
   public void setName(String name) {
      this.name = name == null ? "" : name;
   }

   /**
    * The attribute of a measure is its name.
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
    * Get the 80/20 setting: 0 none, 1 ascending, 2 descending.
    */
   public int getEightyTwenty() {
      return eightyTwenty;
   }

   /**
    * Set the 80/20 setting.
    */
   public void setEightyTwenty(int eightyTwenty) {
      this.eightyTwenty = eightyTwenty;
   }

   protected void writeAttributes(PrintWriter writer) {
      super.writeAttributes(writer);
      writeAttribute(writer, "name", name);
      writeAttribute(writer, "datasource", datasource);
      writeAttribute(writer, "cube", cube);
      writer.print(" eightyTwenty=\"" + eightyTwenty + "\"");
   }

   protected void parseAttributes(Element tag) throws Exception {
      super.parseAttributes(tag);
      String val;

      setName(Tool.getAttribute(tag, "name"));
      datasource = Tool.getAttribute(tag, "datasource");
      cube = Tool.getAttribute(tag, "cube");
      eightyTwenty = (val = Tool.getAttribute(tag, "eightyTwenty")) == null ?
         0 : Integer.parseInt(val);
   }

   private String name = "";
   private String datasource;
   private String cube;
   private int eightyTwenty = 0;
}
