package fendato.uql.soap;

import fendato.uql.XDataSource;
import fendato.uql.XNode;
import fendato.uql.schema.XSchema;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.HierDataSource;
import fendato.uql.util.XMLUtil;
import fendato.uql.util.jtype.JTypeParser;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * SOAPDataSource specifies information about a SOAP server.
 * <p>
 * The requests of the data source are imported from the public methods
 * of a stub interface class. A data source can only have one SOAP server
 * url. For different locations, define them in different data sources.
 */
public class SoapDataSource extends HierDataSource {
   /**
    * Constructor.
    */
   public SoapDataSource() {
      super(XDataSource.SOAP);
   }

   /**
    * Set the url of the SOAP server.
    * @param url url of the SOAP server.
    */
   public void setURL(String url) {
      this.url = url;
   }

   /**
    * Get the url of the SOAP server.
    * @return url of the SOAP server.
    */
   public String getURL() {
      return url;
   }

   /**
    * This is the SOAP request method name.
    * @param i the specified SOAP request index.
    * @return SOAP request method name string.
    */
   public String getRequest(int i) {
      return methods[i];
   }

   /**
    * Sets the SOAP server login user name.
    * @param user the specified SOAP server login user name.
    */
   public void setUser(String user) {
      this.user = user;
   }

   /**
    * Gets the SOAP server login user name.
    * @return the SOAP server login user name.
    */
   public String getUser() {
      return user;
   }

   /**
    * Sets the SOAP server login password.
    * @param password the specified SOAP server login password.
    */
   public void setPassword(String password) {
      this.password = password;
   }

   /**
    * Gets the SOAP server login password.
    * @return the SOAP server login password.
    */
   public String getPassword() {
      return password;
   }

   /**
    * Sets whether login is required.
    */
   public void setRequireLogin(boolean login) {
      this.login = login;
   }

   /**
    * Gets whether login is required.
    * @return <tt>true</tt> if login is required.
    */
   public boolean isRequireLogin() {
      return login;
   }

   /**
    * This returns the number of SOAP methods.
    * @return the number of SOAP methods.
    */
   public int getRequestCount() {
      return methods.length;
   }

   /**
    * Gets the SOAP method return type. The return type of the SOAP
    * method provides information for users to get the information about
    * the output values, names ,and data types for the specified method.
    * @param m the method name of the returned data.
    * @return the return data types.
    */
   public XTypeNode getRequestOutputType(String m) {
      return m == null ? null : (XTypeNode) outmap.get(m);
   }

   /**
    * Gets the SOAP method requet type. The request type of the SOAP
    * method provides information for users to get the information about
    * the input values, names ,and data types for the specified method.
    * @param m the method name of request data.
    * @return the request data types.
    */
   public XTypeNode getRequestInputType(String m) {
      return m == null ? null : (XTypeNode) inmap.get(m);
   }

   /**
    * Get the value (a XNode object) of the specifed method.
    * @param m the method name of the specified request.
    * @return the request value for the specified method.
    */
   public XNode getRequestParameters(String m) {
      return m == null ? null : (XNode) parammap.get(m);
   }

   /**
    * Set the value (a XNode object) of the specifed method.
    * @param m name of the method.
    * @param value value (a XNode object) of the specifed method.
    */
   public void setRequestParameters(String m, XNode value) {
      parammap.put(m, value);
   }

   /**
    * Gets the interface class name.
    */
   public String getInterface() {
      return serverclass;
   }

   /**
    * Imports the information from the interface class methods to recover
    * the SOAP service information.
    */
   public void importInterface(Class iface) throws Exception {
      // Only public methods declared directly on the interface become requests; inherited ones are
      // not listed. Each request keeps two type trees: "_input_" for arguments and "_output_" for
      // results.
      JTypeParser parser = new JTypeParser(3);
      serverclass = iface.getName();

      Method[] method0 = iface.getDeclaredMethods();
      Vector methodvec = new Vector();

      for(int i = 0; i < method0.length; i++) {
         if(!Modifier.isPublic(method0[i].getModifiers())) {
            continue;
         }

         XTypeNode input = new XTypeNode("_input_");
         XTypeNode output = new XTypeNode("_output_");
         String name = method0[i].getName();
         XTypeNode parameter = null;

         // The method name is the key in inmap, outmap and parammap, so overloaded methods share
         // one entry and the last one scanned wins.
         methodvec.addElement(name);
         Class[] types = method0[i].getParameterTypes();

         for(int j = 0; j < types.length; j++) {
            parameter = parser.parse("parameter" + j, types[j]);

            // treat all *Holder as out
            if(types[j].getName().endsWith("Holder")) {
               output.addChild(parameter);
            }

            input.addChild(parameter);
         }

         parameter = parser.parse("_return_", method0[i].getReturnType());

         // A void return adds nothing to the output tree, so a void method without Holder
         // parameters has an empty "_output_".
         if(!parameter.getType().equals("(void)")) {
            output.addChild(parameter);
         }

         inmap.put(name, input);
         outmap.put(name, output);
      }

      // The request list is replaced in full, but the maps are not cleared, so entries for methods
      // dropped from the interface remain.
      methods = new String[methodvec.size()];
      methodvec.copyInto(methods);
   }

   /**
    * Parses the output xml node.
    */
   public void parseXML(Element tag) throws Exception {
      super.parseXML(tag);

      this.url = Tool.getAttribute(tag, "url");
      this.serverclass = Tool.getAttribute(tag, "serverclass");
      String lg = Tool.getAttribute(tag, "requireLogin");
      // Only the text "true", in any case, enables login; a missing attribute means no login.
      this.login = lg != null && lg.equalsIgnoreCase("true");
      this.user = Tool.getAttribute(tag, "user");
      String pw = Tool.getAttribute(tag, "password");
      // The password is stored hashed in XML and restored here; writeXML does the reverse.
      this.password = Tool.unhashPassword(pw);

      Element elem = null;
      NodeList nodes = Tool.getChildNodesByTagName(tag, "method");

      // With no method elements, the earlier request list and maps are kept unchanged.
      if(nodes == null) {
         return;
      }

      methods = new String[nodes.getLength()];

      for(int i = 0; i < methods.length; i++) {
         Element mtag = (Element) nodes.item(i);

         methods[i] = Tool.getAttribute(mtag, "name");

         NodeList subnodes = Tool.getChildNodesByTagName(mtag, "intype");
         XSchema schema = null;
         XTypeNode input = null;

         if(subnodes != null && subnodes.getLength() > 0) {
            elem = (Element) subnodes.item(0);
            schema = new XSchema(elem);
            // input stays null when there is no intype element, and the invalue tree below is then
            // built against a null type.
            input = schema.getTypeNode("_input_");
            inmap.put(methods[i], input);
         }

         subnodes = Tool.getChildNodesByTagName(mtag, "outtype");

         if(subnodes != null && subnodes.getLength() > 0) {
            elem = (Element) subnodes.item(0);
            schema = new XSchema(elem);
            XTypeNode output = schema.getTypeNode("_output_");
            outmap.put(methods[i], output);
         }

         subnodes = Tool.getChildNodesByTagName(mtag, "invalue");

         if(subnodes != null && subnodes.getLength() > 0) {
            elem = (Element) subnodes.item(0);
            schema = new XSchema(elem);

            // The saved value tree is rebuilt with the input type of the same method, so intype
            // has to come before invalue for the values to be typed.
            XNode vnode = XMLUtil.createTree(XMLUtil.findChildElement(elem),
                                             input);
            parammap.put(methods[i], vnode);
         }
      }
   }

   /**
    * Write this object to the specified print writer.
    */
   public void writeXML(PrintWriter writer) {
      // The root element wraps the base class output; parseXML reads the same attributes back.
      writer.print("<ds_soap url=\"" + Tool.escape(url) + "\"");

      if(serverclass != null) {
         writer.print(" serverclass=\"" + serverclass + "\"");
      }

      writer.print(" requireLogin=\"" + login + "\"");

      // user and password are written together and only when a user is set. Otherwise both are
      // omitted and read back as missing attributes.
      if(user != null) {
         writer.print(" user=\"" + Tool.escape(user) +
                      "\" password=\"" +
                      Tool.escape(Tool.hashPassword(password)) + "\"");
      }

      writer.println(">");
      super.writeXML(writer);

      XTypeNode input = null;
      XTypeNode output = null;
      XNode value = null;

      for(int i = 0; i < methods.length; i++) {
         writer.println("<method name=\"" + Tool.escape(methods[i]) + "\">");
         input = (XTypeNode) inmap.get(methods[i]);
         writer.println("<intype>");
         // Every listed method must have entries in inmap and outmap; a method read from XML
         // without intype or outtype leaves them null here.
         input.writeTreeXML(writer);
         writer.println("</intype>");

         output = (XTypeNode) outmap.get(methods[i]);
         writer.println("<outtype>");
         output.writeTreeXML(writer);
         writer.println("</outtype>");

         value = (XNode) parammap.get(methods[i]);

         if(value != null) {
            writer.println("<invalue>");
            value.writeXML(writer);
            writer.println("</invalue>");
         }

         writer.println("</method>");
      }

      writer.println("</ds_soap>");
   }

   /**
    * Clone this object.
    */
   public Object clone() {
      // The maps are copied shallowly: the clone gets its own tables, but the type and value nodes
      // inside them are shared.
      SoapDataSource dx = (SoapDataSource) super.clone();

      dx.inmap = (Hashtable) inmap.clone();
      dx.outmap = (Hashtable) outmap.clone();
      dx.parammap = (Hashtable) parammap.clone();

      return dx;
   }

   private String url = "";
   private boolean login = false;
   private String user = "";
   private String password = "";
   private String serverclass = null;
   private String[] methods = new String[0]; // returned methods
   private Hashtable inmap = new Hashtable();
   private Hashtable outmap = new Hashtable();
   private Hashtable parammap = new Hashtable(); // (XNode)parameter type xml
}
