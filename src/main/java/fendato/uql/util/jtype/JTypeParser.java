package fendato.uql.util.jtype;

import fendato.uql.schema.UserDefinedType;
import fendato.uql.schema.XSchema;
import fendato.uql.schema.XTypeNode;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * JTypeParser describes a Java class as a type tree. Primitive types,
 * their wrappers, String and dates give primitive types; an array gives
 * the type of its component repeating without limit; an enum gives the
 * enum type. Any other class gives a user defined type whose children
 * are the properties selected by the flags:
 * 1 for the public fields (named as the field), 2 for the getter methods
 * (getXxx() gives Xxx) and 4 for the setter methods (setXxx(v) gives Xxx).
 * A class is described once and shared by every property of that class,
 * so a class that refers to itself gives a recursive type.
 */
public class JTypeParser {
   /**
    * Create a parser.
    * @param flags 1 for public fields, 2 for getters, 4 for setters.
    */
   public JTypeParser(int flags) {
      this.flags = flags;
   }

   /**
    * Describe a class.
    * @param name name of the described node.
    * @param cls the class.
    */
   public XTypeNode parse(String name, Class cls) {
      if(cls.isArray()) {
         // int[][] gives the int node, with the bounds set again on the way out; the inner and
         // outer arrays are not told apart.
         XTypeNode node = parse(name, cls.getComponentType());

         node.setMinOccurs(0);
         node.setMaxOccurs(Integer.MAX_VALUE);
         return node;
      }

      String ptype = getPrimitiveType(cls);

      if(ptype != null) {
         XTypeNode node = ptype.equals(XSchema.VOID) ?
            new XTypeNode(name, XSchema.VOID) : XSchema.createPrimitiveType(ptype);

         // The node is renamed after it is made, so the property name replaces whatever name the
         // factory gave it.
         node.setName(name);
         return node;
      }

      UserDefinedType node = new UserDefinedType(name);

      // The class type comes from getClassType, so every node of one class points to the same
      // shared type.
      node.setUserType(getClassType(cls));
      return node;
   }

   /**
    * Get the type code of a class with values.
    * @return the type code, or null for a class with properties.
    */
   private static String getPrimitiveType(Class cls) {
      if(cls == void.class || cls == Void.class) {
         return XSchema.VOID;
      }
      else if(cls == String.class || cls == StringBuffer.class) {
         return XSchema.STRING;
      }
      else if(cls == boolean.class || cls == Boolean.class) {
         return XSchema.BOOLEAN;
      }
      else if(cls == char.class || cls == Character.class) {
         return XSchema.CHAR;
      }
      else if(cls == byte.class || cls == Byte.class) {
         return XSchema.BYTE;
      }
      else if(cls == short.class || cls == Short.class) {
         return XSchema.SHORT;
      }
      else if(cls == int.class || cls == Integer.class) {
         return XSchema.INTEGER;
      }
      else if(cls == long.class || cls == Long.class) {
         return XSchema.LONG;
      }
      else if(cls == float.class || cls == Float.class) {
         return XSchema.FLOAT;
      }
      else if(cls == double.class || cls == Double.class ||
         Number.class.isAssignableFrom(cls))
      {
         // Any other Number subclass, BigDecimal for one, is also described as DOUBLE.
         return XSchema.DOUBLE;
      }
      else if(cls == java.sql.Date.class) {
         return XSchema.DATE;
      }
      else if(cls == java.sql.Time.class) {
         return XSchema.TIME;
      }
      else if(java.util.Date.class.isAssignableFrom(cls)) {
         return XSchema.TIME_INSTANT;
      }
      else if(cls.isEnum()) {
         return XSchema.ENUM;
      }
      else if(cls == Object.class || Collection.class.isAssignableFrom(cls) ||
         Enumeration.class.isAssignableFrom(cls) ||
         Iterator.class.isAssignableFrom(cls))
      {
         // the element class is not known
         return XSchema.STRING;
      }

      // Null sends the class to getClassType to be described by its properties.
      return null;
   }

   /**
    * Get the shared type of a class with properties.
    */
   private XTypeNode getClassType(Class cls) {
      XTypeNode type = (XTypeNode) classmap.get(cls);

      if(type != null) {
         return type;
      }

      String cname = cls.getName();

      // The simple name is taken after the last dot: "a.b.Order" gives "Order", and a nested
      // "a.b.Outer$Line" gives "Outer$Line".
      type = new XTypeNode(cname.substring(cname.lastIndexOf('.') + 1));
      // The type is mapped before its properties are parsed, so a property of the same class, or a
      // cycle through other classes, gets this node back instead of recursing without end.
      classmap.put(cls, type);

      if((flags & 1) != 0) {
         Field[] fields = cls.getFields();

         for(int i = 0; i < fields.length; i++) {
            // Static fields belong to no object, so they are not properties.
            if(!Modifier.isStatic(fields[i].getModifiers())) {
               type.addChild(parse(fields[i].getName(), fields[i].getType()));
            }
         }
      }

      // getMethods gives the public methods only, inherited ones included.
      Method[] methods = cls.getMethods();

      for(int i = 0; i < methods.length; i++) {
         String mname = methods[i].getName();
         Class[] params = methods[i].getParameterTypes();

         // "get" or "set" alone would give an empty name. Object's methods are left out so
         // getClass adds no Class property.
         if(Modifier.isStatic(methods[i].getModifiers()) ||
            methods[i].getDeclaringClass() == Object.class ||
            mname.length() <= 3)
         {
            continue;
         }

         // getXxx and setXxx both give Xxx; addProperty keeps the first one met. getMethods has no
         // fixed order, so where the two types differ either one may be kept.
         if((flags & 2) != 0 && mname.startsWith("get") && params.length == 0) {
            addProperty(type, parse(mname.substring(3),
               methods[i].getReturnType()));
         }
         else if((flags & 4) != 0 && mname.startsWith("set") &&
            params.length == 1)
         {
            addProperty(type, parse(mname.substring(3), params[0]));
         }
      }

      return type;
   }

   /**
    * Add a property unless one of the same name is already there.
    */
   private static void addProperty(XTypeNode type, XTypeNode prop) {
      // Only getters and setters go through this check; fields are added directly, without it.
      if(type.getChild(prop.getName()) == null) {
         type.addChild(prop);
      }
   }

   private int flags;
   /**
    * One map lives as long as the parser, so later parse calls share the types of classes already
    * described.
    */
   private Hashtable classmap = new Hashtable(); // Class -> XTypeNode
}
