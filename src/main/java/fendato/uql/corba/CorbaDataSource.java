package fendato.uql.corba;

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
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * CorbaDataSource represents a CORBA server.
 */
public class CorbaDataSource extends HierDataSource {
   /**
    * Create a CORBA data source.
    */
   public CorbaDataSource() {
      super(XDataSource.CORBA);
   }

   /**
    * Set the name service class.
    */
   public void setNameService(String nameservice) {
      this.nameservice = nameservice;
   }

   /**
    * Get the name service class.
    */
   public String getNameService() {
      return nameservice;
   }

   /**
    * Set the corba name host.
    */
   public void setNameHost(String nameHost) {
      this.nameHost = nameHost;
   }

   /**
    * Get the corba name host.
    */
   public String getNameHost() {
      return nameHost;
   }

   /**
    * Set the corba name service port.
    */
   public void setNamePort(String namePort) {
      this.namePort = namePort;
   }

   /**
    * Get the corba name service port.
    */
   public String getNamePort() {
      return namePort;
   }

   /**
    * Set the name component cospath.
    */
   public void setNameComponents(String[] cospath) {
      this.cospath = cospath;
   }

   /**
    * Get the name component cospath.
    */
   public String[] getNameComponents() {
      return cospath;
   }

   /**
    * Get request name at the specifed index.
    */
   public String getRequest(int index) {
      return methods[index];
   }

   /**
    * Get request count.
    */
   public int getRequestCount() {
      return methods.length;
   }

   /**
    * Get output type of the method.
    */
   public XTypeNode getRequestOutputType(String request) {
      // A null request returns null, because Hashtable.get(null) throws NullPointerException.
      return request == null ? null : (XTypeNode) outmap.get(request);
   }

   /**
    * Get input type of the method.
    */
   public XTypeNode getRequestInputType(String request) {
      return request == null ? null : (XTypeNode) inmap.get(request);
   }

   /**
    * Get a request's parameters.
    */
   public XNode getRequestParameters(String request) {
      return request == null ? null : (XNode) parammap.get(request);
   }

   /**
    * Set a request's parameters.
    */
   public void setRequestParameters(String request, XNode val) {
      // Hashtable rejects a null request or a null value with NullPointerException.
      parammap.put(request, val);
   }

   /**
    * Get the server interface class name.
    */
   public String getInterface() {
      return serverclass;
   }

   /**
    * Import requests from the interface. This will replace the
    * request list.
    */
   public void importInterface(Class clazz) throws Exception {
      // Replaces the request list and adds type entries to inmap and outmap; the maps are not
      // cleared first.
      JTypeParser jtypeparser = new JTypeParser(1);
      serverclass = clazz.getName();

      // get the interface
      Method[] methods = clazz.getMethods();

      // find out a list of valid methods and their inputs and outputs.
      Vector methods0 = new Vector();

      for(int i = 0; i < methods.length; i++) {
         // Skips methods declared by org.omg types, so only the interface's own operations become
         // requests.
         if(methods[i].getDeclaringClass().getName().
            startsWith("org.omg")) {
            continue;
         }

         // The "_input_" and "_output_" names must match the type nodes parseXML reads back and
         // the "_input_.parameterN" path CorbaHandler looks up.
         XNode input = new XTypeNode("_input_");
         // parameter output
         XNode outputs = new XTypeNode("_output_");
         String method = methods[i].getName();

         // Overloaded methods add the same name more than once, and the maps keep only the types
         // of the last overload.
         methods0.addElement(method);

         // find input parameters
         Class[] parameters = methods[i].getParameterTypes();

         for(int j = 0; j < parameters.length; j++) {
            // use XTypeTree to describe the input type
            XTypeNode parameter = jtypeparser.parse("parameter" + j,
               parameters[j]);

            // if isn't an input parameter, put in the output tree.
            if(parameters[j].getName().endsWith("Holder")) {
               // A Holder parameter goes into both trees: the call still needs an instance as
               // input, and the remote side writes the result back into it.
               outputs.addChild(parameter);
            }

            input.addChild(parameter);
         }

         // get the return parameter
         XTypeNode ret = jtypeparser.parse("_return_", methods[i].getReturnType());

         // A void return adds no "_return_" child, so a void method without Holder parameters has
         // an empty output type.
         if(!ret.getType().equals("(void)")) {
            outputs.addChild(ret);
         }

         // insert the result and output type into hashtables.
         inmap.put(method, input);
         outmap.put(method, outputs);
      }

      // copy lists back into arrays
      this.methods = new String[methods0.size()];
      methods0.copyInto(this.methods);
   }

   /**
    * Parse the dom element.
    */
   public void parseXML(Element root) throws Exception {
      // Superclass attributes are read first; the fields below override only the CORBA-specific
      // ones.
      super.parseXML(root);

      nameservice = Tool.getAttribute(root, "nameservice");
      serverclass = Tool.getAttribute(root, "serverclass");
      nameHost = Tool.getAttribute(root, "namehost");
      namePort = Tool.getAttribute(root, "nameport");

      NodeList snodes = Tool.getChildNodesByTagName(root, "namecomponent");

      // With no namecomponent list, cospath keeps its previous value.
      if(snodes != null) {
         cospath = new String[snodes.getLength()];

         for(int i = 0; i < cospath.length; i++) {
            cospath[i] = Tool.getValue(snodes.item(i));
         }
      }

      snodes = Tool.getChildNodesByTagName(root, "method");

      if(snodes != null) {
         methods = new String[snodes.getLength()];

         for(int i = 0; i < methods.length; i++) {
            Element pnode = (Element) snodes.item(i);
            methods[i] = Tool.getAttribute(pnode, "name");

            // Stays null when there is no intype element, and the invalue tree is then built with
            // a null type.
            XTypeNode tnode = null;

            // get input type
            NodeList nodes = Tool.getChildNodesByTagName(pnode, "intype");

            if(nodes != null && nodes.getLength() > 0) {
               XSchema schema = new XSchema((Element) nodes.item(0));
               tnode = schema.getTypeNode("_input_");

               inmap.put(methods[i], tnode);
            }

            // get output type
            nodes = Tool.getChildNodesByTagName(pnode, "outtype");

            if(nodes != null && nodes.getLength() > 0) {
               XSchema schema = new XSchema((Element) nodes.item(0));

               outmap.put(methods[i], schema.getTypeNode("_output_"));
            }

            // get input value, typed by the input type
            nodes = Tool.getChildNodesByTagName(pnode, "invalue");

            if(nodes != null && nodes.getLength() > 0) {
               Element vnode = (Element) nodes.item(0);
               new XSchema(vnode);

               // The stored value is typed by the intype read just above for the same method.
               parammap.put(methods[i],
                  XMLUtil.createTree(XMLUtil.findChildElement(vnode), tnode));
            }
         }
      }
   }

   /**
    * Write to print writer.
    * @param writer the specified print writer.
    */
   public void writeXML(PrintWriter writer) {
      writer.print("<ds_corba nameservice=\"" + Tool.escape(nameservice) + "\"");

      if(serverclass != null) {
         writer.print(" serverclass=\"" + serverclass + "\"");
      }

      if(nameHost != null) {
         writer.print(" namehost=\"" + nameHost + "\"");
      }

      if(namePort != null) {
         writer.print(" nameport=\"" + namePort + "\"");
      }

      writer.println(">");

      // Superclass content is written inside the already closed ds_corba start tag, before the
      // name components and methods.
      super.writeXML(writer);

      for(int i = 0; i < cospath.length; i++) {
         writer.println("<namecomponent>" + Tool.escape(cospath[i]) + "</namecomponent>");
      }

      for(int i = 0; i < methods.length; i++) {
         writer.println("<method name=\"" + Tool.escape(methods[i]) + "\">");

         // Every listed method needs entries in both inmap and outmap; a missing one leaves tnode
         // null here.
         XTypeNode tnode = (XTypeNode) inmap.get(methods[i]);
         writer.println("<intype>");
         tnode.writeTreeXML(writer);
         writer.println("</intype>");

         tnode = (XTypeNode) outmap.get(methods[i]);
         writer.println("<outtype>");
         tnode.writeTreeXML(writer);
         writer.println("</outtype>");

         XNode vnode = (XNode) parammap.get(methods[i]);

         if(vnode != null) {
            writer.println("<invalue>");
            vnode.writeXML(writer);
            writer.println("</invalue>");
         }

         writer.println("</method>");
      }

      writer.println("</ds_corba>");
   }

   /**
    * Clone this CorbaDataSource.
    */
   public Object clone() {
      // Hashtable.clone is shallow, so the clone shares the type and value nodes, and the cospath
      // and methods arrays, with this object.
      CorbaDataSource src = (CorbaDataSource) super.clone();
      src.inmap = (Hashtable) inmap.clone();
      src.outmap = (Hashtable) outmap.clone();
      src.parammap = (Hashtable) parammap.clone();

      return src;
   }

   private String nameservice = "NameService";
   private String[] cospath = new String[0];
   private String serverclass = null;
   private String[] methods = new String[0];
   private Hashtable inmap = new Hashtable();
   private Hashtable outmap = new Hashtable();
   private Hashtable parammap = new Hashtable();
   private String nameHost = "localhost";
   /**
    * The port is kept as a string because it is passed unchanged as an ORB option.
    */
   private String namePort = "1050";
}
