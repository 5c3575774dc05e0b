/*
 * Describes an object data source: the name of a server class, an optional data helper class name,
 * and an ordered list of request names. Each request can have an input type, output type, output
 * class name and saved parameter values, held in four tables keyed by request name. The list and
 * tables are filled by reflection over a class (importInterface) or from XML (parseXML), and
 * writeXML emits the same elements that parseXML reads. A request name in the list is the key into
 * every table, so removeRequest drops the name from all of them together.
 */
package fendato.uql.object;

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
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Object data source.
 *
 */
public class ObjectDataSource extends HierDataSource {
	/**
	 * Constructor.
	 */
	public ObjectDataSource() {
		// Tags the source with the object type for the parent class.
		super(XDataSource.OBJECT);
	}

	/**
	 * Set the datahelper for the source.
	 */
	public void setDataHelper(String datahelper) {
		// A class name, not an instance; an empty string means no helper, since ObjectHandler only
		// loads it when its length is above zero.
		this.datahelper = datahelper;
	}

	/**
	 * Get the datahelper for the source.
	 */
	public String getDataHelper() {
		return datahelper;
	}

	/**
	 * Get the request with specified index.
	 */
	public String getRequest(int i) {
		// Vector.get throws ArrayIndexOutOfBoundsException for an index outside
		// 0..getRequestCount()-1.
		return (String) methods.get(i);
	}

	/**
	 * Get the number of requests.
	 */
	public int getRequestCount() {
		return methods.size();
	}

	/**
	 * Remove request.
	 * @param index index of request.
	 */
	public void removeRequest(int index) {
		// Only the upper bound is checked, so an index at or past the end does nothing. The tables
		// are cleared before the list entry is removed because each key is read from
		// methods.get(index).
		if(index < methods.size()) {
			inmap.remove(methods.get(index));
			outmap.remove(methods.get(index));
			classmap.remove(methods.get(index));
			parammap.remove(methods.get(index));
			methods.removeElementAt(index);
		}
	}

	/**
	 * Get the output type of a request.
	 */
	public XTypeNode getRequestOutputType(String request) {
		// Null is answered directly because Hashtable.get(null) throws NullPointerException.
		return request == null ? null : (XTypeNode) outmap.get(request);
	}

	/**
	 * Set the output type of a request.
	 */
	public void setRequestOutputType(String request, XTypeNode outtype) {
		// Does not add the request to the list; writeXML only saves types for names already in it.
		outmap.put(request, outtype);
	}

	/**
	 * Get the output class of a request.
	 */
	public String getRequestOutputClass(String request) {
		// Holds the class name recorded by importDataLoader or the outclass attribute.
		return request == null ? null : (String) classmap.get(request);
	}

	/**
	 * Set the output class of a request.
	 */
	public void setRequestOutputClass(String request, String cls) {
		classmap.put(request, cls);
	}

	/**
	 * Get the input parameter type of a request.
	 */
	public XTypeNode getRequestInputType(String request) {
		// For reflected methods the node is named "_input_" and has one child per argument.
		return request == null ? null : (XTypeNode) inmap.get(request);
	}

	/**
	 * Get the input parameters of a request.
	 */
	public XNode getRequestParameters(String request) {
		// The tree of parameter values read from an invalue element or set by
		// setRequestParameters.
		return request == null ? null : (XNode) parammap.get(request);
	}

	/**
	 * Set the input parameters of a request.
	 */
	public void setRequestParameters(String request, XNode parameters) {
		parammap.put(request, parameters);
	}

	/**
	 * Get the interface used by the data source.
	 */
	public String getInterface() {
		// Null until importInterface or parseXML sets it.
		return serverclass;
	}

	/**
	 * Import the interface from the server class or data loader.
	 */
	public void importInterface(Class serverClass) throws Exception {
		serverclass = serverClass.getName();

		// The DataLoader class is looked up once and cached in a static field shared by all
		// instances.
		if(dataLoaderClass == null) {
			dataLoaderClass = lookupClass("fendato.uql.object.DataLoader");
		}

		// A DataLoader class is created with its no-argument constructor and asked for its
		// requests; the reflection path below is then skipped.
		if(dataLoaderClass.isAssignableFrom(serverClass)) {
			DataLoader dataLoader = (DataLoader) serverClass.newInstance();
			importDataLoader(dataLoader);
			return;
		}

		JTypeParser parser = new JTypeParser(4);
		// getDeclaredMethods covers only methods declared on this class, not inherited ones.
		Method[] methods = serverClass.getDeclaredMethods();
		Vector vmethods = new Vector();

		for(int i = 0; i < methods.length; i++) {
			if(!Modifier.isPublic(methods[i].getModifiers())) {
				continue;
			}

			Class retType = methods[i].getReturnType();

			// if return is not enumeration, iterator, or collection, ignore it
			if(!isCollection(retType)) {
				continue;
			}

			// Arguments are named parameter0, parameter1 and so on, which ObjectHandler looks up
			// as "_input_.parameter" + i; for find(String, int) the node gets children parameter0
			// and parameter1.
			XTypeNode input = new XTypeNode("_input_");
			String mname = methods[i].getName();
			vmethods.addElement(mname);
			Class[] argc = methods[i].getParameterTypes();

			// parse parameter type
			for(int j = 0; j < argc.length; j++) {
				XTypeNode param = parser.parse("parameter" + j, argc[j]);
				// Marks each argument as required.
				param.setMinOccurs(1);
				input.addChild(param);
			}

			// Two public overloads with the same name both add the name to the list, and the later
			// one's input type replaces the earlier one. No output type or class is stored on this
			// path.
			inmap.put(mname, input);
		}

		// The list is replaced, while the tables keep any entries they already had.
		this.methods = vmethods;
	}

	/**
	 * Import the interface from the data loader.
	 */
	private void importDataLoader(DataLoader loader) throws Exception {
		String[] requests = loader.getRequests();
		JTypeParser parser = new JTypeParser(4);
		Vector vmethods = new Vector();

		for(int i = 0; i < requests.length; i++) {
			Class output = loader.getRequestOutput(requests[i]);
			Class parameter = loader.getRequestParameter(requests[i]);

			XTypeNode input = new XTypeNode("_input_");
			// A loader request takes one argument, named "parameter" with no index, matching the
			// "_input_.parameter" lookup in ObjectHandler.
			XTypeNode param = parser.parse("parameter", parameter);
			param.setMinOccurs(1);
			input.addChild(param);
			inmap.put(requests[i], input);

			// The output type is rooted at "_output_", the same name ObjectHandler gives the
			// result tree.
			XTypeNode outtype = parser.parse("_output_", output);
			classmap.put(requests[i], output.getName());
			outmap.put(requests[i], outtype);
			vmethods.add(requests[i]);
		}

		this.methods = vmethods;
	}

	/**
	 * Check if the output is a supported collection.
	 */
	private static boolean isCollection(Class retType) {
		// Each interface class is looked up on first need and cached; the checks run in order
		// Enumeration, Iterator, Collection.
		if(enumerationClass == null) {
			enumerationClass = lookupClass("java.util.Enumeration");
		}

		if(enumerationClass.isAssignableFrom(retType)) {
			return true;
		}

		if(iteratorClass == null) {
			iteratorClass = lookupClass("java.util.Iterator");
		}

		if(iteratorClass.isAssignableFrom(retType)) {
			return true;
		}

		if(collectionClass == null) {
			collectionClass = lookupClass("java.util.Collection");
		}

		if(collectionClass.isAssignableFrom(retType)) {
			return true;
		}

		return false;
	}

	/**
	 * Parse the xml state.
	 * @param tag tag object.
	 */
	public void parseXML(Element tag) throws Exception {
		// The parent reads its shared state before the object-specific attributes.
		super.parseXML(tag);

		serverclass = Tool.getAttribute(tag, "serverclass");
		datahelper = Tool.getAttribute(tag, "datahelper");
		NodeList mlist = Tool.getChildNodesByTagName(tag, "method");
		// The list is reset here, so methods.get(i) in the loop is always the name just added for
		// element i.
		methods = new Vector();

		if(mlist == null) {
			return;
		}

		for(int i = 0; i < mlist.getLength(); i++) {
			Element ele = (Element) mlist.item(i);
			methods.add(Tool.getAttribute(ele, "name"));

			String outclass = Tool.getAttribute(ele, "outclass");

			if(outclass != null) {
				classmap.put(methods.get(i), outclass);
			}

			// get input params
			NodeList nlist = Tool.getChildNodesByTagName(ele, "intype");
			// Kept so that the invalue tree below is built against the input type of the same
			// method; it stays null when there is no intype.
			XTypeNode intype = null;

			if(nlist != null && nlist.getLength() > 0) {
				Element sub = (Element) nlist.item(0);
				XSchema schema = new XSchema(sub);
				inmap.put(methods.get(i), intype = (XTypeNode) schema.getTypeNode("_input_"));
			}

			// get output params
			nlist = Tool.getChildNodesByTagName(ele, "outtype");

			if(nlist != null && nlist.getLength() > 0) {
				Element sub = (Element) nlist.item(0);
				XSchema schema = new XSchema(sub);
				// Like the input type, only the "_output_" node of the embedded schema is kept.
				outmap.put(methods.get(i), schema.getTypeNode("_output_"));
			}

			// parse params value
			nlist = Tool.getChildNodesByTagName(ele, "invalue");

			if(nlist != null && nlist.getLength() > 0) {
				Element sub = (Element) nlist.item(0);
				new XSchema(sub);
				// The value tree is built from the first child element of invalue.
				parammap.put(methods.get(i), XMLUtil.createTree(XMLUtil.findChildElement(sub), intype));
			}
		}
	}

	/**
	 * Write the xml state.
	 * @param writer PrintWriter object.
	 */
	public void writeXML(PrintWriter writer) {
		writer.print("<ds_object ");
		if(serverclass != null) {
			writer.print(" serverclass=\"" + serverclass + "\"");
		}

		if(datahelper != null) {
			writer.print(" datahelper=\"" + datahelper + "\"");
		}

		writer.println(">");

		// The parent's state is written inside the element, after the attributes, mirroring the
		// order in parseXML.
		super.writeXML(writer);

		// Each method writes intype, outtype and invalue only when present; parseXML finds them by
		// tag name, so any may be absent.
		for(int i = 0; i < methods.size(); i++) {
			writer.print("<method name=\"" + Tool.escape((String) methods.get(i)) + "\"");

			String outclass = (String) classmap.get(methods.get(i));

			if(outclass != null) {
				writer.print(" outclass=\"" + outclass + "\"");
			}

			writer.println(">");

			XTypeNode in = (XTypeNode) inmap.get(methods.get(i));

			if(in != null) {
				writer.println("<intype>");
				in.writeTreeXML(writer);
				writer.println("</intype>");
			}

			XTypeNode out = (XTypeNode) outmap.get(methods.get(i));

			if(out != null) {
				writer.println("<outtype>");
				out.writeTreeXML(writer);
				writer.println("</outtype>");
			}

			XNode value = (XNode) parammap.get(methods.get(i));

			if(value != null) {
				writer.println("<invalue>");
				value.writeXML(writer);
				writer.println("</invalue>");
			}

			writer.println("</method>");
		}

		writer.println("</ds_object>");
	}

	/**
	 * Clone the object.
	 */
	public Object clone() {
		// Hashtable.clone and Vector.clone are shallow, so the copy shares the XTypeNode and XNode
		// values with this source.
		ObjectDataSource dx = (ObjectDataSource) super.clone();
		dx.inmap = (Hashtable) inmap.clone();
		dx.outmap = (Hashtable) outmap.clone();
		dx.parammap = (Hashtable) parammap.clone();
		dx.classmap = (Hashtable) classmap.clone();
		dx.methods = (Vector) methods.clone();

		return dx;
	}

	/**
	 * ClassNotFoundException is turned into NoClassDefFoundError, an Error, so callers need not
	 * declare it.
	 */
	static Class lookupClass(String name) {
		try {
			return Class.forName(name);
		}
		catch(ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	private String serverclass = null;
	/**
	 * Defaults to empty rather than null, which ObjectHandler treats as no helper.
	 */
	private String datahelper = "";
	private Vector methods = new Vector();
	private Hashtable inmap = new Hashtable();
	private Hashtable outmap = new Hashtable();
	private Hashtable classmap = new Hashtable();
	private Hashtable parammap = new Hashtable();
	/**
	 * These static caches are filled lazily by lookupClass and shared by all instances.
	 */
	static Class dataLoaderClass;
	static Class enumerationClass;
	static Class iteratorClass;
	static Class collectionClass;
}
