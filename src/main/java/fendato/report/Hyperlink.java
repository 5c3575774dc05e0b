package fendato.report;

import fendato.report.internal.XMLException;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.util.Enumeration;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A hyperlink of an element. The link is a report name (a report link) or
 * a URL (a web link). Parameters are passed with the link; the value of a
 * parameter comes from a field (a column) of the data the element shows.
 */
public class Hyperlink extends BaseHyperlink {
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
      super(REPORT_LINK);
   }

   /**
    * Create a hyperlink. A link with a protocol ("://") or an absolute
    * path is a web link, any other link is a report link.
    * @param link the report name or the URL.
    */
   public Hyperlink(String link) {
      this();
      this.link = link;
      this.type = (link != null &&
         (link.indexOf("://") >= 0 || link.startsWith("/"))) ?
         WEB_LINK : REPORT_LINK;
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
      putParameter(name, field);
   }

   public String toString() {
      return "Hyperlink[" + link + "," + params + "]";
   }

   /**
    * A hyperlink with the parameter values filled in, as it is attached to
    * a printed paintable.
    */
   public static class Ref extends BaseHyperlink {
      /**
       * Create an empty link.
       */
      public Ref() {
         // A Ref starts as a web link; Ref(Hyperlink) then copies the type of the definition.
         super(WEB_LINK);
      }

      /**
       * Create a link from a hyperlink definition. The parameter values
       * are set later with setParameter.
       */
      public Ref(Hyperlink link) {
         this();
         // Parameters are not copied, because a Ref holds values and the definition holds field
         // names.
         this.link = link.getLink();
         this.type = link.getLinkType();
         this.frame = link.getTargetFrame();
         this.sendParams = link.isSendReportParameters();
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
         putParameter(name, value);
      }

      /**
       * Write the link as a Hyperlink tag, as HyperlinkHelper reads it.
       */
      public void writeXML(PrintWriter writer) {
         // The Type attribute lets parseXML rebuild each value with Tool.getData. Names are
         // escaped, and values go unescaped in CDATA.
         writer.print("<Hyperlink Link=\"" + Tool.escape(link) +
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

         writer.println("</Hyperlink>");
      }

      /**
       * Read the link from a Hyperlink tag written by writeXML.
       */
      public void parseXML(Element tag) throws XMLException {
         String str;

         // Link is the only required attribute; without it an XMLException is thrown.
         if((str = Tool.getAttribute(tag, "Link")) == null) {
            throw new XMLException("Link missing in Hyperlink");
         }

         link = str;

         // Without LinkType, the current type is kept, which is WEB_LINK for a new Ref. A value
         // that is not a number throws NumberFormatException.
         if((str = Tool.getAttribute(tag, "LinkType")) != null) {
            type = Integer.parseInt(str);
         }

         if((str = Tool.getAttribute(tag, "SendReportParameters")) != null) {
            // Any value other than "true", in any case, turns sending off. Without the attribute,
            // the current setting is kept.
            sendParams = str.equalsIgnoreCase("true");
         }

         // This is always assigned, so a missing TargetFrame sets the frame to null.
         frame = Tool.getAttribute(tag, "TargetFrame");
         NodeList nodes = Tool.getChildNodesByTagName(tag, "Parameter");

         for(int i = 0; i < nodes.getLength(); i++) {
            Element node = (Element) nodes.item(i);
            String name = Tool.getAttribute(node, "Name");
            Object value = Tool.getData(Tool.getAttribute(node, "Type"),
                                        Tool.getValue(node));

            // Parameters already set are not cleared first. A value that parses to null removes
            // the parameter.
            setParameter(name, value);
         }
      }

      public String toString() {
         return "Hyperlink.Ref[" + link + "," + params + "]";
      }
   }
}
