package fendato.uql.ejb;

import fendato.uql.XDataSource;
import fendato.uql.XNode;
import fendato.uql.schema.XSchema;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.HierDataSource;
import fendato.uql.util.XMLUtil;
import fendato.uql.util.XUtil;
import fendato.uql.util.jtype.JTypeParser;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * EJBDataSource contains data source definition for an ejb object.
 *
 *
 * @see XDataSource
 */
public class EJBDataSource extends HierDataSource
{
	/**
	 * Create new ejb data source instance.
	 */
	public EJBDataSource() {
		super(XDataSource.EJB);
	}

	/**
	 * Set the name in the initial context to lookup.
	 */
	public void setJNDIName(String jndiname) {
		this.jndiname = jndiname;
	}

	/**
	 * Get the name in the initial context to lookup.
	 */
	public String getJNDIName() {
		return jndiname;
	}

	/**
	 * Check if includes getter methods.
	 */
	public void setIncludeGetters(boolean incgetters) {
		this.incgetters = incgetters;
	}

	/**
	 * Check if includes getter methods.
	 */
	public boolean isIncludeGetters() {
		return incgetters;
	}

	/**
	 * Check if includes public fields.
	 */
	public void setIncludeFields(boolean incfields) {
		this.incfields = incfields;
	}

	/**
	 * Check if includes public fields.
	 */
	public boolean isIncludeFields() {
		return incfields;
	}

	/**
	 * Get the request name at the specified index.
	 *
	 * @param index request index.
	 * @return request name.
	 */
	public String getRequest(int index) {
		return methods[index];
	}

	/**
	 * Get the number of requests supported.
	 *
	 * @return number of requests.
	 */
	public int getRequestCount() {
		return methods.length;
	}

	/**
	 * Get the output type definition of a request.
	 *
	 * @return type node, null if none.
	 */
	public XTypeNode getRequestOutputType(String request) {
		return request == null ? null : (XTypeNode) outmap.get(request);
	}

	/**
	 * Get the input type definition of a request.
	 *
	 * @return type node, null if none.
	 */
	public XTypeNode getRequestInputType(String request) {
		return request == null ? null : (XTypeNode) inmap.get(request);
	}

	/**
	 * Get the request parameters.
	 * @param request name of request.
	 * @return <tt>XNode</tt> node containing request parameters.
	 */
	public XNode getRequestParameters(String request) {
		return request == null ? null : (XNode) parammap.get(request);
	}

	/**
	 * Set the request parameters.
	 * @param request name of request.
	 * @param param <tt>XNode</tt> node containing request parameters.
	 */
	public void setRequestParameters(String request, XNode param) {
		parammap.put(request, param);
	}

	/**
	 * Get the context properties.
	 * @return context properties of this ejb data source.
	 */
	public Hashtable getContextProperties() {
		return contextprop;
	}

	/**
	 * Set the context properties of this ejb data source.
	 * @param contextprop context properties of this ejb data source.
	 */
	public void setContextProperties(Hashtable contextprop) {
		this.contextprop = contextprop;
	}

	/**
	 * Get the EJB home class.
	 */
	public String getEJBHome() {
		return homeclass;
	}

	/**
	 * Get the EJB entity class.
	 */
	public String getEJBEntity() {
		return entityclass;
	}

	/**
	 * Import from an ejb home class.
	 * @param homeclass home class to import from.
	 */
	public void importEJB(Class homeclass, Class entityclass) throws Exception {
		// parser flags: 1 = public fields, 2 = getter methods
		int ffields = incfields ? 1 : 0;
		// Bit 1 asks the parser for public fields and bit 2 for getters; with both options on,
		// fflags is 3, and with only getters it is 2.
		int fflags = ffields | (incgetters ? 2 : 0);
		// parameter types are parsed with the field flag and flag 4 only
		JTypeParser type1 = new JTypeParser(4 | ffields);
		JTypeParser type2 = new JTypeParser(fflags);

		this.homeclass = homeclass.getName();
		this.entityclass = entityclass.getName();

		// create list of methods
		Method[] mlist = homeclass.getMethods();
		// put method names in list
		Vector rlist = new Vector();
		String ename = entityclass.getName();
		int idx = ename.lastIndexOf(".");

		// Only the simple class name is kept for the node name; "a.b.Item" gives "Item", and a
		// name without a dot is used whole.
		ename = ename.substring(idx >= 0 ? idx + 1 : 0);

		XTypeNode entity = type2.parse(ename, entityclass);
		// Collection-returning finders share this one clone; it is the same node, only made
		// repeatable with zero to unbounded occurrences.
		XTypeNode elist = (XTypeNode) entity.clone();

		elist.setMinOccurs(0);
		elist.setMaxOccurs(Integer.MAX_VALUE);

		for(int i = 0; i < mlist.length; i++) {
			String mname = mlist[i].getName();

			// only include find methods
			if(!mname.startsWith("find")) {
				continue;
			}

			// overloaded finders share one request, typed by the first one seen
			if(rlist.contains(mname)) {
				continue;
			}

			XTypeNode inputparam = new XTypeNode("_input_");

			rlist.addElement(mname);

			// create input parameter definition
			Class[] carr = mlist[i].getParameterTypes();

			for(int j = 0; j < carr.length; j++) {
				// Parameters are named parameter0, parameter1 and so on by position; the handler
				// looks them up under "_input_.parameterN", so these names must match.
				XTypeNode param = type1.parse("parameter" + j, carr[j]);
				param.setMinOccurs(1);

				inputparam.addChild(param);
			}

			Class retcls = mlist[i].getReturnType();
			// The single entity node and the list node are shared by every finder and are not
			// copied for each method.
			XTypeNode output = isCollection(retcls) ? elist : entity;

			inmap.put(mname, inputparam);
			outmap.put(mname, output);
		}

		methods = new String[rlist.size()];
		// The request order follows the order of getMethods, which the language does not fix.
		rlist.copyInto(methods);
	}

	/**
	 * Reports false, instead of failing, when the class check throws.
	 */
	private boolean isCollection(Class cls) {
		try {
			return XUtil.isAssignableFrom("java.util.Collection", cls) ||
				   (enumerationClass != null ? enumerationClass :
				   (enumerationClass = classForName("java.util.Enumeration")))
				   .isAssignableFrom(cls);
		}
		catch(Throwable e) {
			return false;
		}
	}

	/**
	 * Parse a node into data of this object.
	 * @param node to parse
	 */
	public void parseXML(Element elem) throws Exception {
		super.parseXML(elem);

		jndiname = Tool.getAttribute(elem, "jndiname");
		homeclass = Tool.getAttribute(elem, "homeclass");
		entityclass = Tool.getAttribute(elem, "entityclass");

		String val = Tool.getAttribute(elem, "includeGetters");
		// A missing attribute counts as true, which matches the field defaults; any value other
		// than "true", ignoring case, turns the option off.
		incgetters = val == null || val.equalsIgnoreCase("true");

		val = Tool.getAttribute(elem, "includeFields");
		incfields = val == null || val.equalsIgnoreCase("true");

		// context
		NodeList clist = Tool.getChildNodesByTagName(elem, "context");

		if(clist != null) {
			for(int i = 0; i < clist.getLength(); i++) {
				Element celem = (Element) clist.item(i);
				String k = Tool.getAttribute(celem, "property");
				String v = Tool.getAttribute(celem, "value");

				if(k != null && v != null) {
					// Entries are added to the existing table without clearing it, so context
					// properties already present stay unless a key is overwritten.
					contextprop.put(k, v);
				}
			}
		}

		// method
		NodeList list = Tool.getChildNodesByTagName(elem, "method");

		if(list == null) {
			// With no method elements, the method list and the maps keep whatever they held
			// before.
			return;
		}

		methods = new String[list.getLength()];

		for(int i = 0; i < methods.length; i++) {
			Element melem = (Element) list.item(i);

			methods[i] = Tool.getAttribute(melem, "name");

			// in
			NodeList inlist = Tool.getChildNodesByTagName(melem, "intype");
			XTypeNode in = null;

			if(inlist != null && inlist.getLength() > 0) {
				Element inetype = (Element) inlist.item(0);
				XSchema schema = new XSchema(inetype);

				in = schema.getTypeNode("_input_");

				// The input schema must define a type named "_input_", which is the name importEJB
				// gives it.
				if(in == null) {
					throw new RuntimeException("Input parameter specification missing: " +
						getName() + "." + methods[i]);
				}

				inmap.put(methods[i], in);
			}

			// out
			NodeList outlist = Tool.getChildNodesByTagName(melem, "outtype");

			if(outlist != null && outlist.getLength() > 0) {
				Element outetype = (Element) outlist.item(0);
				String outname = Tool.getAttribute(outetype, "name");
				XSchema schema = new XSchema(outetype);
				// The output type is found by the name attribute that writeXML puts on outtype.
				XTypeNode out = schema.getTypeNode(outname);

				if(out == null) {
					throw new RuntimeException("Output parameter specification missing: " +
						getName() + "." + methods[i]);
				}

				outmap.put(methods[i], out);
			}

			// invalue
			NodeList invlist = Tool.getChildNodesByTagName(melem, "invalue");

			if(invlist != null && invlist.getLength() > 0) {
				Element invalue = (Element) invlist.item(0);
				XSchema schema = new XSchema(invalue);
				// When no intype came before it, in is null here, and the value tree is built
				// without a type.
				XNode param = XMLUtil.createTree(XMLUtil.findChildElement(invalue), in);

				parammap.put(methods[i], param);
			}
		}
	}

	/**
	 * Write the contents of this object to a xml writer.
	 * @param writer xml writer
	 */
	public void writeXML(PrintWriter writer) {
		writer.print("<ds_ejb");
		writer.print(" includeGetters=\"" + incgetters + "\"" +
					 " includeFields=\"" + incfields + "\"");

		if(jndiname != null) {
			writer.print(" jndiname=\"" + Tool.escape(jndiname) + "\"");
		}

		if(homeclass != null) {
			// Class names are written without escaping, unlike the JNDI name.
			writer.print(" homeclass=\"" + homeclass + "\"");
		}

		if(entityclass != null) {
			writer.print(" entityclass=\"" + entityclass + "\"");
		}

		writer.println(">");

		// The attributes and the start tag must be written before the superclass content, which
		// goes inside the ds_ejb element.
		super.writeXML(writer);

		// write context
		Enumeration names = contextprop.keys();

		while(names.hasMoreElements()) {
			Object key = names.nextElement();
			writer.println("<context property=\"" + Tool.escape(key.toString()) + "\" value=\"" +
				Tool.escape(contextprop.get(key).toString()) + "\"/>");
		}

		for(int i = 0; i < methods.length; i++) {
			writer.println("<method name=\"" + Tool.escape(methods[i]) + "\">");

			// write input parameters
			XTypeNode in = (XTypeNode) inmap.get(methods[i]);
			writer.println("<intype>");
			// Every method listed must have both an input and an output type in the maps, since
			// neither is checked for null here.
			in.writeTreeXML(writer);
			writer.println("</intype>");

			// write output parameters
			XTypeNode out = (XTypeNode) outmap.get(methods[i]);

			writer.println("<outtype name=\"" + Tool.escape(out.getName()) + "\">");
			out.writeTreeXML(writer);
			writer.println("</outtype>");

			// write input parameter initial values
			XNode invalue = (XNode) parammap.get(methods[i]);

			if(invalue != null) {
				writer.println("<invalue>");
				invalue.writeXML(writer);
				writer.println("</invalue>");
			}

			writer.println("</method>");
		}

		writer.println("</ds_ejb>");
	}

	/**
	 * Clone this object.
	 */
	public Object clone() {
		// The maps are copied one level deep, so the clone and the original share the type and
		// parameter nodes; the methods array is shared as it is.
		EJBDataSource obj = (EJBDataSource) super.clone();

		obj.inmap = (Hashtable) inmap.clone();
		obj.outmap = (Hashtable) outmap.clone();
		obj.parammap = (Hashtable) parammap.clone();
		obj.contextprop = (Hashtable) contextprop.clone();

		return obj;
	}

	private String jndiname = null;
	private String homeclass = null;
	private String entityclass = null;
	private boolean incgetters = true;
	private boolean incfields = true;
	private String methods[] = new String[0]; // method names
	private Hashtable inmap = new Hashtable(); // name -> XTypeNode
	private Hashtable outmap = new Hashtable();
	private Hashtable parammap = new Hashtable(); // name -> XNode (invalue)
	private Hashtable contextprop = new Hashtable(); // context properties

	/**
	 * This field is set lazily and shared by all instances.
	 */
	static Class enumerationClass;

	/**
	 * Load a class by name, rethrowing a missing class as NoClassDefFoundError.
	 */
	static Class classForName(String clsname) {
		try {
			return Class.forName(clsname);
		}
		catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
