package fendato.report.internal.binding;

import fendato.report.ReportLog;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.w3c.dom.Element;

/**
 * ChartOption contains the label and dataset label date formats.
 */
public class ChartOption extends BindingOption {
   /**
    * Set the format of date labels.
    * @param fmt the date format.
    */
   public void setLabelDateFormat(String fmt) {
      this.labelFmt = fmt;
   }

   /**
    * Get the date format.
    * @return the format of date labels.
    */
   public String getLabelDateFormat() {
      return this.labelFmt;
   }

   /**
    * Get the date format used for label.
    */
   public DateFormat getLabelFormat() {
      try {
         // A null pattern gives no format, an empty pattern gives the default date format, and any
         // other pattern is used as given.
         return (labelFmt != null) ?
            ((labelFmt.length() > 0) ? new SimpleDateFormat(labelFmt) :
             DateFormat.getDateInstance()) : null;
      }
      catch(Exception e) {
         // An invalid pattern makes SimpleDateFormat throw; this is logged and null is returned,
         // so a bad pattern looks the same as none.
         ReportLog.print(e, 4);
         return null;
      }
   }

   /**
    * Set the format of date data set labels.
    * @param  fmt  the date format.
    */
   public void setDatasetLabelDateFormat(String fmt) {
      this.datasetLabelFmt = fmt;
   }

   /**
    * Get the date format of date data set labels.
    * @return the format of date dataset labels.
    */
   public String getDatasetLabelDateFormat() {
      return this.datasetLabelFmt;
   }

   /**
    * Get the date format used for dataset label.
    */
   public DateFormat getDatasetLabelFormat() {
      try {
         // Same rule as the label format: null gives none, empty gives the default date format.
         return (datasetLabelFmt != null) ?
            ((datasetLabelFmt.length() > 0) ? new SimpleDateFormat(datasetLabelFmt) :
             DateFormat.getDateInstance()) : null;
      }
      catch(Exception e) {
         ReportLog.print(e, 4);
         return null;
      }
   }

   /**
    * Clear the option to its initial state.
    */
   public void clear() {
      labelFmt = null;
      datasetLabelFmt = null;
   }

   /**
    * Clone this option.
    */
   public Object clone() {
      try {
         // Both fields are immutable strings, so the shallow copy from the superclass is enough.
         return super.clone();
      }
      catch(Exception e) {
         ReportLog.print(e, 4);
         return null;
      }
   }

   /**
    * Write all attributes of this object to the printer.
    */
   protected void writeAttributes(PrintWriter writer) {
      // A null format is left out of the XML, and parseAttributes reads a missing attribute back
      // as null, so null is kept across a round trip.
      if(labelFmt != null) {
         // The pattern is escaped because it may hold quotes or markup characters that would break
         // the attribute.
         writer.print(" labelFormat=\"" + Tool.escape(labelFmt) + "\"");
      }

      if(datasetLabelFmt != null) {
         writer.print(" datasetLabelFormat=\"" + Tool.escape(datasetLabelFmt) + "\"");
      }
   }

   /**
    * Parse a <code>Element</code> to create the object.
    * @param elem the root element of the object that to be parsed.
    */
   protected void parseAttributes(Element elem, String version, int source) throws Exception {
      labelFmt = Tool.getAttribute(elem, "labelFormat");
      datasetLabelFmt = Tool.getAttribute(elem, "datasetLabelFormat");
   }

   private String labelFmt = null;
   private String datasetLabelFmt = null;
}
