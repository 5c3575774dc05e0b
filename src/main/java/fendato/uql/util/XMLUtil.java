package fendato.uql.util;

import fendato.report.ReportLog;
import fendato.uql.VariableTable;
import fendato.uql.XNode;
import fendato.uql.XSequenceNode;
import fendato.uql.path.XNodePath;
import fendato.uql.path.XSelection;
import fendato.uql.schema.XTypeNode;
import fendato.uql.schema.XValueNode;
import fendato.util.Tool;

import java.io.InputStream;
import java.text.ParseException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utilities to build XNode trees from XML.
 */
public class XMLUtil {
   /**
    * Build a tree from an XML document, typed by a type tree, applying a
    * path and a selection while the document is read.
    * @param input the document.
    * @param encoding the encoding of the document, e.g. UTF8.
    * @param type the type of the root element, null for an untyped tree.
    * @param xpath the path selecting the rows, null for none.
    * @param xselect the selection of the columns, null for none.
    * @param vars the variables of the path conditions.
    * @param maxrows the maximum number of rows, 0 for no limit.
    * @return an XTableNode when a path and a selection are given and
    * rows are found, the whole tree otherwise.
    */
   public static XNode createTree(InputStream input, String encoding,
                                  XTypeNode type, XNodePath xpath,
                                  XSelection xselect, VariableTable vars,
                                  int maxrows) throws Exception
   {
      XML2XNode parser = new XML2XNode();

      // A null or empty encoding leaves the parser at its default.
      if(encoding != null && encoding.length() > 0) {
         parser.setEncoding(encoding);
      }

      parser.setTypeNode(type);
      parser.setNodePath(xpath);
      parser.setSelection(xselect);
      parser.setVariableTable(vars);
      parser.setMaxRows(maxrows);

      return parser.parse(input);
   }

   /**
    * Build a tree from an element. A child whose type repeats (maxOccurs
    * above 1) is held in a sequence named after it: the sibling elements
    * of its name are the items, or, if the element holds only elements of
    * its own name, those are the items (the form XNode.writeXML writes).
    * A value element may name a variable (variable="x") or have no value
    * (null="true").
    * @param elem the element.
    * @param type the type of the element, null for an untyped tree.
    * @return the tree, or null if there is no element.
    */
   public static XNode createTree(Node elem, XTypeNode type) {
      if(elem == null) {
         return null;
      }

      // The node must be an Element, or the cast fails.
      XNode node = createNode((Element) elem, type);
      NodeList list = elem.getChildNodes();

      for(int i = 0; i < list.getLength(); i++) {
         if(!(list.item(i) instanceof Element)) {
            continue;
         }

         Element child = (Element) list.item(i);
         String name = child.getTagName();
         // In an untyped tree every child type is null, so no sequences are made and each child is
         // added directly.
         XTypeNode ctype = type == null ? null : (XTypeNode) type.getChild(name);

         if(ctype != null && ctype.getMaxOccurs() > 1) {
            // Siblings of one repeating name collect into one sequence. An existing child of that
            // name that is not a sequence stays, and a new sequence is added beside it.
            XNode seq = node.getChild(name);

            if(!(seq instanceof XSequenceNode)) {
               seq = new XSequenceNode(name);
               node.addChild(seq);
            }

            // In the wrapper form, e.g. <item><item/><item/></item>, each inner element becomes an
            // item of the same type. An item whose element children all share its name is read the
            // same way.
            if(isWrapper(child)) {
               NodeList items = child.getChildNodes();

               for(int j = 0; j < items.getLength(); j++) {
                  if(items.item(j) instanceof Element) {
                     seq.addChild(createTree(items.item(j), ctype));
                  }
               }
            }
            else {
               seq.addChild(createTree(child, ctype));
            }
         }
         else {
            node.addChild(createTree(child, ctype));
         }
      }

      return node;
   }

   /**
    * Check if an element holds only elements of its own name.
    */
   private static boolean isWrapper(Element elem) {
      // Text and comments are ignored. An element without child elements is not a wrapper.
      NodeList list = elem.getChildNodes();
      boolean found = false;

      for(int i = 0; i < list.getLength(); i++) {
         if(list.item(i) instanceof Element) {
            if(!((Element) list.item(i)).getTagName().equals(elem.getTagName())) {
               return false;
            }

            found = true;
         }
      }

      return found;
   }

   /**
    * Create the node of an element with its value and attributes.
    */
   private static XNode createNode(Element elem, XTypeNode type) {
      XNode node;
      String text = Tool.getValue(elem);

      if(type == null) {
         node = new XNode(elem.getTagName());
         node.setValue(text);
      }
      else {
         node = type.newInstance(false);
         node.setName(elem.getTagName());

         if(node instanceof XValueNode) {
            String isnull = Tool.getAttribute(elem, "null");

            ((XValueNode) node).setVariable(Tool.getAttribute(elem, "variable"));

            // null="true", in any case, leaves the value unset. Otherwise a missing text is parsed
            // as "".
            if(isnull == null || !isnull.equalsIgnoreCase("true")) {
               try {
                  ((XValueNode) node).parse(text == null ? "" : text);
               }
               catch(ParseException ex) {
                  // When text fails to parse, it is logged and kept as the raw string. When the
                  // empty text fails, the node is left without a value.
                  if(text != null) {
                     ReportLog.print(ex, 4);
                     node.setValue(text);
                  }
               }
            }
         }
         else if(text != null) {
            node.setValue(text);
         }
      }

      NamedNodeMap attrs = elem.getAttributes();

      for(int i = 0; i < attrs.getLength(); i++) {
         Attr attr = (Attr) attrs.item(i);
         String name = attr.getName();
         Object value = attr.getValue();

         // variable and null are markup on value nodes and are not copied as attributes. On other
         // nodes they are kept.
         if(node instanceof XValueNode &&
            (name.equals("variable") || name.equals("null")))
         {
            continue;
         }

         XTypeNode atype = type == null ? null : type.getAttributeType(name);

         if(atype != null) {
            // Attribute types are taken to create value nodes.
            XValueNode anode = (XValueNode) atype.newInstance(false);

            try {
               anode.parse(value.toString());
               // A typed attribute keeps its parsed value. If parsing fails, the raw string is
               // kept.
               value = anode.getValue();
            }
            catch(ParseException ex) {
            }
         }

         node.setAttribute(name, value);
      }

      return node;
   }

   /**
    * Get the first child element of an element.
    * @return the element, or null if there is none.
    */
   public static Element findChildElement(Element elem) {
      // Text and comment nodes are skipped.
      NodeList list = elem.getChildNodes();

      for(int i = 0; i < list.getLength(); i++) {
         if(list.item(i) instanceof Element) {
            return (Element) list.item(i);
         }
      }

      return null;
   }
}
