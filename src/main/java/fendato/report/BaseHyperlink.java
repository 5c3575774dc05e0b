package fendato.report;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The link, link type, target frame and named parameters that a hyperlink
 * definition (Hyperlink) and a hyperlink of a printed paintable
 * (Hyperlink.Ref) both have.
 */
abstract class BaseHyperlink implements Serializable, Cloneable {
   /**
    * Create a link of a type, REPORT_LINK or WEB_LINK.
    */
   BaseHyperlink(int type) {
      this.type = type;
   }

   /**
    * Get the link, a report name or a URL.
    */
   public String getLink() {
      return link;
   }

   /**
    * Set the link, a report name or a URL.
    */
   public void setLink(String link) {
      this.link = link;
   }

   /**
    * Get the link type, REPORT_LINK or WEB_LINK.
    */
   public int getLinkType() {
      return type;
   }

   /**
    * Set the link type, REPORT_LINK or WEB_LINK.
    */
   public void setLinkType(int type) {
      this.type = type;
   }

   /**
    * Get the target frame the link is opened in.
    */
   public String getTargetFrame() {
      return frame;
   }

   /**
    * Set the target frame the link is opened in.
    */
   public void setTargetFrame(String frame) {
      this.frame = frame;
   }

   /**
    * Check if the parameters of the report are passed with the link.
    */
   public boolean isSendReportParameters() {
      return sendParams;
   }

   /**
    * Get the names of the parameters.
    */
   public Enumeration getParameterNames() {
      return params.keys();
   }

   /**
    * Get the number of parameters.
    */
   public int getParameterCount() {
      return params.size();
   }

   /**
    * Set a parameter. A null value removes the parameter.
    */
   void putParameter(String name, Object value) {
      // A null value has to be removed: Hashtable rejects null values with a NullPointerException.
      if(value == null) {
         params.remove(name);
      }
      else {
         params.put(name, value);
      }
   }

   /**
    * Create a copy of the link.
    */
   public Object clone() {
      try {
         BaseHyperlink link = (BaseHyperlink) super.clone();
         // super.clone copies the fields as they are. Without its own table the copy would share
         // params, and a putParameter on either link would change both. The parameter values
         // themselves are still shared.
         link.params = (Hashtable) params.clone();
         return link;
      }
      catch(CloneNotSupportedException ex) {
         // The class implements Cloneable, so super.clone does not throw this here.
         ReportLog.print(ex, 4);
         return null;
      }
   }

   String link;
   int type;
   String frame;
   boolean sendParams = false;
   Hashtable params = new Hashtable(); // parameter name -> field or value
}
