package fendato.uql;

import fendato.uql.path.XNodePath;
import fendato.uql.schema.UserVariable;
import fendato.uql.schema.XSchema;
import fendato.uql.schema.XTypeNode;
import fendato.uql.schema.XValueNode;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XQuery is the base of all queries. A query has a unique name and runs
 * on a data source; its type is the type of the data source. A query may
 * declare variables (name, type, default value, prompt) that are given
 * values in a VariableTable when it runs, and it uses variables as $(name)
 * in its parameters and conditions.
 * <p>
 * In the registry a query is written as a query element holding a
 * query_TYPE element. The subclasses read and write their own content
 * and call this class for the common children: description, folder,
 * settings (maxrows, timeout, visible) and the variable declarations.
 */
public abstract class XQuery implements Serializable, Cloneable {
   /**
    * Create a query.
    * @param type the data source type of the query.
    */
   public XQuery(String type) {
      // The type is fixed at construction and has no setter.
      this.type = type;
   }

   /**
    * Get the query name.
    */
   public String getName() {
      return name;
   }

   /**
    * Set the query name.
    */
   public void setName(String name) {
      this.name = name;
   }

   /**
    * Get the query type, the type of its data source.
    */
   public String getType() {
      return type;
   }

   /**
    * Get the data source the query runs on.
    */
   public XDataSource getDataSource() {
      return dx;
   }

   /**
    * Set the data source the query runs on.
    */
   public void setDataSource(XDataSource dx) {
      this.dx = dx;
   }

   /**
    * Get the description of the query.
    */
   public String getDescription() {
      return desc;
   }

   /**
    * Set the description of the query.
    */
   public void setDescription(String desc) {
      this.desc = desc;
   }

   /**
    * Get the folder the query is listed in.
    */
   public String getFolder() {
      return folder;
   }

   /**
    * Set the folder the query is listed in.
    */
   public void setFolder(String folder) {
      this.folder = folder;
   }

   /**
    * Get the maximum number of rows to return, 0 for no limit.
    */
   public int getMaxRows() {
      return maxrows;
   }

   /**
    * Set the maximum number of rows to return, 0 for no limit.
    */
   public void setMaxRows(int maxrows) {
      this.maxrows = maxrows;
   }

   /**
    * Get the query timeout in seconds, 0 for no timeout.
    */
   public int getTimeout() {
      return timeout;
   }

   /**
    * Set the query timeout in seconds, 0 for no timeout.
    */
   public void setTimeout(int timeout) {
      this.timeout = timeout;
   }

   /**
    * Check if the query is shown to end users.
    */
   public boolean isVisible() {
      return visible;
   }

   /**
    * Set if the query is shown to end users.
    */
   public void setVisible(boolean visible) {
      this.visible = visible;
   }

   /**
    * Get the request parameters of the query.
    * @return the parameter tree, or null if the query has none.
    */
   public XNode getRequestParameters() {
      // Returns null for a query without parameters. A subclass that has parameters overrides
      // this.
      return null;
   }

   /**
    * Get the type of the output of the query.
    * @return the output type, or null if it is not known.
    */
   public XTypeNode getOutputType() {
      return null;
   }

   /**
    * Declare a variable of the query. A variable of the same name is
    * replaced.
    */
   private void addVariable(UserVariable var) {
      vardefs.put(var.getName(), var);
   }

   /**
    * Get a variable of the query: the declared variable, or, for a
    * variable that is only used, a string variable without a default.
    * @return the variable, or null if the query does not use the name.
    */
   public UserVariable getVariable(String name) {
      // A declared variable wins over one that is only used. Any other name runs a full
      // collectVariables pass on each call.
      UserVariable var = (UserVariable) vardefs.get(name);

      if(var == null) {
         var = (UserVariable) collectVariables().get(name);
      }

      return var;
   }

   /**
    * Get the names of the variables of the query, the declared ones
    * first, then the ones used in the query in the order they are used.
    */
   public Enumeration getVariableNames() {
      Vector names = new Vector();
      // This must run before usedNames is read, because collectVariables replaces usedNames with
      // the names found in this pass.
      Hashtable used = collectVariables();

      // These come in the Hashtable's enumeration order, not in the order the declarations were
      // read.
      for(Enumeration e = vardefs.keys(); e.hasMoreElements();) {
         names.addElement(e.nextElement());
      }

      for(Enumeration e = usedNames.elements(); e.hasMoreElements();) {
         Object vname = e.nextElement();

         if(!names.contains(vname)) {
            names.addElement(vname);
         }
      }

      // variables a subclass put in the table itself
      for(Enumeration e = used.keys(); e.hasMoreElements();) {
         Object vname = e.nextElement();

         if(!names.contains(vname)) {
            names.addElement(vname);
         }
      }

      return names.elements();
   }

   /**
    * Collect the variables used in the query.
    * @return a table of name to UserVariable.
    */
   private Hashtable collectVariables() {
      Hashtable vars = new Hashtable();

      // found is set only while findVariables runs. addFoundVariable ignores calls made outside a
      // collection pass.
      usedNames = new Vector();
      found = vars;
      findVariables(vars);
      found = null;

      return vars;
   }

   /**
    * Find the variables used in the query. A subclass adds the variables
    * of its parameters and paths with findVariables(XNode) and
    * findVariables(XNodePath), or puts them in the table itself.
    * @param vars the table of name to UserVariable to fill.
    */
   protected void findVariables(Hashtable vars) {
   }

   /**
    * Add the variables bound to the value nodes of a parameter tree.
    */
   protected void findVariables(XNode node) {
      if(node == null) {
         return;
      }

      // A value node without a type is taken as a string variable.
      if(node instanceof XValueNode &&
         ((XValueNode) node).getVariable() != null)
      {
         String type = ((XValueNode) node).getType();

         addFoundVariable(((XValueNode) node).getVariable(),
            type == null ? XSchema.STRING : type);
      }

      for(int i = 0; i < node.getChildCount(); i++) {
         findVariables(node.getChild(i));
      }
   }

   /**
    * Add the variables used in the names and conditions of a path.
    */
   protected void findVariables(XNodePath path) {
      if(path == null) {
         return;
      }

      String[] names = path.getVariables();

      for(int i = 0; i < names.length; i++) {
         addFoundVariable(names[i], XSchema.STRING);
      }
   }

   /**
    * Add a variable found in the query, unless it is built in.
    */
   private void addFoundVariable(String vname, String vtype) {
      // Builtin names are never listed as query variables.
      if(found == null || VariableTable.isBuiltinVariable(vname)) {
         return;
      }

      // usedNames keeps first-use order and no duplicates. It is also what getVariableNames reads
      // after a deserialized query's transient list was lost.
      if(!usedNames.contains(vname)) {
         usedNames.addElement(vname);
      }

      // When a name is used twice, the type from its first use wins.
      if(found.get(vname) == null) {
         UserVariable var = new UserVariable(vname);

         var.setAlias(vname);
         var.setTypeNode(XSchema.createPrimitiveType(vtype));
         found.put(vname, var);
      }
   }

   /**
    * Read the common children of the query_TYPE element.
    */
   public void parseXML(Element tag) throws Exception {
      // Only the first description, folder and settings children are read. A missing child leaves
      // the field as it was.
      NodeList list = Tool.getChildNodesByTagName(tag, "description");

      if(list.getLength() > 0) {
         desc = Tool.getValue(list.item(0));
      }

      list = Tool.getChildNodesByTagName(tag, "folder");

      if(list.getLength() > 0) {
         folder = Tool.getValue(list.item(0));
      }

      list = Tool.getChildNodesByTagName(tag, "settings");

      if(list.getLength() > 0) {
         Element settings = (Element) list.item(0);
         String str = Tool.getAttribute(settings, "maxrows");

         if(str != null) {
            // A non-numeric maxrows or timeout throws NumberFormatException out of parseXML.
            maxrows = Integer.parseInt(str);
         }

         str = Tool.getAttribute(settings, "timeout");

         if(str != null) {
            timeout = Integer.parseInt(str);
         }

         str = Tool.getAttribute(settings, "visible");

         if(str != null) {
            // Any value other than "true", in any case, hides the query.
            visible = str.equalsIgnoreCase("true");
         }
      }

      list = Tool.getChildNodesByTagName(tag, "variable");

      for(int i = 0; i < list.getLength(); i++) {
         UserVariable var = new UserVariable();

         var.parseXML((Element) list.item(i));
         // When two declarations share a name, the later one replaces the earlier one.
         addVariable(var);
      }
   }

   /**
    * Write the common children inside the query_TYPE element. The
    * maxrows, timeout and visible settings go in one settings element.
    */
   public void writeXML(PrintWriter writer) throws Exception {
      if(desc != null) {
         writer.println("<description><![CDATA[" + desc +
            "]]></description>");
      }

      if(folder != null) {
         writer.println("<folder><![CDATA[" + folder + "]]></folder>");
      }

      // The settings element is left out when all three values are at their defaults (0, 0, true).
      // parseXML then keeps those same defaults, so a write and read give back the same values.
      if(maxrows != 0 || timeout != 0 || !visible) {
         writer.println("<settings maxrows=\"" + maxrows + "\" timeout=\"" +
            timeout + "\" visible=\"" + visible + "\"/>");
      }

      for(Enumeration e = vardefs.elements(); e.hasMoreElements();) {
         ((UserVariable) e.nextElement()).writeXML(writer);
      }
   }

   /**
    * Make a copy of the query. The copy shares the data source.
    */
   public Object clone() {
      try {
         XQuery query = (XQuery) super.clone();

         // The copy gets its own table and copies of the declared variables, so editing them does
         // not change the original.
         query.vardefs = new Hashtable();

         for(Enumeration e = vardefs.elements(); e.hasMoreElements();) {
            query.addVariable((UserVariable)
               ((UserVariable) e.nextElement()).clone());
         }

         return query;
      }
      catch(CloneNotSupportedException ex) {
         // This cannot happen, since the class implements Cloneable.
         return null;
      }
   }

   private String name;
   private String type;
   private XDataSource dx;
   private String desc;
   private String folder;
   private int maxrows = 0;
   private int timeout = 0;
   private boolean visible = true;
   private Hashtable vardefs = new Hashtable(); // name -> UserVariable
   /**
    * usedNames and found are not serialized. Both are rebuilt by collectVariables before they are
    * read.
    */
   private transient Vector usedNames = new Vector();
   private transient Hashtable found;
}
