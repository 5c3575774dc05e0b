package fendato.report;

import fendato.report.internal.XMLException;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A hyperlink of an element. The link is a report name (a report link) or
 * a URL (a web link). Parameters are passed with the link; the value of a
 * parameter comes from a field (a column) of the data the element shows.
 */
public class Hyperlink implements Serializable, Cloneable {
   /**
    * The link is the name of a report.
    */
   public static final int REPORT_LINK = 0;
   /**
    * The link is a URL.
    */
   public static final int WEB_LINK = 1;

   /**
    * Create an empty hyperlink.
    */
   public Hyperlink() {
   }

   /**
    * Create a hyperlink. A link with a protocol ("://") or an absolute
    * path is a web link, any other link is a report link.
    * @param link the report name or the URL.
    */
   public Hyperlink(String link) {
      this.link = link;
      this.type = (link != null &&
         (link.indexOf("://") >= 0 || link.startsWith("/"))) ?
         WEB_LINK : REPORT_LINK;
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
    * Set whether the parameters of the report are passed with the link.
    */
   public void setSendReportParameters(boolean send) {
      this.sendParams = send;
   }

   /**
    * Get the field a parameter takes its value from.
    */
   public String getParameterField(String name) {
      return (String) params.get(name);
   }

   /**
    * Set the field a parameter takes its value from. A null field removes
    * the parameter.
    */
   public void setParameterField(String name, String field) {
      if(field == null) {
         params.remove(name);
      }
      else {
         params.put(name, field);
      }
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
    * Create a copy of the hyperlink.
    */
   public Object clone() {
      try {
         Hyperlink link = (Hyperlink) super.clone();
         link.params = (Hashtable) params.clone();
         return link;
      }
      catch(CloneNotSupportedException ex) {
         ReportLog.print(ex, 4);
         return null;
      }
   }

   public String toString() {
      return "Hyperlink[" + link + "," + params + "]";
   }

   /**
    * A hyperlink with the parameter values filled in, as it is attached to
    * a printed paintable.
    */
   public static class Ref implements Serializable, Cloneable {
      /**
       * Create an empty link.
       */
      public Ref() {
      }

      /**
       * Create a link from a hyperlink definition. The parameter values
       * are set later with setParameter.
       */
      public Ref(Hyperlink link) {
         this.link = link.getLink();
         this.type = link.getLinkType();
         this.frame = link.getTargetFrame();
         this.sendParams = link.isSendReportParameters();
      }

      /**
       * Get the link, a report name or a URL.
       */
      public String getLink() {
         return link;
      }

      /**
       * Set the link.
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
       * Set the link type.
       */
      public void setLinkType(int type) {
         this.type = type;
      }

      /**
       * Get the target frame.
       */
      public String getTargetFrame() {
         return frame;
      }

      /**
       * Set the target frame.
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
       * Get the value of a parameter.
       */
      public Object getParameter(String name) {
         return params.get(name);
      }

      /**
       * Set the value of a parameter. A null value removes the parameter.
       */
      public void setParameter(String name, Object value) {
         if(value == null) {
            params.remove(name);
         }
         else {
            params.put(name, value);
         }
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
       * Write the link as a HyperlinkDef tag.
       */
      public void writeXML(PrintWriter writer) {
         writer.print("<HyperlinkDef Link=\"" + Tool.escape(link) +
                      "\" LinkType=\"" + type + "\" SendReportParameters=\"" +
                      sendParams + "\"");

         if(frame != null) {
            writer.print(" TargetFrame=\"" + Tool.escape(frame) + "\"");
         }

         writer.println(">");
         Enumeration names = params.keys();

         while(names.hasMoreElements()) {
            String name = (String) names.nextElement();
            Object value = params.get(name);

            writer.println("<Parameter Name=\"" + Tool.escape(name) +
                           "\" Type=\"" + Tool.getDataType(value) +
                           "\"><![CDATA[" + Tool.getDataString(value) +
                           "]]></Parameter>");
         }

         writer.println("</HyperlinkDef>");
      }

      /**
       * Read the link from a HyperlinkDef tag written by writeXML.
       */
      public void parseXML(Element tag) throws XMLException {
         String str;

         if((str = Tool.getAttribute(tag, "Link")) == null) {
            throw new XMLException("Link missing in HyperlinkDef");
         }

         link = str;

         if((str = Tool.getAttribute(tag, "LinkType")) != null) {
            type = Integer.parseInt(str);
         }

         if((str = Tool.getAttribute(tag, "SendReportParameters")) != null) {
            sendParams = str.equalsIgnoreCase("true");
         }

         frame = Tool.getAttribute(tag, "TargetFrame");
         NodeList nodes = Tool.getChildNodesByTagName(tag, "Parameter");

         for(int i = 0; i < nodes.getLength(); i++) {
            Element node = (Element) nodes.item(i);
            String name = Tool.getAttribute(node, "Name");
            Object value = Tool.getData(Tool.getAttribute(node, "Type"),
                                        Tool.getValue(node));

            setParameter(name, value);
         }
      }

      public Object clone() {
         try {
            Ref ref = (Ref) super.clone();
            ref.params = (Hashtable) params.clone();
            return ref;
         }
         catch(CloneNotSupportedException ex) {
            ReportLog.print(ex, 4);
            return null;
         }
      }

      public String toString() {
         return "Hyperlink.Ref[" + link + "," + params + "]";
      }

      private String link;
      private int type = WEB_LINK;
      private String frame;
      private boolean sendParams = false;
      private Hashtable params = new Hashtable();
   }

   private String link;
   private int type = REPORT_LINK;
   private String frame;
   private boolean sendParams = false;
   private Hashtable params = new Hashtable(); // parameter name -> field
}
