package fendato.report.internal.binding;

import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * DimensionRef is a dimension of an olap cube selected in a cube binding,
 * at one of its levels, optionally narrowed to one member by a filter.
 */
public class DimensionRef extends CubeRef {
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
      level = ref.level;
      // The copy holds the same filter object, not a duplicate.
      filter = ref.filter;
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
      writeAttribute(writer, "level", level);
      // The filter is written with toString and read back as that String, so after writing and
      // reading it is a String whatever type it held before.
      writeAttribute(writer, "filter", filter == null ? null : filter.toString());
   }

   protected void parseAttributes(Element tag) throws Exception {
      super.parseAttributes(tag);
      level = Tool.getAttribute(tag, "level");
      filter = Tool.getAttribute(tag, "filter");
   }

   private String level;
   private Object filter;
}
