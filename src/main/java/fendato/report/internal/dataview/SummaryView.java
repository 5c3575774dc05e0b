package fendato.report.internal.dataview;

import fendato.report.internal.XMLSerializable;
import fendato.report.internal.binding.DataAttr;
import fendato.report.internal.binding.SummaryAttr;
import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A SummaryView is a named summary setting of a table.
 */
public class SummaryView implements XMLSerializable {
   /**
    * Normal summary table.
    */
   public static final int NORMAL = 1;
   /**
    * Crosstab summary table.
    */
   public static final int CROSSTAB = 2;
   /**
    * Chart summary table.
    */
   public static final int CHART = 3;

   /**
    * Create an empty summary view.
    */
   public SummaryView() {
      // The name defaults to an empty string, not null, so writeXML never writes the text "null"
      // for it.
      this("");
   }

   /**
    * Create a summary view with a name.
    */
   public SummaryView(String name) {
      setName(name);
   }

   /**
    * Get the summary view's name.
    */
   public String getName() {
      return (name);
   }

   /**
    * Set the summary view's name.
    */
   public void setName(String nm) {
      this.name = nm;
   }

   /**
    * Get the description of this summary view.
    */
   public String getDescription() {
      return description;
   }

   /**
    * Set the description of this summary view.
    */
   public void setDescription(String desc) {
      this.description = desc;
   }

   /**
    * Get the type of summary: NORMAL, CROSSTAB or CHART.
    */
   public int getType() {
      return type;
   }

   /**
    * Set the type of the summary.
    */
   public void setType(int type) {
      this.type = type;
   }

   /**
    * Get the SummaryAttr of this view.
    */
   public SummaryAttr getSummaryAttr() {
      return summaryAttr;
   }

   /**
    * Set the SummaryAttr of this view.
    */
   public void setSummaryAttr(SummaryAttr summaryAttr) {
      this.summaryAttr = summaryAttr;
   }

   /**
    * Clone this object.
    */
   public Object clone() {
      SummaryView view = new SummaryView();

      view.setName(getName());
      view.setType(getType());
      view.setDescription(getDescription());
      // A view with no summary attribute keeps a null one, as writeXML allows.
      if(getSummaryAttr() != null) {
         view.setSummaryAttr((SummaryAttr)getSummaryAttr().clone());
      }

      return view;
   }

   public void writeXML(PrintWriter writer) {
      // The name is escaped before it goes into an attribute.
      writer.println("<summaryView name=\"" + Tool.escape(getName()) + "\" " +
         "type=\"" + getType() + "\">");

      writer.println("<description><![CDATA[" + getDescription() +
         "]]></description>");

      if(summaryAttr != null) {
         summaryAttr.writeXML(writer);
      }

      writer.println("</summaryView>");
   }

   public void parseXML(Element root) throws Exception {
      String val = null;
      NodeList nodes = null;

      if((val = Tool.getAttribute(root, "name")) != null) {
         setName(val);
      }

      if((val = Tool.getAttribute(root, "type")) != null) {
         setType(Integer.parseInt(val));
      }

      nodes = Tool.getChildNodesByTagName(root, "description");
      // A description element is required; without one, item(0) returns null and the lookup fails.
      val = Tool.getValue((Element) nodes.item(0));

      if(val != null) {
         setDescription(val);
      }

      nodes = Tool.getChildNodesByTagName(root, "filter");
      // The summary is also read from a "filter" element, and its class attribute chooses the
      // concrete DataAttr type.
      val = Tool.getAttribute((Element) nodes.item(0), "class");

      if(val != null) {
         // the class attribute names a class in the binding package
         Object obj = Class.forName("fendato.report.internal.binding." +
            val).newInstance();

         ((DataAttr) obj).parseXML((Element) nodes.item(0));

         // The parsed object must be a SummaryAttr, or this cast throws a ClassCastException.
         setSummaryAttr((SummaryAttr) obj);
      }
   }

   private String name = "";
   private String description = "";
   /**
    * New views default to NORMAL, and parseXML changes the type only when a type attribute is
    * present.
    */
   private int type = NORMAL;
   private SummaryAttr summaryAttr = null;
}
