package fendato.uql.util;

import fendato.report.ReportEnv;
import fendato.report.ReportLog;
import fendato.uql.VariableTable;
import fendato.uql.XDataService;
import fendato.uql.XDataSource;
import fendato.uql.XFactory;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.XRepository;
import fendato.uql.XSequenceNode;
import fendato.uql.XTableNode;
import fendato.uql.builder.VariableEntry;
import fendato.uql.erm.AttributeRef;
import fendato.uql.object.DataHelper;
import fendato.uql.schema.BooleanValue;
import fendato.uql.schema.ByteValue;
import fendato.uql.schema.CharacterValue;
import fendato.uql.schema.DoubleValue;
import fendato.uql.schema.EnumValue;
import fendato.uql.schema.FloatValue;
import fendato.uql.schema.IntegerValue;
import fendato.uql.schema.LongValue;
import fendato.uql.schema.ShortValue;
import fendato.uql.schema.StringValue;
import fendato.uql.schema.TimeInstantValue;
import fendato.uql.schema.UserVariable;
import fendato.uql.schema.XTypeNode;
import fendato.uql.schema.XValueNode;
import fendato.util.IteratorEnumeration;
import fendato.util.Tool;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * The utility class.
 */
public class XUtil {
	// write a query as xml
	public static void writeXQuery(XQuery query, PrintWriter writer) throws Exception {
		writer.println("<query name=\"" + Tool.escape(query.getName()) + "\"" +
			" type=\"" + query.getType() + "\"" + 
			" datasource=\"" + Tool.escape(query.getDataSource().getName()) + "\">");
		query.writeXML(writer);
		writer.println("</query>");
	}

	public static void expandSQLColumns(XTypeNode node, String schema, XDataSource src, Object context) throws Exception {
		expandSQLColumns(XFactory.getRepository(), node, schema, src, context);
	}

	public static void expandSQLColumns(XTypeNode node, XQuery schema, XDataSource src, Object context) throws Exception {
		expandSQLColumns(XFactory.getRepository(), node, schema, src, context);
	}

	public static void expandSQLColumns(XRepository repository, XTypeNode node,
		String schema, XDataSource src, Object context) throws Exception {
		expandSQLColumns(repository, node, repository.getQuery(schema), src, context);
	}

 	// substitute columns that end with '.*' with the real sql table columns
	public static void expandSQLColumns(XRepository repository, XTypeNode node,
		XQuery schema, XDataSource src, Object context) throws Exception {
		// expand column.* to list of columns
		for(int i = 0; i < node.getChildCount(); i++) {
			String colname = node.getChild(i).getName();
			if(!colname.endsWith(".*")) {
				continue;
			}

			// Strip the trailing ".*", then peel up to three dot-separated parts from the right:
			// "cat.sch.tab" gives s[0]="tab", s[1]="sch", s[2]="cat". A plain "tab" fills only
			// s[0] and leaves schema and catalog null.
			colname = colname.substring(0, colname.length() - 2);
			String s[] = new String[3];

			for(int j = 0; j < 3; j++) {
				int k = colname.lastIndexOf(".");

				// k < 1 also covers a name that starts with a dot, so the whole remainder becomes
				// that part instead of an empty name.
				if(k < 1) {
					s[j] = colname;
					break;
				}

				s[j] = colname.substring(k + 1);
				colname = colname.substring(0, k);
			}

			XNode root = new XNode(s[0]);
			root.setAttribute("schema", s[1]);
			root.setAttribute("catalog", s[2]);
			XNode result = repository.getMetaData(context, src, root);
			// getChild("Result") can be null, and then the ".*" entry is left in the node as it
			// is.
			result = result.getChild("Result");

			if(result != null) {
				// The ".*" child is replaced in place by the real columns. i is moved past each
				// inserted column and then stepped back once, so the loop's own increment lands on
				// the first node after them and the new columns are never expanded again.
				node.removeChild(i);

				for(int j = 0; j < result.getChildCount(); j++) {
					node.insertChild(i++, result.getChild(j));
				}

				i--;
			}
		}
	}

	/**
	 * Create an object out of an xml node.
	 */
	public static Object createObject(XNode node, Class type, VariableTable vars)
		throws Exception
	{
		if(type.isArray()) {
			Class comp = type.getComponentType();
			
			if(node instanceof XSequenceNode) {
				int len = node.getChildCount();
				Object array = Array.newInstance(comp, len);

				for(int i = 0; i < len; i++) {
					Array.set(array, i, createObject(node.getChild(i), comp, vars));
				}

				return array;
			}
			else {
				// A single non-sequence node bound to an array type becomes an array of length
				// one, so a lone element still fills an array field.
				Object array = Array.newInstance(comp, 1);
				
				Array.set(array, 0, createObject(node, comp, vars));
				
				return array;
			}
		}
		else if(node.getChildCount() == 0) {
			// A leaf bound to a variable takes its value from the table. An XNode value is
			// unwrapped to its own value. An unset variable gives null, and callers then skip
			// setting the field.
			if(node instanceof XValueNode && 
				((XValueNode) node).getVariable() != null)
			{
				Object val = vars.get(((XValueNode) node).getVariable());
				
				if(val instanceof XNode) {
					val = ((XNode) val).getValue();
				}

				return val;
			}

			if(node instanceof EnumValue && node.getValue() != null) {
				// Enum leaves hold a constant's name, which is resolved against a public static
				// field of the target type.
				return type.getField((String) node.getValue()).get(null);
			}

			return node.getValue();
		}

		Object obj = null;

		// create an instance of the object
		try {
			// Try the no-argument constructor first. Failing that, call the first public
			// constructor with all-null arguments. This throws if the type has no public
			// constructor or has a primitive parameter.
			obj = type.newInstance();
		}
		catch(Exception ex) {
			// some constructors need arguments
			Constructor[] constructors = type.getConstructors();
			Object[] initargs = new Object[constructors[0].getParameterTypes().length];
			obj = constructors[0].newInstance(initargs);
		}

		for(int i = 0; i < node.getChildCount(); i++) {
			XNode child = node.getChild(i);

			try {
				Field fd = type.getField(child.getName());
				Object value = createObject(child, fd.getType(), vars);

				if(value != null) {
					fd.set(obj, value);
				}
			}
			catch(NoSuchFieldException fex) {
				// With no public field of the child's name, the first public one-argument method
				// named "set"+name is used. The name is used as given, so a child "name" matches
				// "setname" and not "setName".
				Method[] m = type.getMethods();

				for(int j = 0; j < m.length; j++) {
					Class[] pc = m[j].getParameterTypes();

					if(!m[j].getName().equals("set" + child.getName()) || pc.length != 1) {
						continue;
					}

					Object value = createObject(child, pc[0], vars);

					if(value != null) {
						m[j].invoke(obj, value);
					}

					break;
				}
			}
		}

		return obj;
	}

	/**
	 * Create a tree of the nodes in an object.
	 */
	public static XNode createTree(String group, Object obj, int type)
		throws Exception
	{
		// Each top-level call gets a fresh identity table, so cycle tracking never leaks between
		// calls.
		return createTree(group, obj, type, null, new Hashtable());
	}
	
	/**
	 * Create a tree of the nodes in an object.
	 */
	public static XNode createTree(String group, Object obj, DataHelper helper)
		throws Exception
	{
		return createTree(group, obj, 0, helper, new Hashtable());
	}

	/**
	 * Create a tree of the nodes in an object.
 	 * @param group name of this node.
	 * @param obj input object(will be converted to xnode tree).
	 * @param type bit flags, 1 for public fields, 2 for getter properties.
	 * @param helper data helper.
	 */
	private static XNode createTree(String group, Object obj, int type,
		DataHelper helper, Hashtable table) throws Exception
	{
		if(obj instanceof Boolean) {
			return new BooleanValue(group, obj);
		}
		else if(obj instanceof Character) {
			// Characters become string values. The next Character branch is never reached.
			return new StringValue(group, obj.toString());
		}
		else if(obj instanceof Character) {
			return new CharacterValue(group, obj);
		}
		else if(obj instanceof Byte) {
			return new ByteValue(group, obj);
		}
		else if(obj instanceof Short) {
			return new ShortValue(group, obj);
		}
		else if(obj instanceof Integer) {
			return new IntegerValue(group, obj);
		}
		else if(obj instanceof Long) {
			return new LongValue(group, obj);
		}
		else if(obj instanceof Float) {
			return new FloatValue(group, obj);
		}
		else if(obj instanceof Double) {
			return new DoubleValue(group, obj);
		}
		else if(obj instanceof Date) {
			return new TimeInstantValue(group, obj);
		}
		else if(obj instanceof String || obj == null) {
			// null becomes an empty string value, so the cls lookup below never sees null.
			return new StringValue(group, obj);
		}

		Class cls = obj.getClass();

		if(cls.isArray()) {
			XNode seq = new XSequenceNode(group);

			for(int i = 0; i < Array.getLength(obj); i++) {
				seq.addChild(createTree(
					group, Array.get(obj, i), type, helper, table));
			}

			return seq;
		}
		
		XNode tree = new XNode(group);

		// query data using helper?
		if(helper != null) {
			// Helper attribute lists are cached per class in the same table as the objects. The
			// "__class__" prefix keeps them apart from object keys. A null result is stored as an
			// empty array so the helper is asked only once.
			String key = "__class__" + cls.getName();
			XTypeNode[] attrs = (XTypeNode[]) table.get(key);

			if(attrs == null) {
				attrs = helper.getAttributes(cls);

				if(attrs == null) {
					attrs = new XTypeNode[0];
				}

				table.put(key, attrs);
			}

			for(int i = 0; i < attrs.length; i++) {
				Object val = helper.getValue(obj, attrs[i].getName());

				if(val == null) {
					tree.addChild(new XValueNode(attrs[i].getName()));
				}
				else if(table.get(val) instanceof XNode) {
					XNode ptree = (XNode) ((XNode) table.get(val)).clone();

					ptree.setName(attrs[i].getName());
					tree.addChild(ptree);
				}
				else if(table.get(val) != null) {
					((Vector) table.get(val)).add(tree);
				}
				else {
					Vector v = new Vector();

					// Mark val as in progress before recursing, so a cycle back to it registers
					// this tree rather than recursing again.
					v.add(tree);
					table.put(val, v);

					XNode vtree = createTree(attrs[i].getName(),
						val, type, helper, table);
					
					tree.addChild(vtree);
					// Replaces the in-progress marker. Unlike the getter and field paths, the
					// trees gathered in the marker are not given vtree here, so only this tree
					// gets it, through addChild above.
					table.put(val, vtree);
				}
			}
		}

		// outbound reference? query all methods of form getXXX
		if((type & 2) != 0) {
			Method[] m = cls.getMethods();
			Object[] args = new Object[0];

			for(int i = 0; i < m.length; i++) {
				String name = m[i].getName();
				String cname = m[i].getDeclaringClass().getName();

				// Only public no-argument getXXX methods are taken. Platform classes and the
				// listed container and remote-object getters are skipped, since calling them could
				// recurse into infrastructure or fail.
				if(!name.startsWith("get") || cname.startsWith("java.") ||
					cname.startsWith("javax.") || cname.startsWith("weblogic.rmi") ||
					cname.startsWith("weblogic.rjvm") ||
					name.endsWith("getPrimaryKey") || name.endsWith("getEJBHome") ||
					name.endsWith("getHandle") || m[i].getParameterTypes().length != 0 ||
					name.endsWith("get_weblogic_methods") ||
					name.endsWith("getEJBContext"))
				{
					continue;
				}

				// create node for property
				Object pobj = m[i].invoke(obj, args);
				// The table maps an object either to its finished XNode or to a Vector of trees
				// still waiting for it while it is being built.
				Object ptree = pobj == null ? null : table.get(pobj);

				if(ptree != null) {
					// not an entity reference?
					if(ptree instanceof XNode) {
						// A finished object is cloned and renamed, so the same subtree can sit
						// under several parents with the property's name.
						ptree = ((XNode) ptree).clone();

						((XNode) ptree).setName(name.substring(3));				
						tree.addChild((XNode) ptree);
					}
					else {
						((Vector) ptree).add(tree);
					}
				}
				else if(pobj != null) {
					// add property object to hash table, so when we encounter
					// the reference again, it is not an infinite recursion
					Vector v = new Vector();
	
					v.add(tree);
					table.put(pobj, v);

					XNode vtree = createTree(name.substring(3), 
						pobj, type, helper, table);
					Vector ptrees = (Vector) table.get(pobj);

					// when we encounter the reference of pobj,
					// ptree is the markup or actual xnode of pobj
					for(int j = 0; j < ptrees.size(); j++) {
						XNode ptr = (XNode) ptrees.get(j);

						ptr.addChild((XNode) vtree);
					}

					// ptr's content may be changed
					table.put(pobj, vtree);
				}
			}
		}

		// public field reference?
		if((type & 1) != 0) {
			// create a node for each field and insert it into the tree
			Field[] f = cls.getFields();

			for(int i = 0; i < f.length; i++) {
				// Static or final fields are not walked. If the object equals a static field's
				// value, the field's name becomes the node's value, which names enum-like
				// constants.
				if(Modifier.isStatic(f[i].getModifiers()) || 
					Modifier.isFinal(f[i].getModifiers()))
				{
					if(Modifier.isStatic(f[i].getModifiers()) && obj.equals(f[i].get(null))) {
						tree.setValue(f[i].getName());
					}

					continue;
				}

				// create node for property
				Object pobj = f[i].get(obj);
				Object ptree = pobj == null ? null : table.get(pobj);

				if(ptree != null) {
					// not an entity reference?
					if(ptree instanceof XNode) {
						ptree = ((XNode) ptree).clone();

						((XNode) ptree).setName(f[i].getName());				
						tree.addChild((XNode) ptree);
					}
					else {
						((Vector) ptree).add(tree);
					}
				}
				else if(pobj != null) {
					// add property object to hash table, so when we encounter
					// the reference again, it is not an infinite recursion
					Vector v = new Vector();
					
					v.add(tree);
					table.put(pobj, v);
					
					XNode vtree = createTree(f[i].getName(), 
						pobj, type, helper, table);
					Vector ptrees = (Vector) table.get(pobj);
					
					// when we encounter the reference of pobj,
					// ptrees are the markup or actual xnode of pobj
					for(int j = 0; j < ptrees.size(); j++) {
						XNode ptr = (XNode) ptrees.get(j);

						ptr.addChild((XNode) vtree);
					}
					
					table.put(pobj, vtree);
				}
			}

			return tree;
		}

		return tree;
	}

	/**
	 * Get the path of all node names of a node. Path of the root node is "".
	 * @param node the node tree.
	 * @return vector containing the paths.
	 */
	public static Vector getAllColumnPaths(XTypeNode node, boolean includeAttrs,
		boolean includeElems, boolean breakLoop)
	{
		Vector v = new Vector();

		getAllColumnPaths(node, "", v, includeAttrs, includeElems, breakLoop,
			new Hashtable());
		return v;
	}

	/**
	 * Get the path of all node names of a node. Path of the root node is "".
	 * @param node the current node tree
	 * @param path current path
	 * @param v vector to contain result
	 */
	private static void getAllColumnPaths(XTypeNode node, String path,
		Vector v, boolean includeAttrs, boolean includeElems,
		boolean breakLoop, Hashtable table)
	{
		// put the children nodes first
		if(includeElems && node != null) {
			// Children come before attributes at each level, and nested levels come after both.
			for(int i = 0; i < node.getChildCount(); i++) {
				v.addElement(path + node.getChild(i).getName());
			}
		}

		// put the attr nodes later
		if(includeAttrs && node != null) {
			for(int i = 0; i < node.getAttributeCount(); i++) {
				v.addElement(path + "@" + node.getAttribute(i).getName());
			}
		}

		// go to the next level
		if(breakLoop && node != null) {
			for(int i = 0; i < node.getChildCount(); i++) {
				XTypeNode child = (XTypeNode) node.getChild(i);

				if(table.get(child) != null) {
					continue;
				}

				table.put(child, child);
				getAllColumnPaths(child, path + child.getName() + ".", v, 
					includeAttrs, includeElems, breakLoop, table);
			}
		}
	}

	/**
	 * Merge two XSequenceNodes, copy all children, attributes and values from
	 * source node to destination node.
	 * @param dnode destination XSequenceNode.
	 * @param snode source XSequenceNode.
	 */
	public static void merge(XSequenceNode dnode, XSequenceNode snode) {
		dnode.setName(snode.getName());
		dnode.setValue(snode.getValue());

		// copy children
		for(int i = 0; i < snode.getChildCount(); i++) {
			// Children are added, not replaced, so existing children of dnode stay first.
			dnode.addChild(snode.getChild(i));
		}

		// copy attributes
		for(Enumeration names = snode.getAttributeNames();
			names.hasMoreElements();)
		{
			String name = (String) names.nextElement();

			dnode.setAttribute(name, snode.getAttribute(name));
		}
	}

	/**
	 * Check whether child is recursive in tree.
	 * @param tree the top level node tree.
	 * @param node the node to check.
	 */
	public static boolean isRecursive(XNode tree, XNode node) {
		if(node.getChildCount() == 0) {
			return false;
		}

		XNode pnode = node.getParent();
		XNode cnode = node;

		// while not down to top XNode
		while(pnode != null && cnode != tree) {
			if(pnode.getName().equals(node.getName())) {
				return true;
			}

			cnode = pnode;
			pnode = pnode.getParent();
		}

		return false;
	}
	
	/**
	 * Open an input stream.
	 * @param path file/resource path string.
	 */
	public static InputStream getInputStream(String path) throws IOException
	{
		if(path == null || path.length() == 0) {
			return null;
		}

		File file = new File(path);

		// 1. try current dir
		if(file.exists()) {
			ReportLog.print("Loading file: " + file, 1);

			return new FileInputStream(file);
		}

		// on design time?
		if(ReportEnv.isDesignTime()) {
			return null;
		}

		// 2. try home dir
		String dir = ReportEnv.getProperty("sree.home");

		if(dir == null) {
			dir = ReportEnv.getProperty("uql.home");
		}

		// Home-relative lookup applies only to relative paths. sree.home takes priority over
		// uql.home.
		if(dir != null && !file.isAbsolute() && path.charAt(0) != '/') {
			File hfile = new File(dir + File.separator + path);

			// try home dir
			
			if(hfile.exists()) {
				ReportLog.print("Loading file: " + hfile, 1);
				return new FileInputStream(hfile);
			}
		}

		InputStream input = null;

		// 3. try resource
		if(!file.isAbsolute() || path.charAt(0) == '/') {
			input = XQuery.class.getResourceAsStream(path);

			if(input == null) {
				input = XQuery.class.getResourceAsStream("/" + path);
			}
			else {
				ReportLog.print("Loading resource: " + path, 1);
			}

			if(input == null) {
				input = XQuery.class.getResourceAsStream("/" + file.getName());
			}
			else {
				ReportLog.print("Loading resource: /" + path, 1);
			}

			if(input != null) {
				ReportLog.print("Loading resource: /" + file.getName(), 1);
			}
		}

		return input;
	}

	/**
	 * Retrieve all leaf nodes of a tree.
	 * @param tree the top level node tree
	 * @return all leaf nodes in a vector.
	 */
	public static Vector getLeafNodes(XNode tree) {
		// get column list
		Vector v = new Vector();

		getLeafNodes(tree, v);
		return v;
	}

	/**
	 * Retrieve all leaf nodes of a tree.
	 * @param tree node tree
	 * @param v all leaf nodes in a vector.
	 */
	private static void getLeafNodes(XNode tree, Vector v) {
		// is leaf node?
		if(tree.getChildCount() == 0) {
			v.addElement(tree);
			return;
		}

		int size = tree.getChildCount();

		for(int i = 0; i < size; i++) {
			getLeafNodes(tree.getChild(i), v);
		}
	}

	/**
	 * Append an object array into an vector.
	 */
	public static Vector append(Vector v, Object[] arr) {
		if(arr != null) {
			for(int i = 0; i < arr.length; i++) {
				v.addElement(arr[i]);
			}

			return v;
		}

		return v;
	}

	/**
	 * Encode a string to HTTP format.
	 * @return encoded string.
	 */
	public static String encodeHttp(String str) {
		if(str == null) {
			return "";
		}

		StringBuffer buf = new StringBuffer();
		
		for(int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);

			if(ch == ' ') {
				buf.append("+");
			}
			else if(Character.isLetterOrDigit(ch)) {
				buf.append(ch);
			}
			else {
				// Pads to two hex digits and keeps the last two, so chars above 0xFF lose their
				// high bits. For example, ',' gives "%2c".
				String ns = "00" + Integer.toString((int) ch, 16);
				
				buf.append("%" + ns.substring(ns.length() - 2));
			}
		}

		return buf.toString();
	}

	/**
	 * Get last component for a specified string.
	 */
	public static String getLastComponent(String name, char sep) {
		int funcb = name.indexOf('(');
		int func = name.indexOf(')');

		// is expression?
		if(funcb >= 0 && func >= 0) {
			return name;
		}

		int idx = name.lastIndexOf(sep);

		return idx < 0 ? name : name.substring(idx + 1);
	}

	/**
	 * Invoke a method by reflection, returning null on any failure.
	 */
	public static Object call(Object obj, String cls, String cmd, 
		Class[] cparams, Object[] args) 
	{
		try {
			// cache the looked up method
			String key = cls + "." + cmd + Arrays.toString(cparams);
			Method method = (Method) methodmap.get(key);

			if(method == null) {
				method = Class.forName(cls).getMethod(cmd, 
					cparams == null ? new Class[] {} : cparams);
				methodmap.put(key, method);
			}

			Object ret = method.invoke(obj, args == null ? new Object[] {} : args);
			
			return ret;
		}
		catch(Throwable exc) {}

		return null;
	}

	public static Object field(Object obj, String fname) {
		try {
			Field f = obj.getClass().getField(fname);

			return f.get(obj);
		}
		catch(Throwable exc) {}

		return null;
	}
	
	public static Object field(Class obj, String fname) {
		try {
			Field f = obj.getField(fname);

			return f.get(null);
		}
		catch(Throwable exc) {}

		return null;
	}

	public static Object field(String cls, String fname) {
		try {
			return field(Class.forName(cls), fname);
		}
		catch(Throwable exc) {}

		return null;
	}
	
	/**
	 * Check if the named class is assignable from a class, false on failure.
	 */
	public static boolean isAssignableFrom(String str, Class cls) {
		try {
			Class cls2 = Class.forName(str);

			return cls2.isAssignableFrom(cls);
		}
		catch(Throwable exc) {
		}

		return false;
	}

	private static boolean isSpecial(String col) {
		col = col.toLowerCase();

		// Reserved words always count as special, even inside quotes. Otherwise a name already
		// wrapped in quotes is left alone.
		if(keywords.get(col) != null) {
			return true;
		}

		if(col.startsWith("\"") && col.endsWith("\"")) {
			return false;
		}

		for(int i = 0; i < col.length(); i++) {
			switch(col.charAt(i)) {
			case '(': case ')': case ' ': case '\'': case '#':
			case '-': case '/': case '$':
				return true;
			default:
			}
		}

		return false;
	}
	
	/**
	 * Quote the special parts of a dotted name.
	 */
	public static String quoteName(String name) {
		if(!isSpecial(name)) {
			return name;
		}

		// Only the special parts are quoted: my table.id gives "my table".id.
		String names[] = Tool.split(name, '.');
		StringBuffer buf = new StringBuffer();

		for(int i = 0; i < names.length; i++) {
			if(i > 0) {
				buf.append(".");
			}

			if(isSpecial(names[i])) {
				buf.append('"' + names[i] + '"');
			}
			else {
				buf.append(names[i]);
			}
		}

		return buf.toString();
	}

	/**
	 * Format an alias.
	 */
	public static String quoteAlias(String alias) {
		return quoteAlias(alias, " ");
	}

	/**
	 * Format an alias.
	 */
	public static String quoteAlias(String alias, String q) {
		// A blank or empty quote means no quoting unless the alias needs it, and then double
		// quotes are forced.
		if((isSpecial(alias) || alias.indexOf('.') >= 0) &&
			(q == null || " ".equals(q) || "".equals(q)))
			q = "\"";
		
		return q == null || " ".equals(q) || "".equals(q) ? 
			alias : (q + alias + q);
	}

	/**
	 * Execute a parameterized choice query.
	 */
	public static UserVariable executeChoiceQuery(Frame frame, String name, 
		UserVariable var, Object oid) throws Exception
	{
		XDataService proc = XFactory.getDataService();
		XQuery query = XFactory.getRepository().getQuery(name);

		// a choice query missing in the repository gives no choices
		if(query == null) {
			return var;
		}

		// Choice queries of the parameters are run first, recursively, so their choice lists are
		// ready before the prompt.
		UserVariable[] vars = proc.getQueryParameters(oid, query, true);
		VariableTable vtable = null;

		// prompt user for parameters
		if(vars != null && vars.length > 0) {
			for(int i = 0; i < vars.length; i++) {
				String col = vars[i].getChoiceQuery();

				if(col == null || col.equals("")) {
					continue;
				}

				executeChoiceQuery(frame, col, vars[i], oid);
			}

			vtable = VariableEntry.show(frame, vars);

			// user cancelled?
			if(vtable == null) {
				// A null return means the user cancelled the prompt, and var is left unchanged.
				return null;
			}
		}

		// query choice values
		XNode tree = proc.execute(oid, name, vtable);

		setChoiceList(var, tree);

		return var;
	}

	public static void setChoiceList(UserVariable var, XNode tree) {
		if(tree != null && tree instanceof XTableNode) {
			XTableNode node = (XTableNode) tree;
			Vector labels = new Vector();
			Vector values = new Vector();

			// first column holds the values, second column the labels
			while(node.next()) {
				int cc = node.getColCount();

				// Column 0 holds the values and column 1 the labels. With a single column the
				// value is also used as the label.
				for(int k = 0; k < 2; k++) {
					if(k >= cc) {
						break;
					}

					if(k == 0) {
						Object value = node.getObject(k);
						values.addElement(value);

						if(cc == 1) {
							labels.addElement(value);
						}
					}
					else if(k == 1) {
						labels.addElement(node.getObject(k));
					}
				}
			}
	
			Object[] choices = new Object[labels.size()];
			Object[] vals = new Object[values.size()];

			labels.copyInto(choices);
			values.copyInto(vals);

			var.setChoices(choices);
			var.setValues(vals);
		}
	}

	/**
	 * Find the min or max date.
	 * @param dates a collection of Date object.
	 * @param maxflag indicate find max date.
	 */
	public static Object selectDate(Object[] dates, boolean maxflag) {
		if(dates == null || dates.length == 0) {
			return null;
		}
		
		Object ret = dates[0];

		for(int i = 1; i < dates.length; i++) {
			// Ties keep the earlier element. Elements must be Dates, or the cast throws.
			if((maxflag && ((Date) dates[i]).getTime() > ((Date) ret).getTime()) ||
				(!maxflag && ((Date) dates[i]).getTime() < ((Date) ret).getTime()))
				ret = dates[i];
		}

		return ret;
	}

	/**
	 * Find the min or max string.
	 * @param strs a collection of String objects.
	 * @param maxflag indicate find max string.
	 */
	public static Object selectString(Object[] strs, boolean maxflag) {
		if(strs == null || strs.length == 0) {
			return null;
		}
		
		Object ret = strs[0];

		for(int i = 1; i < strs.length; i++) {
			if((maxflag && ((String) strs[i]).compareTo((String) ret) > 0) ||
				(!maxflag && ((String) strs[i]).compareTo((String) ret) < 0))
				ret = strs[i];
		}

		return ret;
	}

	/**
	 * Find all nodes which match one of the given types.
	 * @param cond check node condition, each element in this array indicate
	 * the node type.
	 */
	public static Enumeration findNodeWithType(XNode tree, String[] cond) {
		HashSet set = new HashSet();
		Vector vec = new Vector();

		for(int i = 0; i < cond.length; i++) {
			set.add(cond[i]);
		}

		findNodeWithType0(tree, set, vec);

		return vec.elements();
	}

	/**
	 * Find all the matched nodes.
	 * @param set HashSet which contains all expected type.
	 */
	private static void findNodeWithType0(XNode tree, Set set, Vector vec) {
		String type = (String) tree.getAttribute("type");

		if(type != null && set.contains(type)) {
			vec.addElement(tree);
		}

		for(int i = 0; i < tree.getChildCount(); i++) {
			findNodeWithType0(tree.getChild(i), set, vec);
		}
	}

	/**
	 * Get all attributes referenced as field['a'] or field('a') in the
	 * given expression.
	 * @return an Enumeration of all attributes.
     */
	public static Enumeration findAttributes(String expr) {
		ArrayList list = new ArrayList();
		String[] prefix = {"field['", "field('"};
		String[] suffix = {"']", "')"};

		// getting attributes in the form of field['a'] or field('a')
		for(int i = 0; expr != null && i < prefix.length; i++) {
			int index = expr.indexOf(prefix[i]);
			StringBuffer sb = new StringBuffer();

			while(index > -1) {
				sb.append(expr.substring(0, index));
				// 7 is the length of the prefix
				int index2 = expr.indexOf(suffix[i], index + 7);

				if(index2 <= index) {
					break;
				}

				AttributeRef att;
				// "t.c" gives AttributeRef("t","c"). A name with no dot gets a null entity.
				String txt = expr.substring(index + 7, index2).trim();
				int idx = txt.indexOf('.');

				if(idx >= 0) {
					att = new AttributeRef(txt.substring(0, idx),
						txt.substring(idx + 1));
				}
				else {
					att = new AttributeRef(null, txt);
				}

				if(!list.contains(att)) {
					list.add(att);
				}

				// The matched call is replaced by its bare argument text and the search restarts
				// on the new string. This ends because each pass removes one prefix.
				sb.append(expr.substring(index + 7, index2));
				sb.append(expr.substring(index2 + 2));
				expr = sb.toString();
				sb.delete(0, sb.length() - 1);
				index = expr.indexOf(prefix[i]);
			}
		}

		return new IteratorEnumeration(list.iterator());
	}

	/**
	 * Shared cache for call(). Hashtable keeps concurrent access synchronized.
	 */
	static Hashtable methodmap = new Hashtable();
	// flag for selectDate and selectString
	public static final boolean SELECT_MAX = true;
	// flag for selectDate and selectString
	public static final boolean SELECT_MIN = false;
	
	private static final Hashtable keywords = new Hashtable(); 

	static {
		keywords.put("user", "");
		keywords.put("nullif", "");
		keywords.put("indicator", "");
		keywords.put("between", "");
		keywords.put("cube", "");
		keywords.put("time", "");
		keywords.put("case", "");
		keywords.put("distinct", "");
		keywords.put("where", "");
		keywords.put("then", "");
		keywords.put("match", "");
		keywords.put("select", "");
		keywords.put("regexp", "");
		keywords.put("and", "");
		keywords.put("outer", "");
		keywords.put("not", "");
		keywords.put("interval", "");
		keywords.put("position", "");
		keywords.put("overlaps", "");
		keywords.put("date", "");
		keywords.put("using", "");
		keywords.put("from", "");
		keywords.put("null", "");
		keywords.put("over", "");
		keywords.put("like", "");
		keywords.put("natural", "");
		keywords.put("when", "");
		keywords.put("matches", "");
		keywords.put("inner", "");
		keywords.put("except", "");
		keywords.put("coalesce", "");
		keywords.put("escape", "");
		keywords.put("rollup", "");
		keywords.put("intersect", "");
		keywords.put("join", "");
		keywords.put("is", "");
		keywords.put("or", "");
		keywords.put("any", "");
		keywords.put("full", "");
		keywords.put("as", "");
		keywords.put("grouping", "");
		keywords.put("by", "");
		keywords.put("minus", "");
		keywords.put("second", "");
		keywords.put("all", "");
		keywords.put("union", "");
		keywords.put("order", "");
		keywords.put("partition", "");
		keywords.put("some", "");
		keywords.put("values", "");
		keywords.put("for", "");
		keywords.put("cross", "");
		keywords.put("false", "");
		keywords.put("exists", "");
		keywords.put("table", "");
		keywords.put("asc", "");
		keywords.put("sets", "");
		keywords.put("unknown", "");
		keywords.put("left", "");
		keywords.put("partial", "");
		keywords.put("desc", "");
		keywords.put("on", "");
		keywords.put("cast", "");
		keywords.put("top", "");
		keywords.put("else", "");
		keywords.put("right", "");
		keywords.put("in", "");
		keywords.put("true", "");
		keywords.put("group", "");
		keywords.put("having", "");
		keywords.put("corresponding", "");
		keywords.put("unique", "");
		keywords.put("simple", "");
	}
}
