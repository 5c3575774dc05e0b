package fendato.uql.schema;

import fendato.report.ReportLog;
import fendato.util.Tool;

import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XSchema reads type trees from XML and holds the type codes. A schema
 * element holds complexType definitions and elements:
 * <pre>
 * &lt;complexType name="rows"&gt;
 *   &lt;element name="row" minOccurs="0" maxOccurs="unbounded"&gt;
 *     &lt;element name="name" type="string"/&gt;
 *     &lt;element name="price" type="double"/&gt;
 *     &lt;element name="supplier" type="supplier"/&gt;
 *     &lt;attribute name="id" type="integer"/&gt;
 *   &lt;/element&gt;
 * &lt;/complexType&gt;
 * &lt;complexType name="supplier"&gt; ... &lt;/complexType&gt;
 * </pre>
 * An element has a primitive type, the name of a complexType (a user
 * defined type) or, without a type, the elements and attributes inside
 * it; an element with neither holds a string. The occurrences default to
 * 1. XTypeNode.writeTreeXML writes this form.
 */
public class XSchema {
   /**
    * String type.
    */
   public static final String STRING = "string";
   /**
    * Boolean type.
    */
   public static final String BOOLEAN = "boolean";
   /**
    * Float type.
    */
   public static final String FLOAT = "float";
   /**
    * Double type.
    */
   public static final String DOUBLE = "double";
   /**
    * Character type.
    */
   public static final String CHAR = "char";
   /**
    * Byte type.
    */
   public static final String BYTE = "byte";
   /**
    * Short type.
    */
   public static final String SHORT = "short";
   /**
    * Integer type.
    */
   public static final String INTEGER = "integer";
   /**
    * Long type.
    */
   public static final String LONG = "long";
   /**
    * Date and time type.
    */
   public static final String TIME_INSTANT = "timeInstant";
   /**
    * Date type.
    */
   public static final String DATE = "date";
   /**
    * Time type.
    */
   public static final String TIME = "time";
   /**
    * Enumerated type, the value is the name of a constant.
    */
   public static final String ENUM = "enum";
   /**
    * Type of nodes with child nodes.
    */
   public static final String USER_DEFINED = "userDefined";
   /**
    * Type of a method result that has no value.
    */
   public static final String VOID = "(void)";

   /**
    * Read the complexType definitions and elements of a schema element.
    */
   public XSchema(Element elem) {
      NodeList list = elem.getChildNodes();

      for(int i = 0; i < list.getLength(); i++) {
         // Text, comments and other nodes that are not elements are skipped.
         if(!(list.item(i) instanceof Element)) {
            continue;
         }

         Element child = (Element) list.item(i);
         String name = Tool.getAttribute(child, "name");

         // A definition without a name cannot be looked up and is dropped. A later definition of
         // the same name replaces an earlier one.
         if(name == null) {
            continue;
         }

         if(child.getTagName().equals("complexType")) {
            // complexType and element names are kept in separate tables, so one name may be both.
            ctypes.put(name, child);
         }
         else if(child.getTagName().equals("element")) {
            elements.put(name, child);
         }
      }
   }

   /**
    * Get a type tree by name: the complexType of the name, else the type
    * of the element of the name.
    * @return the type, or null if the schema holds no such name.
    */
   public XTypeNode getTypeNode(String name) {
      if(name == null) {
         return null;
      }

      // A complexType wins over an element of the same name.
      XTypeNode type = getComplexType(name);

      if(type == null && elements.get(name) != null) {
         // Element types are built anew on every call, while complexTypes are cached in types.
         type = createElementType((Element) elements.get(name));
      }

      return type;
   }

   /**
    * Get a complexType, created once and shared by the elements using it.
    */
   private XTypeNode getComplexType(String name) {
      XTypeNode type = (XTypeNode) types.get(name);

      if(type == null && ctypes.get(name) != null) {
         type = new XTypeNode(name);
         // The type is cached before its content is parsed. A complexType that refers to itself
         // then finds this node and does not parse again without end.
         types.put(name, type);
         parseContent((Element) ctypes.get(name), type);
      }

      return type;
   }

   /**
    * Add the element and attribute types inside a definition.
    */
   private void parseContent(Element def, XTypeNode type) {
      NodeList list = def.getChildNodes();

      for(int i = 0; i < list.getLength(); i++) {
         if(!(list.item(i) instanceof Element)) {
            continue;
         }

         Element child = (Element) list.item(i);

         if(child.getTagName().equals("element")) {
            type.addChild(createElementType(child));
         }
         else if(child.getTagName().equals("attribute")) {
            String atype = Tool.getAttribute(child, "type");
            // An attribute without a type is a string.
            XTypeNode attr = createPrimitiveType(atype == null ? STRING : atype);

            if(attr == null) {
               // This is reached only for a code that is not primitive, a complexType name
               // included, since attributes take primitive types only.
               ReportLog.print("Invalid attribute type, string used: " + atype, 3);
               attr = new StringType();
            }

            // This replaces the type code that createPrimitiveType used as the name.
            attr.setName(Tool.getAttribute(child, "name"));
            type.addAttribute(attr);
         }
      }
   }

   /**
    * Create the type of an element.
    */
   private XTypeNode createElementType(Element elem) {
      String name = Tool.getAttribute(elem, "name");
      String type = Tool.getAttribute(elem, "type");
      XTypeNode node = null;

      // An element without a type is built from its content. With neither children nor attributes,
      // it becomes a string.
      if(type == null) {
         node = new XTypeNode(name);
         parseContent(elem, node);

         if(node.getChildCount() == 0 && node.getAttributeCount() == 0) {
            node = new StringType(name);
         }
      }
      else if(isPrimitiveType(type)) {
         // The result is never null here, since the code was just checked as primitive.
         node = createPrimitiveType(type);
         node.setName(name);
      }
      else if(type.equals(VOID)) {
         node = new XTypeNode(name, VOID);
      }
      else if(getComplexType(type) != null) {
         node = new UserDefinedType(name);
         ((UserDefinedType) node).setUserType(getComplexType(type));
      }
      else {
         ReportLog.print("Type not defined, string used: " + type, 3);
         node = new StringType(name);
      }

      // An absent attribute leaves the node's own default. Text that is not a number throws
      // NumberFormatException out of the schema read.
      String occurs = Tool.getAttribute(elem, "minOccurs");

      if(occurs != null) {
         node.setMinOccurs(Integer.parseInt(occurs));
      }

      occurs = Tool.getAttribute(elem, "maxOccurs");

      if(occurs != null) {
         // "unbounded" is the only text accepted that is not a number, and it maps to
         // Integer.MAX_VALUE.
         node.setMaxOccurs(occurs.equals("unbounded") ? Integer.MAX_VALUE :
            Integer.parseInt(occurs));
      }

      return node;
   }

   /**
    * Check if a type code is a primitive type.
    */
   public static boolean isPrimitiveType(String type) {
      // USER_DEFINED and VOID are not primitive, and null gives false.
      return type != null && (type.equals(STRING) || type.equals(BOOLEAN) ||
         type.equals(FLOAT) || type.equals(DOUBLE) || type.equals(CHAR) ||
         type.equals(BYTE) || type.equals(SHORT) || type.equals(INTEGER) ||
         type.equals(LONG) || type.equals(TIME_INSTANT) ||
         type.equals(DATE) || type.equals(TIME) || type.equals(ENUM));
   }

   /**
    * Create the type node of a primitive type, named after the type.
    * @param type the type code.
    * @return the type node, or null if the code is not a primitive type.
    */
   public static XTypeNode createPrimitiveType(String type) {
      if(!isPrimitiveType(type)) {
         return null;
      }

      // STRING gets its own class, and the other codes use a plain XTypeNode carrying the code.
      // Either way the name is the code until the caller renames it.
      return type.equals(STRING) ? new StringType(type) :
         new XTypeNode(type, type);
   }

   /**
    * Create a value node of a primitive type without a value.
    */
   static XValueNode createValueNode(String type, String name) {
      // A null type throws NullPointerException here. STRING and any unmatched code fall through
      // to a string node.
      if(type.equals(BOOLEAN)) {
         return new BooleanValue(name, null);
      }
      else if(type.equals(FLOAT)) {
         return new FloatValue(name, null);
      }
      else if(type.equals(DOUBLE)) {
         return new DoubleValue(name, null);
      }
      else if(type.equals(CHAR)) {
         return new CharacterValue(name, null);
      }
      else if(type.equals(BYTE)) {
         return new ByteValue(name, null);
      }
      else if(type.equals(SHORT)) {
         return new ShortValue(name, null);
      }
      else if(type.equals(INTEGER)) {
         return new IntegerValue(name, null);
      }
      else if(type.equals(LONG)) {
         return new LongValue(name, null);
      }
      else if(type.equals(TIME_INSTANT) || type.equals(DATE) ||
         type.equals(TIME))
      {
         // The three time codes share one class, which keeps the code to pick its format.
         return new TimeInstantValue(name, null, type);
      }
      else if(type.equals(ENUM)) {
         return new EnumValue(name, null);
      }

      // The no-argument constructor leaves the value unset, whereas StringValue(name, null) would
      // store an empty string.
      StringValue node = new StringValue();

      node.setName(name);
      return node;
   }

   /**
    * ctypes and elements hold raw definitions, and types holds built complexType trees, filled on
    * demand.
    */
   private Hashtable ctypes = new Hashtable(); // name -> complexType element
   private Hashtable elements = new Hashtable(); // name -> element
   private Hashtable types = new Hashtable(); // name -> XTypeNode
}
