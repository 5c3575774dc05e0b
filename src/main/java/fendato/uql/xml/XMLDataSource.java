package fendato.uql.xml;

import fendato.uql.XDataSource;
import fendato.uql.XNode;
import fendato.uql.schema.StringType;
import fendato.uql.schema.UserDefinedType;
import fendato.uql.schema.UserVariable;
import fendato.uql.schema.XSchema;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.HierDataSource;
import fendato.uql.util.XMLUtil;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XMLDataSource represents an XML data source.
 *
 */
public class XMLDataSource extends HierDataSource {
   /**
    * Create a xml data source.
    */
   protected XMLDataSource(String type) {
      super(type);
   }

   /**
    * Create a xml data source.
    */
   public XMLDataSource() {
      super(XDataSource.XML);
   }

   /**
    * Get the name of the specified query from the data source.
    */
   public String getRequest(int idx) {
      // Names, params, outputs and encode are parallel vectors. Index i of each belongs to the
      // same request.
      return (String) names.elementAt(idx);
   }

   /**
    * Get the number of queries in the data source.
    */
   public int getRequestCount() {
      return names.size();
   }

   /**
    * Remove query from data source.
    */
   public void removeRequest(int idx) {
      // All four vectors lose the same index so they stay aligned. Removing from only some would
      // pair a request with another request's parameters or encoding.
      names.removeElementAt(idx);
      params.removeElementAt(idx);
      outputs.removeElementAt(idx);
      encode.removeElementAt(idx);
   }

   /**
    * Add query from data source.
    */
   public void addRequest(String name) {
      // A name that is already present is ignored, so names stay unique and all four vectors keep
      // the same length. A new request starts with an empty tree of the shared parameter type, an
      // empty output type and the default encoding.
      if(names.indexOf(name) < 0) {
         names.addElement(name);
         params.addElement(paramType.newInstance());
         outputs.addElement(new XTypeNode());
         encode.addElement(DEF_ENCODE);
      }
   }

   /**
    * Set the url of the XML reponse.
    */
   public void setURL(String url) {
      this.url = url;
   }

   /**
    * Get the url of the XML reponse.
    */
   public String getURL() {
      return url;
   }

   /**
    * Set the method of accessing the XML reponse.
    * @param method Post | Get.
    */
   public void setMethod(String method) {
      this.method = method;
   }

   /**
    * Get the method of accessing the XML reponse.
    * @return Post | Get.
    */
   public String getMethod() {
      return method;
   }

   /**
    * Set whether the data types of the columns are fixed to those defined
    * in the schema.
    */
   public void setTypesFixed(boolean fixed) {
      this.typesFixed = fixed;
   }

   /**
    * Check if the data types of the columns are fixed to those defined
    * in the schema.
    */
   public boolean isTypesFixed() {
      return typesFixed;
   }

   /**
    * Get the encoding used in the request.
    */
   public String getRequestEncode(String request) {
      // An unknown request name gets the default encoding rather than null.
      for(int i = 0; i < names.size(); i++) {
         if(names.elementAt(i).equals(request)) {
            return (String) encode.elementAt(i);
         }
      }

      return DEF_ENCODE;
   }

   /**
    * Set the encoding used in the request.
    */
   public void setRequestEncode(String request, String encode) {
      // Does nothing when no request has this name.
      for(int i = 0; i < names.size(); i++) {
         if(names.elementAt(i).equals(request)) {
            this.encode.setElementAt(encode, i);
            break;
         }
      }
   }

   /**
    * Get the request paramenters of the specified request.
    */
   public XNode getRequestParameters(String request) {
      // Returns null for an unknown name, and also for a request parsed without a parameters
      // element.
      for(int i = 0; i < names.size(); i++) {
         if(names.elementAt(i).equals(request)) {
            return (XNode) params.elementAt(i);
         }
      }

      return null;
   }

   /**
    * Set the request paramenters to the specified request.
    */
   public void setRequestParameters(String request, XNode root) {
      for(int i = 0; i < names.size(); i++) {
         if(names.elementAt(i).equals(request)) {
            params.setElementAt(root, i);
            break;
         }
      }
   }

   /**
    * Get the request output type of the specified request.
    */
   public XTypeNode getRequestOutputType(String request) {
      // Returns null for an unknown name, or for a request that had no output element.
      for(int i = 0; i < outputs.size(); i++) {
         if(names.elementAt(i).equals(request)) {
            return (XTypeNode) outputs.elementAt(i);
         }
      }

      return null;
   }

   /**
    * Set the request output type to the specified request.
    */
   public void setRequestOutputType(String request, XTypeNode tree) {
      for(int i = 0; i < names.size(); i++) {
         if(names.elementAt(i).equals(request)) {
            outputs.setElementAt(tree, i);
            break;
         }
      }
   }

   /**
    * Get the request input type of the specified request.
    */
   public XTypeNode getRequestInputType(String request) {
      // Every request shares the one static parameter type, so the argument is not used.
      return paramType;
   }

   /**
    * Get the parameters.
    * @return return parameters corresponds to the ephemeral variables.
    */
   public UserVariable[] getParameters() {
      Vector params = new Vector();

      if(url != null) {
         int start = 0, end = 0;

         while(start >= 0 && end >= 0) {
            start = url.indexOf("$(", end);
            end = url.indexOf(")", start);

            if(start >= 0 && end > 0) {
               params.add(new UserVariable(url.substring(start + 2, end)));
            }
         }
      }

      if(params.size() > 0) {
         UserVariable[] vars = new UserVariable[params.size()];
         params.copyInto(vars);
         return vars;
      }

      // Returns null, not an empty array, when the URL is null or has no variables.
      return null;
   }

   /**
    * Parse an XML node.
    * @param tag xml element to parse.
    */
   public void parseXML(Element tag) throws Exception {
      super.parseXML(tag);

      url = Tool.getAttribute(tag, "url");
      // a missing method keeps the default, post
      method = Tool.getAttribute(tag, "method") == null ? method :
         Tool.getAttribute(tag, "method");

      String fixed = Tool.getAttribute(tag, "typesFixed");
      // Only a case-insensitive "true" sets the flag. A missing or other value leaves the types
      // free.
      typesFixed = fixed == null ? false : fixed.equalsIgnoreCase("true");
      NodeList requests = Tool.getChildNodesByTagName(tag, "request");

      for(int i = 0; i < requests.getLength(); i++) {
         Element request = (Element) requests.item(i);
         String name = null;
         XNode node = null;
         XTypeNode type = null;

         NodeList list = Tool.getChildNodesByTagName(request, "name");

         if(list.getLength() > 0) {
            name = Tool.getValue(list.item(0));
         }

         list = Tool.getChildNodesByTagName(request, "parameters");

         if(list.getLength() > 0) {
            node = XMLUtil.createTree(list.item(0), paramType);
         }

         // The output type is null when the request has no output element. The node also stays
         // null when there is no parameters element.
         type = parseOutput(request);
         String encode = Tool.getAttribute(request, "encode");

         // A request with no name element is dropped whole, so no vector gets an entry the others
         // lack.
         if(name != null) {
            names.addElement(name);
            params.addElement(node);
            outputs.addElement(type);
            // A missing encode attribute falls back to the default.
            encode = encode != null ? encode : DEF_ENCODE;
            this.encode.addElement(encode);
         }
      }
   }

   /**
    * Parse the data type for the output nodes.
    * @param request XML element that contains information about the query.
    */
   protected XTypeNode parseOutput(Element request) throws Exception {
      NodeList list = Tool.getChildNodesByTagName(request, "output");

      if(list.getLength() > 0) {
         Element outTag = (Element) list.item(0);
         XSchema schema = new XSchema(outTag);

         // The output element is read as a schema, and the type named by its type attribute
         // becomes the request's output tree.
         return schema.getTypeNode(Tool.getAttribute(outTag, "type"));
      }

      return null;
   }

   /**
    * Write XML to the print writer.
    * @param writer XML print writer.
    */
   public void writeXML(PrintWriter writer) {
      writer.print("<ds_" + getType());

      if(url != null) {
         writer.print(" url=\"" + Tool.escape(url) + "\"");
      }

      if(method != null) {
         writer.print(" method=\"" + Tool.escape(method) + "\"");
      }

      // Written only when true, which matches the false default that parseXML applies when the
      // attribute is absent.
      if(typesFixed) {
         writer.print(" typesFixed=\"" + typesFixed + "\"");
      }

      writer.println(">");
      super.writeXML(writer);

      for(int i = 0; i < names.size(); i++) {
         writer.println("<request encode='" + encode.elementAt(i) + "'>");
         writer.println("<name>" + Tool.escape(names.elementAt(i).toString()) +
                        "</name>");
         XNode param = (XNode) params.elementAt(i);

         // Null parameter or output entries are skipped, so a request written without them parses
         // back with nulls in those slots.
         if(param != null) {
            param.writeXML(writer);
         }

         XTypeNode output = i < outputs.size() ?
            (XTypeNode) outputs.elementAt(i) : null;

         if(output != null) {
            writeOutput(output, writer);
         }

         writer.println("</request>");
      }

      writer.println("</ds_" + getType() + ">");
   }

   /**
    * Write the output schema.
    * @param output output node to write.
    * @param writer XML print writer.
    */
   protected void writeOutput(XTypeNode output, PrintWriter writer) {
      writer.println("<output type=\"" +
         Tool.escape(output.getName()) + "\">");
      output.writeTreeXML(writer);
      writer.println("</output>");
   }

   /**
    * Clone this object.
    */
   public Object clone() {
      // The vectors are copied, so adding, removing or replacing requests on the clone leaves this
      // source unchanged. The parameter and output trees themselves are shared between the two.
      XMLDataSource xds = (XMLDataSource) super.clone();
      xds.names = (Vector) names.clone();
      xds.params = (Vector) params.clone();
      xds.outputs = (Vector) outputs.clone();
      xds.encode = (Vector) encode.clone();
      return xds;
   }

   /**
    * Set the current request, renaming it if one is already current.
    * @return false if the name is already used by another request.
    */
   public boolean setRequest(String name, String encode) {
      // With no current request, the name is added, or reused if it already exists.
      if(currentRequset == null) {
         addRequest(name);
      }
      else if(!name.equals(currentRequset) && names.indexOf(name) > -1) {
         // Renaming to a name another request already holds is refused, and nothing is changed.
         return false;
      }
      // set request value
      else {
         // Renames in place, so the request keeps its parameters, output type and encoding at the
         // same index.
         names.setElementAt(name, names.indexOf(currentRequset));
      }

      setCurrentRequestName(name);
      // Must follow the rename, since the encoding is looked up by the new name.
      setRequestEncode(name, encode);

      return true;
   }

   /**
    * Set current request name.
    */
   public void setCurrentRequestName(String name) {
      currentRequset = name;
   }

   /**
    * Get current request name.
    */
   public String getCurrentRequestName() {
      return currentRequset;
   }

   /**
    * Current request name.
    */
   private String currentRequset = null;
   /**
    * URL to the XML page.
    */
   private String url = null;
   /**
    * Method to access the XML page. Post | Get, Post by default.
    */
   private String method = "post";
   /**
    * If the data types of the columns are fixed to those defined
    * in the schema.
    */
   private boolean typesFixed = false;
   /**
    * Names of the queries.
    */
   private Vector names = new Vector();
   /**
    * Parameters.
    */
   private Vector params = new Vector();
   /**
    * The type of the output nodes.
    */
   private Vector outputs = new Vector();
   /**
    * Encode used by the requests.
    */
   private Vector encode = new Vector();
   /**
    * Default encoding for the request parameters.
    */
   private static String DEF_ENCODE = "UTF8";
   /**
    * Request paramenter type. Paramenter is a list of
    * name/value entries.
    */
   private static XTypeNode paramType = new XTypeNode("parameters");

   // initializes the paramType
   static {
      // Builds the parameter type: a parameters node holding zero or more param entries, each a
      // name string and a value string.
      XTypeNode namevalue = new XTypeNode("namevalue");
      namevalue.addChild(new StringType("name"));
      namevalue.addChild(new StringType("value"));
      UserDefinedType param = new UserDefinedType("param");
      param.setUserType(namevalue);
      param.setMinOccurs(0);
      param.setMaxOccurs(Integer.MAX_VALUE);
      paramType.addChild(param);
   }
}
