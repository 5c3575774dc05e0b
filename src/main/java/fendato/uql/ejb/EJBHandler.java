package fendato.uql.ejb;

import fendato.report.ReportLog;
import fendato.uql.VariableTable;
import fendato.uql.XDataSource;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.XSequenceNode;
import fendato.uql.service.XHandler;
import fendato.uql.util.XUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Enumeration;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * EJBHandler handles communication between the server and EJB.
 *
 *
 * @see EJBQuery
 * @see EJBDataSource
 */
public class EJBHandler extends XHandler
{
	/**
	 * Execute a query.
	 * @param query the specified query to be executed.
	 * @param vars the specified runtime parameters.
	 */
	public XNode execute(XQuery query, VariableTable vars)
		throws Exception {
		return execute(query, vars, null);
	}

	/**
	 * Execute a query.
	 * @param query the specified query to be executed.
	 * @param vars the specified runtime parameters.
	 * @param selectedNodes user selected nodes.
	 */
	public XNode execute(XQuery query, VariableTable vars,
						 String[] selectedNodes)
		throws Exception {
		EJBQuery ejbq = (EJBQuery) query;

		dx = (EJBDataSource) ejbq.getDataSource();

		String req = ejbq.getRequest();
		Class cls = Class.forName(dx.getEJBHome());
		Method[] mlist = cls.getMethods();
		Method mtd = null;
		// tree flags: 2 = getter methods, 1 = public fields
		int fflags = (dx.isIncludeGetters() ? 2 : 0) |
					 (dx.isIncludeFields() ? 1 : 0);

		// The first home method with a matching name is used, so overloads with the same name are
		// not told apart.
		for(int i = 0; i < mlist.length; i++) {
			if(mlist[i].getName().equals(req)) {
				mtd = mlist[i];
				break;
			}
		}

		if(mtd == null) {
			throw new RuntimeException("Method not found in " +
				dx.getEJBHome() + ": " + req);
		}

		prepareVariableTable(ejbq, vars);

		// create parameters
		Class[] pclist = mtd.getParameterTypes();
		Object[] padata = new Object[pclist.length];
		XNode inparam = ejbq.getRequestParameters();

		for(int i = 0; i < padata.length; i++) {
			XNode psubnode =
				inparam == null ? null :
					inparam.getNode("_input_.parameter" + i);

			if(psubnode == null) {
				// A parameter with no given value is built with its class's no-argument
				// constructor, which fails for primitives and interfaces.
				padata[i] = pclist[i].newInstance();
			}
			else {
				padata[i] = XUtil.createObject(psubnode, pclist[i], vars);
			}

			// A Date subclass that the conversion produced for a plain Date parameter is replaced
			// by a plain Date with the same time.
			padata[i] = processDate(padata[i], pclist[i]);
		}

		// execute query
		Object obj = null;
		XNode result = null;
		String onm = dx.getRequestOutputType(req).getName();

		try {
			// A failed call is logged and thrown again to the caller.
			obj = mtd.invoke(home, padata);
		}
		catch(Throwable t) {
			ReportLog.print(t, 4);

			if(t instanceof InvocationTargetException) {
				t = ((InvocationTargetException) t).getTargetException();
			}

			if(t instanceof Error) {
				throw (Error) t;
			}

			throw (Exception) t;
		}

		// Collection is matched by name through XUtil instead of a direct instanceof.
		if(obj != null && XUtil.isAssignableFrom("java.util.Collection", obj.getClass())) {
			Object it = XUtil.call(obj, "java.util.Collection", "iterator", null, null);
			Boolean more;
			int cnt = 0;

			result = new XSequenceNode(onm);

			// The loop also stops if hasNext cannot be called and returns null.
			while((more = (Boolean) XUtil.call(it, "java.util.Iterator", "hasNext", null, null)) != null &&
				more.booleanValue()) {
				result.addChild(XUtil.createTree(onm,
					XUtil.call(it, "java.util.Iterator", "next", null, null),
					fflags));
				cnt++;
			}
		}
		else if(obj instanceof Enumeration) {
			Enumeration en = (Enumeration) obj;
			int cnt = 0;

			result = new XSequenceNode(onm);

			while(en.hasMoreElements()) {
				result.addChild(XUtil.createTree(onm, en.nextElement(), fflags));
				cnt++;
			}
		}
		else {
			result = XUtil.createTree(onm, obj, fflags);
		}

		if(ejbq.getNodePath() != null) {
			// Node path selection runs before postProcess, and the selection runs after it.
			result = ejbq.getNodePath().select(result, vars);
		}

		// process result
		result = postProcess(result, ejbq, vars);

		if(ejbq.getSelection() != null) {
			result = ejbq.getSelection().select(result);
		}

		return result;
	}

	/**
	 * Connect to the specified data source.
	 * @param ds the specified data source to connect to.
	 * @param vars the specified runtime parameters.
	 * @throws Exception.
	 */
	public void connect(XDataSource ds, VariableTable vars)
		throws Exception {
		dx = (EJBDataSource) ds;

		InitialContext jndicontext = new InitialContext(dx.getContextProperties());
		Object obj = jndicontext.lookup(dx.getJNDIName());
		home = PortableRemoteObject.narrow(obj, Class.forName(dx.getEJBHome()));
	}

	/**
	 * Test the specified data source.
	 * @param ds the specified data source to test.
	 * @param vars the specified runtime parameters.
	 * @throws Exception if the test failed.
	 */
	public void testDataSource(XDataSource ds, VariableTable vars)
		throws Exception {
		connect(ds, vars);
	}

	/**
	 * Get the meta data of the data source.
	 * @param ds the specified data source to return meta data.
	 * @return the root of meta data tree.
	 * @throws Exception if there are any errors.
	 */
	public XNode getMetaData(XNode ds) throws Exception {
		// This uses the data source saved by the last connect or execute; the ds argument is not
		// read.
		XNode root = new XNode(dx.getName());

		for(int i = 0; i < dx.getRequestCount(); i++) {
			root.addChild(new XNode(dx.getRequest(i)));
		}

		return root;
	}

	/**
	 * Close connection to the data source.
	 */
	public void close() throws Exception {
	}

	// convert a subclass of java.util.Date to a plain java.util.Date
	private Object processDate(Object v, Class pcls) {
		// The Date class is looked up once and cached in a static field.
		if(pcls.equals(dateClass != null ?
				dateClass : (dateClass = classForName("java.util.Date"))) &&
		   !v.getClass().isAssignableFrom(pcls) && v instanceof Date) {
			Date d = (Date) v;
			v = new Date(d.getTime());
		}

		return v;
	}

	EJBDataSource dx;
	Object home; // stub in javax.rmi.PortableRemoteObject
	static Class dateClass;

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
