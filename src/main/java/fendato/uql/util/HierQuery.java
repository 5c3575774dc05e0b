package fendato.uql.util;

import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.path.XNodePath;
import fendato.uql.path.XSelection;
import fendato.uql.schema.StringType;
import fendato.uql.schema.XSchema;
import fendato.uql.schema.XTypeNode;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XQuery base for hierarchical queries.
 *
 */
public abstract class HierQuery extends XQuery {
   /**
    * Constructor.
    */
   public HierQuery(String item) {
      super(item);
   }

   /**
    * Get the XPath to refine the query features.
    * @return the xpath of this query item.
    */
   public XNodePath getNodePath() {
      return xpath;
   }

   /**
    * Set the XPath to refine the query features.
    * @param xpath the xpath of this query item.
    */
   public void setNodePath(XNodePath xpath) {
      this.xpath = xpath;
   }

   /**
    * Get the selection criteria of this query, if any.
    * @return the xselect, the selection criteria of this query.
    */
   public XSelection getSelection() {
      return xselect;
   }

   /**
    * Set the selection criteria of this query.
    * @param xselect the selection criteria of this query.
    */
   public void setSelection(XSelection xselect) {
      this.xselect = xselect;
      // Keeps the text form in step with the parsed selection; a null selection clears both.
      this.select = xselect == null ? null : xselect.toString();
   }

   /**
    * Get the selection statement as a string.
    */
   public String getSelectionAsString() {
      return select;
   }

   /**
    * Set the selection criteria of this query.
    * @param query selection criteria.
    */
   public void setSelectionAsString(String query) throws Exception {
      // Parsing runs first, so if the query text fails to parse, neither the old selection nor the
      // old text is replaced.
      this.xselect = XSelection.parse(query);
      this.select = query;
   }

   /**
    * Set the attribute for the item.
    * @param name the attribute name.
    * @param value the attribute value.
    */
   public void setAttribute(String name, String value) {
      attrmap.put(name, value);
   }

   /**
    * Get the attribute for the item.
    * @param name the attribute name.
    * @return the attribute value.
    */
   public String getAttribute(String name) {
      return (String) attrmap.get(name);
   }

   /**
    * Set the request name to get data from XDataSource.
    * @param request unique name to identify a request.
    */
   public void setRequest(String request) {
      this.item = request;
   }

   /**
    * Get the request name to get data from XDataSource.
    * @return request unique name to identify a request.
    */
   public String getRequest() {
      return item;
   }

   /**
    * Get the request parameters to get data from this data source.
    * @return the request parameters of this data source.
    */
   public XNode getRequestParameters() {
      // Parameters entered through the UI take precedence. Otherwise the data source is asked for
      // the request's parameters, and only when a request name is set. The data source must be a
      // HierDataSource.
      return getCustomParameters() != null ? getCustomParameters() :
         (getRequest() == null ? null : ((HierDataSource) getDataSource()).getRequestParameters(getRequest()));
   }

   /**
    * Get the custom parameters entered through the UI.
    * @return the parameters of this query.
    */
   public XNode getCustomParameters() {
      return inparams;
   }

   /**
    * Set the custom parameters entered through the UI.
    * @param param the parameters of this query.
    */
   public void setCustomParameters(XNode param) {
      this.inparams = param;
   }

   /**
    * Get the output data type of this query.
    * @return the output data type of this query.
    */
   public XTypeNode getSourceType() {
      return ((HierDataSource) getDataSource()).getRequestOutputType(getRequest());
   }

   /**
    * Get the output data type of this query.
    * @return the output data type of this query.
    */
   public XTypeNode getOutputType() {
      // Starts from the request's full output type. The path, then the selection, narrow or
      // reshape it.
      XTypeNode type = getSourceType();

      if(xpath != null) {
         // If the path does not resolve in the type tree, the unrefined source type is returned
         // unchanged.
         XTypeNode node = (XTypeNode) type.getNode(xpath.getPath(null));

         if(node != null) {
            // take the occurrences of the nearest repeating ancestor
            if(node.getMaxOccurs() <= 1) {
               XTypeNode parent = (XTypeNode) node.getParent();

               while(parent != null) {
                  if(parent.getMaxOccurs() > 1) {
                     try {
                        // The node is cloned so the shared source type keeps its own occurrences.
                        // For example, a single-valued node under a parent with min 0 and max 10
                        // comes back as a copy with min 0 and max 10. If cloning fails, the node
                        // keeps its own occurrences.
                        node = (XTypeNode) node.clone();
                        node.setMaxOccurs(parent.getMaxOccurs());
                        node.setMinOccurs(parent.getMinOccurs());
                        break;
                     }
                     catch(Exception e) {
                        break;
                     }
                  }

                  parent = (XTypeNode) parent.getParent();
               }
            }

            type = node;
         }
      }

      // With a selection, the output becomes a new node named like the refined type, holding one
      // child per selected column and allowing 0 to unbounded occurrences.
      if(xselect != null) {
         XTypeNode type0 = type;

         type = new XTypeNode(type0.getName());
         type.setMinOccurs(0);
         type.setMaxOccurs(Integer.MAX_VALUE);

         for(int i = 0; i < xselect.getColumnCount(); i++) {
            String column = xselect.getColumn(i);
            String alias = xselect.getAlias(i);
            // A type already recorded in the selection wins. Otherwise the column is resolved
            // under the refined type as "<typename>.<column>".
            String dtype = xselect.getType(column);
            XTypeNode node = null;

            if(dtype != null) {
               node = XSchema.createPrimitiveType(dtype);
            }
            else if(!column.startsWith("@")) {
               // attributes should not be created
               try {
                  node = (XTypeNode) type0.getNode(type0.getName() + "." + column).clone();
                  // Records the resolved type in the selection under the qualified column name.
                  xselect.setType(type0.getName() + "." + column, node.getType());
               }
               catch(Exception e) {
                  // ignore, string type
               }
            }

            // fail to get the original type?
            if(node == null) {
               // Attribute columns ("@..."), unresolved columns and failed clones all fall back to
               // a string type.
               node = new StringType();
            }

            // The alias, when given, becomes the output column name in place of the source column.
            if(alias == null) {
               node.setName(column);
            }
            else {
               node.setName(alias);
            }

            type.addChild(node);
         }
      }

      return type;
   }

   /**
    * Find all the variables used in this query.
    * @param vars the specified container to hold the variables which are
    * collected during finding.
    */
   protected void findVariables(Hashtable vars) {
      // Variables are collected from the effective request parameters and from the path.
      findVariables(getRequestParameters());
      findVariables(xpath);
   }

   /**
    * Parse the item contents.
    * @param root the specified xml element.
    */
   public void parseXML(Element root) throws Exception {
      NamedNodeMap attrs = root.getAttributes();

      // Every attribute of the root element is kept in the attribute map, whatever its name.
      for(int i = 0; i < attrs.getLength(); i++) {
         Node attr = attrs.item(i);
         setAttribute(attr.getNodeName(), attr.getNodeValue());
      }

      // Only the first path, select and request_parameters child is read. Any later ones are
      // ignored.
      NodeList plist = Tool.getChildNodesByTagName(root, "path");

      if(plist.getLength() > 0) {
         Element pnode = (Element) plist.item(0);
         xpath = new XNodePath();
         xpath.parseXML(pnode);
      }

      NodeList slist = Tool.getChildNodesByTagName(root, "select");

      if(slist.getLength() > 0) {
         Node snode = slist.item(0);
         select = Tool.getValue(snode);
         xselect = XSelection.parse(select);
      }

      NodeList ilist = Tool.getChildNodesByTagName(root, "request_parameters");

      if(ilist.getLength() > 0) {
         Element inode = (Element) ilist.item(0);
         // The parameter tree is the child whose tag equals the name attribute that writeXML puts
         // on request_parameters.
         NodeList tlist = Tool.getChildNodesByTagName(
            inode, Tool.getAttribute(inode, "name"));

         if(tlist.getLength() > 0) {
            // The request and data source must already be available here, because
            // super.parseXML(root) only runs after this step.
            XTypeNode itype =
               ((HierDataSource) getDataSource()).getRequestInputType(getRequest());
            inparams = XMLUtil.createTree(tlist.item(0), itype);
         }
      }

      super.parseXML(root);
   }

   /**
    * Get the XML representation of this object.
    * This method is called by XMLSerializable.readXML and
    * XMLSerializable.writeXML to set the content of XML element of this object.
    * @param writer the specified <tt>PrintWriter</tt> to print the content to.
    */
   public void writeXML(PrintWriter writer) throws Exception {
      // Writes attributes into a start tag the caller has already opened, then closes it with ">".
      // The attribute order follows Hashtable enumeration, not insertion order.
      Enumeration attrs = attrmap.keys();

      while(attrs.hasMoreElements()) {
         String name = (String) attrs.nextElement();
         writer.print(" " + name + "=\"" +
            Tool.escape(attrmap.get(name).toString()) + "\"");
      }

      writer.println(">");

      if(xpath != null) {
         xpath.writeXML(writer);
      }

      if(select != null) {
         // The selection text goes out inside CDATA, and parseXML reads it back as the element's
         // value.
         writer.println("<select><![CDATA[" + select + "]]></select>");
      }

      if(inparams != null) {
         writer.println("<request_parameters name=\"" +
            Tool.escape(inparams.getName()) + "\">");
         inparams.writeXML(writer);
         writer.println("</request_parameters>");
      }

      super.writeXML(writer);
   }

   /**
    * Get a clone instance of this item.
    */
   public Object clone() {
      HierQuery query = (HierQuery) super.clone();

      if(query != null) {
         // Replaces the references shared by super.clone() with clones of each mutable member. The
         // select text is a String and stays shared.
         query.xpath = xpath == null ? null : (XNodePath) xpath.clone();
         query.inparams = inparams == null ? null : (XNode) inparams.clone();
         query.xselect = xselect == null ?
            null : (XSelection) xselect.clone();
         query.attrmap = (Hashtable) Tool.deepCloneMap(attrmap);
      }

      return query;
   }

   protected String item;
   protected String select;
   protected XNodePath xpath;
   protected XNode inparams;
   protected XSelection xselect;
   protected Hashtable attrmap = new Hashtable();
}
