package fendato.uql.util;

import fendato.report.ReportLog;
import fendato.uql.VariableTable;
import fendato.uql.XNode;
import fendato.uql.XSequenceNode;
import fendato.uql.XTableNode;
import fendato.uql.path.XNodePath;
import fendato.uql.path.XSelection;
import fendato.uql.schema.StringValue;
import fendato.uql.schema.XTypeNode;
import fendato.uql.schema.XValueNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Utility to parse XML documents to XNode objects.
 *
 */
class XML2XNode implements ContentHandler {
   /**
    * Parse XML to XNode.
    */
   public XNode parse(InputStream in)
      throws SAXException, IOException
   {
      // build model
      XMLReader xr = XMLReaderFactory.createXMLReader();
      // The encoding defaults to "UTF8", the Java charset alias. The SAX parser gets a character
      // stream, so the document's own encoding declaration does not pick the decoding here.
      BufferedReader isr = new BufferedReader(new InputStreamReader(in, encoding));
      InputSource is = new InputSource(isr);

      try {
         // Parsing goes on without validation if the reader does not support this feature. The
         // failure is only logged.
         xr.setFeature("http://xml.org/sax/features/validation", false);
      }
      catch(SAXException ex) {
         ReportLog.print("Cannot activate validation.", 2);
      }

      // do not resolve external entities
      try {
         xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
         xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      }
      catch(SAXException ex) {
      }

      if(xpath != null) {
         // Builds the dotted form of the path, for example "rows", "row" -> "rows.row". endElement
         // compares it with currPath, which is built the same way from element names starting at
         // the document root.
         xpathstr = "";

         for(int i = 0; i < xpath.getPathNodeCount(); i++) {
            if(i > 0) {
               xpathstr += ".";
            }

            xpathstr += xpath.getPathNode(i).getName();
         }
      }

      xr.setContentHandler(this);

      // thrown from endElement once the maximum row count is reached
      try {
         xr.parse(is);
      }
      catch(UnsupportedOperationException ex) {
      }

      // The table is returned when the selection produced one. Otherwise the plain tree is
      // returned, which is null if the document had no elements. The fields are never reset, so
      // one instance serves a single parse.
      if(table != null) {
         table.complete();
         return table;
      }

      return root;
   }

   /**
    * Set the encoding of the input stream (UTF8 by default).
    * @param encoding the specified encoding, such as UTF8.
    */
   public void setEncoding(String encoding) {
      this.encoding = encoding;
   }

   /**
    * Get the encoding of the xml document.
    * @return the encoding of the xml document.
    */
   public String getEncoding() {
      return encoding;
   }

   /**
    * Set the specified description root node of an XHierarchyCollection
    * object.
    * @param xtype the specified object node in an XHierarchycollection.
    */
   public void setTypeNode(XTypeNode xtype) {
      this.xtype = xtype;
   }

   /**
    * Get the description root node of an XHierarchyCollection object.
    * @return the description root node of an XHierarchyCollection object.
    */
   public XTypeNode getTypeNode() {
      return xtype;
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
   }

   /**
    * Get the maximum rows filter.
    * @return the maximum rows to return after filter.
    */
   public int getMaxRows() {
      return maxrows;
   }

   /**
    * Set the maximum rows filter.
    * @param maxrows the maximum rows to return after filter.
    */
   public void setMaxRows(int maxrows) {
      this.maxrows = maxrows;
   }

   /**
    * Get the parameter table.
    * @return the parameter table.
    */
   public VariableTable getVariableTable() {
      return params;
   }

   /**
    * Set the parameter table.
    * @param params the parameter table.
    */
   public void setVariableTable(VariableTable params) {
      this.params = params;
   }

   public void setDocumentLocator(Locator locator) {
   }

   public void startDocument() throws SAXException {
   }

   public void endDocument() throws SAXException {
   }

   public void startPrefixMapping(String prefix, String uri)
      throws SAXException {
   }

   public void endPrefixMapping(String prefix)
      throws SAXException {
   }

   public void startElement(String nsuri, String name, String qName,
                            Attributes attributes) throws SAXException
   {
      // Text seen before a child element (mixed content) is stored on the parent before
      // descending.
      if(value != null && current != null) {
         updateValue();
      }

      // These pushes are undone in the same order by the pops in endElement.
      typeStack.push(currType);
      pathStack.push(currPath);
      parentStack.push(current);

      XNode newnode = null;

      if(root == null) {
         currPath = name;
      }
      else {
         currPath += "." + name;
      }

      if(xtype != null) {
         if(root == null) {
            // The document root always takes the root type, whatever its element name.
            currType = xtype;
         }
         else if(currType != null && !(current instanceof XSequenceNode)) {
            // Types are cached by dotted path, so repeated elements at the same path reuse one
            // lookup.
            XTypeNode cachedType = (XTypeNode) typemap.get(currPath);

            if(cachedType == null) {
               currType = (XTypeNode) currType.getChild(name);

               if(currType != null) {
                  typemap.put(currPath, currType);
               }
            }
            else {
               currType = cachedType;
            }
         }

         // Elements with no matching type become string values.
         newnode = (currType != null) ?
            currType.newInstance(false) : new StringValue();
         newnode.setName(name);
      }
      else {
         newnode = new XNode(name);
      }

      setAttributes(newnode, attributes, currType);

      if(root == null) {
         root = newnode;
         current = root;
      }
      else {
         current.addChild(newnode);
         current = newnode;
      }

      // Clears buffered text so that only this element's own text is collected.
      value = null;
   }

   public void endElement(String nsuri, String name, String qName)
      throws SAXException
   {
      // Text is stored on the closing element before current moves back to its parent.
      updateValue();
      // Saved before the pop restores the parent's path.
      String fullpath = currPath;

      current = (XNode) parentStack.pop();
      currType = (XTypeNode) typeStack.pop();
      currPath = (String) pathStack.pop();

      if(fullpath != null && xpath != null && fullpath.equals(xpathstr) &&
         xselect != null)
      {

         try {
            // Each time an element at the path closes, the path and selection run over the tree
            // from its root, and the resulting rows are appended.
            XNode tree = xpath.select(root, params);
            XTableNode node = xselect.select(tree);

            if(table == null) {
               table = new CompositeTableNode((XTableNode) node);
               table.setMaxRows(getMaxRows());
            }
            else {
               table.addTable((XTableNode) node);
            }

            ((XTableNode) node).close();
         }
         catch(UnsupportedOperationException ex) {
         }
         catch(Exception ex) {
            ReportLog.print(ex, 4);
         }

         // update memory efficiency
         if(current != null) {
            // Clears the parent's children so the next matching element is evaluated on its own
            // and finished elements are not kept in memory.
            current.removeAllChildren();
         }

         if(table != null && table.isFull()) {
            // Aborts the SAX parse. parse() catches this exception and returns the table built so
            // far.
            throw new UnsupportedOperationException("Maximum row reached");
         }
      }
   }

   private void updateValue() {
      // Whitespace-only text is ignored. Typed nodes parse the text, and if parsing fails the raw
      // string is stored and the error is logged.
      if(value != null && value.trim().length() > 0) {
         if(current instanceof XValueNode) {
            try {
               ((XValueNode) current).parse(value);
            }
            catch(Exception ex) {
               ReportLog.print(ex, 4);
               current.setValue(value);
            }
         }
         else {
            current.setValue(value);
         }
      }

      value = null;
   }

   public void characters(char []chars, int start, int length)
      throws SAXException
   {
      // SAX may deliver one text run in several chunks, so the chunks are concatenated until the
      // next element event.
      String contents = new String(chars, start, length);

      if(value == null) {
         value = contents;
      }
      else {
         value += contents;
      }
   }

   public void ignorableWhitespace(char []chars, int start, int length)
      throws SAXException
   {
   }

   public void processingInstruction(String target, String data)
      throws SAXException
   {
   }

   public void skippedEntity(String name) throws SAXException {
   }

   /**
    * Set attributes of XNode.
    */
   private void setAttributes(XNode node, Attributes attributes,
                              XTypeNode typenode)
   {
      // value node specific attributes
      if(node instanceof XValueNode) {
         ((XValueNode) node).setVariable(attributes.getValue("variable"));

         // Unless null="true" is given, a value node with no value parses "" to get its type's
         // default. If that parse fails, the value stays null.
         String isnull = attributes.getValue("null");

         // give the node a default value unless marked as null
         if((isnull == null || !isnull.equalsIgnoreCase("true")) &&
            node.getValue() == null)
         {
            try {
               ((XValueNode) node).parse("");
            }
            catch(ParseException ex) {
            }
         }
      }

      for(int i = 0; i < attributes.getLength(); i++) {
         String name = attributes.getLocalName(i);
         XTypeNode attrtype = typenode == null ? null : typenode.getAttributeType(name);
         XNode attrnode = null;
         Object nodeval = attributes.getValue(i);

         if(attrtype != null) {
            attrnode = attrtype.newInstance(false);
         }

         // Attributes with a schema type are stored as parsed values. Untyped attributes, and
         // values that fail to parse, are kept as the raw string.
         if(attrnode instanceof XValueNode && nodeval != null) {
            try {
               ((XValueNode) attrnode).parse(nodeval.toString());
               nodeval = attrnode.getValue();
            }
            catch(ParseException ex) {
            }
         }

         node.setAttribute(name, nodeval);
      }
   }

   int maxrows = 0;
   XNodePath xpath;
   XSelection xselect;
   String xpathstr;
   VariableTable params;
   String encoding = "UTF8";
   XNode root;
   XNode current;
   XTypeNode xtype;
   XTypeNode currType;
   String currPath;
   Stack typeStack = new Stack();
   Stack parentStack = new Stack();
   Stack pathStack = new Stack();
   Hashtable typemap = new Hashtable(); // XTypeNode map
   String value;
   CompositeTableNode table;
}
