package fendato.uql.path;

import fendato.report.ReportLog;
import fendato.uql.XNode;
import fendato.uql.XSequenceNode;
import fendato.uql.XTableNode;
import fendato.uql.schema.XSchema;
import fendato.uql.schema.XTypeNode;
import fendato.uql.schema.XValueNode;
import fendato.util.Tool;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An XSelection picks the columns of a table out of a tree or a table.
 * Its text form lists the columns separated by commas, each with an
 * optional type and an optional alias (the name of the output column):
 * <pre>
 *    name, price:double as Price, @id:integer, supplier.name as Supplier
 * </pre>
 * A column is a path from the row node: a child name, a dotted path to a
 * descendant, "@attr" (or "path.@attr") for an attribute, or "this" for
 * the row's own value. When the selection is applied to a table, a column
 * is the name of a column of the table. A name holding spaces, commas or
 * colons is written in double quotes. A typed column converts text values
 * to the type (an empty text gives null).
 */
public class XSelection implements Serializable, Cloneable {
   /**
    * Create an empty selection.
    */
   public XSelection() {
   }

   /**
    * Parse a selection.
    * @param text the selection text.
    */
   public static XSelection parse(String text) throws ParseException {
      XSelection sel = new XSelection();
      // Commas inside double quotes do not split. Empty items are skipped, so "a,,b" and a
      // trailing comma are accepted.
      Vector items = split(text, ',');

      for(int i = 0; i < items.size(); i++) {
         String item = ((String) items.elementAt(i)).trim();
         String alias = null;
         String type = null;

         if(item.length() == 0) {
            continue;
         }

         // Runs of spaces count as one separator. An item is either one word or exactly "column as
         // alias", with "as" in any case.
         Vector words = split(item, ' ');

         if(words.size() == 3 &&
            ((String) words.elementAt(1)).equalsIgnoreCase("as"))
         {
            alias = unquote((String) words.elementAt(2));
         }
         else if(words.size() != 1) {
            throw new ParseException("Invalid column in selection: " + item, 0);
         }

         // Only a colon outside quotes separates the type, so a quoted name may hold colons.
         Vector parts = split((String) words.elementAt(0), ':');
         String column = unquote((String) parts.elementAt(0));

         if(parts.size() == 2) {
            type = (String) parts.elementAt(1);

            if(!XSchema.isPrimitiveType(type)) {
               throw new ParseException("Invalid column type in selection: " +
                  item, 0);
            }
         }
         else if(parts.size() > 2) {
            throw new ParseException("Invalid column in selection: " + item, 0);
         }

         sel.addColumn(column);
         // The alias goes on the column just added, the last one.
         sel.aliases.setElementAt(alias, sel.getColumnCount() - 1);
         // Types are keyed by column name. In "a:integer, a" the second, untyped "a" removes the
         // type from both.
         sel.setType(column, type);
      }

      return sel;
   }

   /**
    * Split a text at a separator outside double quotes; a space separator
    * treats a run of spaces as one.
    */
   private static Vector split(String text, char sep) throws ParseException {
      Vector vec = new Vector();
      boolean quoted = false;
      int start = 0;

      for(int i = 0; i <= text.length(); i++) {
         char ch = i < text.length() ? text.charAt(i) : sep;

         // Quote marks stay in the parts and are stripped later by unquote. The end-of-text
         // sentinel never toggles the quote state.
         if(ch == '"' && i < text.length()) {
            quoted = !quoted;
         }
         else if(ch == sep && !quoted) {
            String part = text.substring(start, i);

            // Empty parts are dropped only for the space separator. Empty comma items are skipped
            // by parse().
            if(sep != ' ' || part.length() > 0) {
               vec.addElement(part);
            }

            start = i + 1;
         }
      }

      if(quoted) {
         throw new ParseException("Unterminated quote in selection: " + text,
            text.length());
      }

      return vec;
   }

   private static String unquote(String name) {
      // Only a surrounding pair is stripped. A lone '"' stays as it is.
      return name.length() > 1 && name.startsWith("\"") && name.endsWith("\"") ?
         name.substring(1, name.length() - 1) : name;
   }

   private static String quote(String name) {
      for(int i = 0; i < name.length(); i++) {
         // Names with a space, comma, colon or tab are quoted, so toString() can be read back by
         // parse().
         if(" ,:\t".indexOf(name.charAt(i)) >= 0) {
            return "\"" + name + "\"";
         }
      }

      return name;
   }

   /**
    * Get the number of columns.
    */
   public int getColumnCount() {
      return columns.size();
   }

   /**
    * Get a column.
    */
   public String getColumn(int idx) {
      return (String) columns.elementAt(idx);
   }

   /**
    * Get the alias of a column.
    * @return the alias, or null if the column has none.
    */
   public String getAlias(int idx) {
      return (String) aliases.elementAt(idx);
   }

   /**
    * Add a column without alias.
    */
   public void addColumn(String column) {
      columns.addElement(column);
      aliases.addElement(null);
   }

   /**
    * Add a column with an alias.
    */
   public void addColumn(String column, String alias) {
      addColumn(column);
      aliases.setElementAt(alias, getColumnCount() - 1);
   }

   /**
    * Get the index of a column.
    * @return the index, or -1 if the column is not selected.
    */
   public int indexOf(String column) {
      return columns.indexOf(column);
   }

   /**
    * Get the column that has an alias.
    * @return the column, or null if no column has the alias.
    */
   public String getAliasColumn(String alias) {
      // A null alias finds the first column that has no alias.
      int idx = aliases.indexOf(alias);

      return idx < 0 ? null : getColumn(idx);
   }

   /**
    * Get the type of a column.
    * @return the type code, or null if the column has no type.
    */
   public String getType(String column) {
      return (String) types.get(column);
   }

   /**
    * Set the type of a column.
    * @param type the type code, null to remove the type.
    */
   public void setType(String column, String type) {
      if(type == null) {
         types.remove(column);
      }
      else {
         types.put(column, type);
      }
   }

   /**
    * Select the columns. For a table the columns are found by name in the
    * table (a missing column gives null values); for a sequence each child
    * is a row; any other node is a single row.
    * @return the table of the selected columns, named by alias or column.
    */
   public XTableNode select(XNode root) {
      int ncol = getColumnCount();
      String[] names = new String[ncol];
      Vector rows = new Vector();

      for(int i = 0; i < ncol; i++) {
         // The output column is named by its alias when there is one, otherwise by the column.
         names[i] = getAlias(i) == null ? getColumn(i) : getAlias(i);
      }

      if(root instanceof XTableNode) {
         XTableNode table = (XTableNode) root;
         // Each selected column maps to the first table column with the same name. -1 marks a
         // missing column, which yields null.
         int[] map = new int[ncol];

         for(int i = 0; i < ncol; i++) {
            map[i] = -1;

            for(int j = 0; j < table.getColCount(); j++) {
               if(getColumn(i).equals(table.getName(j))) {
                  map[i] = j;
                  break;
               }
            }
         }

         // Rows are read from the table's current position. The table is not rewound before or
         // after.
         while(table.next()) {
            Object[] row = new Object[ncol];

            for(int i = 0; i < ncol; i++) {
               row[i] = map[i] < 0 ? null : convert(i, table.getObject(map[i]));
            }

            rows.addElement(row);
         }
      }
      else if(root != null) {
         // A sequence supplies one row per child. Any other node is itself the only row.
         boolean seq = root instanceof XSequenceNode;
         int nrow = seq ? root.getChildCount() : 1;

         for(int r = 0; r < nrow; r++) {
            XNode node = seq ? root.getChild(r) : root;
            Object[] row = new Object[ncol];

            for(int i = 0; i < ncol; i++) {
               row[i] = convert(i, getValue(node, getColumn(i)));
            }

            rows.addElement(row);
         }
      }

      // A column's class is that of its first non-null value. With no rows, or only nulls, it is
      // String.
      Class[] ctypes = new Class[ncol];

      for(int i = 0; i < ncol; i++) {
         ctypes[i] = String.class;

         for(int r = 0; r < rows.size(); r++) {
            Object val = ((Object[]) rows.elementAt(r))[i];

            if(val != null) {
               ctypes[i] = val.getClass();
               break;
            }
         }
      }

      Table table = new Table(names, ctypes, rows);

      // The result is named after the root. A null root gives an unnamed table with no rows.
      table.setName(root == null ? null : root.getName());
      return table;
   }

   /**
    * Get the value of a column path in a row node.
    */
   private static Object getValue(XNode node, String path) {
      String[] names = Tool.split(path, '.');

      for(int i = 0; node != null && i < names.length; i++) {
         if(names[i].startsWith("@")) {
            return node.getAttribute(names[i].substring(1));
         }
         else if(!names[i].equals("this")) {
            node = node.getChild(names[i]);
         }
      }

      return node == null ? null : node.getValue();
   }

   /**
    * Convert a value to the type of a column: a value of another type is
    * read from its text, a number of an integral type from its whole part.
    */
   private Object convert(int col, Object val) {
      String type = getType(getColumn(col));

      // Values are returned unchanged when they are null, the column has no type, or they are a
      // non-text value already of the type. Text is always parsed unless the type is the string
      // type.
      if(type == null || val == null || !(val instanceof String) &&
         type.equals(XValueNode.createValueNode(val, null).getType()))
      {
         return val;
      }
      else if(type.equals(XSchema.STRING)) {
         return val.toString();
      }

      // For an integral type, a number keeps its whole part, e.g. 3.7 becomes "3" and then 3. Any
      // other value is parsed from its trimmed text.
      String text = val instanceof Number && (type.equals(XSchema.INTEGER) ||
         type.equals(XSchema.LONG) || type.equals(XSchema.SHORT) ||
         type.equals(XSchema.BYTE)) ? String.valueOf(((Number) val).longValue()) :
         val.toString().trim();

      // Empty or blank text gives null instead of a parse error.
      if(text.length() == 0) {
         return null;
      }

      XTypeNode tnode = XSchema.createPrimitiveType(type);
      XValueNode vnode = (XValueNode) tnode.newInstance(false);

      try {
         vnode.parse(text);
         return vnode.getValue();
      }
      catch(ParseException ex) {
         ReportLog.print("Value of column " + getColumn(col) +
            " is not " + type + ": " + text, 3);
         // On a parse failure the original value is kept. A column can therefore hold values of
         // mixed classes.
         return val;
      }
   }

   /**
    * Make a copy of the selection.
    */
   public Object clone() {
      try {
         XSelection sel = (XSelection) super.clone();

         // The column list, alias list and type table are copied. The strings in them are shared.
         sel.columns = (Vector) columns.clone();
         sel.aliases = (Vector) aliases.clone();
         sel.types = (Hashtable) types.clone();
         return sel;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   /**
    * The selection text, the form parse() reads.
    */
   public String toString() {
      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < getColumnCount(); i++) {
         if(i > 0) {
            buf.append(", ");
         }

         buf.append(quote(getColumn(i)));

         if(getType(getColumn(i)) != null) {
            buf.append(":" + getType(getColumn(i)));
         }

         if(getAlias(i) != null) {
            buf.append(" as " + quote(getAlias(i)));
         }
      }

      return buf.toString();
   }

   /**
    * A table of rows held in memory: the selected rows, or the rows a
    * query returned. Each row is an Object[] of the column values.
    */
   public static class Table extends XTableNode {
      public Table(String[] names, Class[] types, Vector rows) {
         this.names = names;
         this.types = types;
         this.rows = rows;
      }

      public boolean next() {
         // The cursor starts before the first row. getObject() is valid only after next() has
         // returned true.
         return ++idx < rows.size();
      }

      public int getColCount() {
         return names.length;
      }

      public String getName(int col) {
         return names[col];
      }

      public Class getType(int col) {
         return types[col];
      }

      public Object getObject(int col) {
         return ((Object[]) rows.elementAt(idx))[col];
      }

      public boolean rewind() {
         // Going back to -1 lets the rows be read again from the start.
         idx = -1;
         return true;
      }

      public boolean isRewindable() {
         return true;
      }

      private String[] names;
      private Class[] types;
      private Vector rows;
      private int idx = -1;
   }

   private Vector columns = new Vector();
   private Vector aliases = new Vector();
   private Hashtable types = new Hashtable();
}
