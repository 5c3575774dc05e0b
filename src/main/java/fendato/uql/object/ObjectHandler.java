/*
 * Runs an object query: loads the class named by the data source, then calls either the public
 * method named by the request or, for a DataLoader class, its execute method, and turns the result
 * into an XNode tree with Object2XNode. connect must run first, since it creates the instance
 * (ref) that execute invokes and sets the source read by getMetaData. Arguments are built from the
 * query's request parameters, or from no-argument instances when none are given. When a loader
 * accepts the query's path conditions, Object2XNode is not given the path; otherwise it receives
 * the path.
 */
package fendato.uql.object;

import fendato.report.ReportLog;
import fendato.uql.VariableTable;
import fendato.uql.XDataSource;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.service.XHandler;
import fendato.uql.util.Object2XNode;
import fendato.uql.util.XUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class executes an object query.
 *
 */

public class ObjectHandler extends XHandler {
	/**
	 * Execute the handler.
	 */
	public XNode execute(XQuery query, VariableTable vars) throws Exception {
		// No column list is passed.
		return execute(query, vars, null);
	}

	/**
	 * Execute the handler.
	 */
	public XNode execute(XQuery query, VariableTable vars, String[] cols) throws Exception {
		ObjectQuery qx = (ObjectQuery) query;
		// Replaces the source set by connect; ref must still be an instance of the class named
		// here.
		dx = (ObjectDataSource) qx.getDataSource();

		String mname = qx.getRequest();
		Class servercls = Class.forName(dx.getInterface());

		if(dataLoaderClass == null) {
			dataLoaderClass = lookupClass("fendato.uql.object.DataLoader");
		}

		boolean usedLoader = dataLoaderClass.isAssignableFrom(servercls);
		boolean conditionsApplied = false;
		Method method = null;

		if(!usedLoader) {
			// getMethods includes inherited public methods; the first with a matching name is
			// taken, and with overloads the order of getMethods decides which.
			Method[] methods = servercls.getMethods();

			for(int i = 0; i < methods.length; i++) {
				if(methods[i].getName().equals(mname)) {
					method = methods[i];
					break;
				}
			}
		}
		else {
			Class stringCls = stringClass == null
				? (stringClass = lookupClass("java.lang.String"))
				: stringClass;
			Class objectCls = objectClass == null
				? (objectClass = lookupClass("java.lang.Object"))
				: objectClass;
			Class xPathCls = xNodePathClass == null
				? (xNodePathClass = lookupClass("fendato.uql.path.XNodePath"))
				: xNodePathClass;
			// Matches DataLoader.execute(String, Object, XNodePath); getMethod throws
			// NoSuchMethodException if it is missing, so the null check below only applies to the
			// reflective path.
			method = servercls.getMethod("execute", new Class[] {stringCls, objectCls, xPathCls});
		}

		if(method == null) {
			throw new RuntimeException("Method not found in " + dx.getInterface() + ": "
				+ mname);
		}

		prepareVariableTable(qx, vars);

		Object[] argv = null;

		// if not a data loader, create the arguments from the request parameters
		if(!usedLoader) {
			Class[] argc = method.getParameterTypes();
			XNode params = qx.getRequestParameters();
			argv = new Object[argc.length];

			// Argument i comes from "_input_.parameter" + i, the names importInterface creates;
			// when absent, the argument type is created with its no-argument constructor.
			for(int i = 0; i < argv.length; i++) {
				XNode node = params == null ? null :
					params.getNode("_input_.parameter" + i);

				if(node != null) {
					argv[i] = XUtil.createObject(node, argc[i], vars);
				}
				else {
					argv[i] = argc[i].newInstance();
				}
			}
		}
		else {
			// Loader arguments are the request name, one parameter object and the query's path
			// conditions.
			argv = new Object[3];
			argv[0] = mname;
			argv[1] = null;
			argv[2] = qx.getNodePath();

			XNode paramsNode = qx.getRequestParameters();
			// Assumes ref, created by connect, is the DataLoader.
			Class parameterClass = ((DataLoader) ref).getRequestParameter(mname);
			XNode parameter = paramsNode == null ? null : paramsNode.getNode("_input_.parameter");

			if(parameter != null) {
				argv[1] = XUtil.createObject(parameter, parameterClass, vars);
			}
			else {
				argv[1] = parameterClass.newInstance();
			}
		}

		Object ret = null;

		if(usedLoader) {
			try {
				ret = method.invoke(ref, argv);
				// Set only when the loader accepted the path conditions on the first call.
				conditionsApplied = true;
			}
			catch(InvocationTargetException e) {
				// the loader can't apply the conditions, retry without them
				if(e.getTargetException() instanceof ConditionNotSupportedException) {
					try {
						// Retrying with a null path leaves conditionsApplied false, so
						// Object2XNode applies the path itself.
						argv[2] = null;
						ret = method.invoke(ref, argv);
					}
					catch(InvocationTargetException e2) {
						// Invocation failures are logged and then passed on to the caller.
						Throwable target = e2.getTargetException();
						ReportLog.print(target, 4);
						// An Exception from the invoked code is rethrown unwrapped; an Error stays
						// inside the InvocationTargetException.
						throw target instanceof Exception ? (Exception) target : e2;
					}
					catch(Exception e2) {
						ReportLog.print(e2, 4);
						throw e2;
					}
				}
				else {
					Throwable target = e.getTargetException();
					ReportLog.print(target, 4);
					throw target instanceof Exception ? (Exception) target : e;
				}
			}
			catch(Exception e) {
				// Catches reflection failures such as IllegalAccessException from the first
				// invoke; exceptions thrown inside the catch blocks above are not caught here.
				ReportLog.print(e, 4);
				throw e;
			}
		}
		else {
			try {
				ret = method.invoke(ref, argv);
			}
			catch(InvocationTargetException e) {
				Throwable target = e.getTargetException();
				ReportLog.print(target, 4);
				throw target instanceof Exception ? (Exception) target : e;
			}
			catch(Exception e) {
				ReportLog.print(e, 4);
				throw e;
			}
		}

		Object2XNode o2node = new Object2XNode();
		String datahelper = dx.getDataHelper();

		o2node.setSelection(qx.getSelection());
		o2node.setVariableTable(vars);

		// The "__HINT_MAX_ROWS__" variable takes precedence over the query limit: a hint of "100"
		// gives 100 rows even if the query says 50. A non-numeric hint makes parseInt throw
		// NumberFormatException.
		if(argv != null && vars.get("__HINT_MAX_ROWS__") != null) {
			o2node.setMaxRows(Integer.parseInt(vars.get("__HINT_MAX_ROWS__").toString()));
		}
		else if(query.getMaxRows() > 0) {
			o2node.setMaxRows(query.getMaxRows());
		}

		if(!conditionsApplied) {
			o2node.setNodePath(qx.getNodePath());
		}

		if(datahelper != null && datahelper.length() > 0) {
			// The helper class is loaded and created on every call.
			DataHelper helper = (DataHelper) Class.forName(datahelper).newInstance();
			o2node.setDataHelper(helper);
		}

		// The result is rooted at "_output_", matching the output type name from importDataLoader.
		XNode root = o2node.parse("_output_", ret);
		return root;
	}

	/**
	 * Connect to the data source.
	 */
	public void connect(XDataSource ds, VariableTable vars) throws Exception {
		dx = (ObjectDataSource) ds;
		// One instance is created per connect and reused by every execute until the next connect.
		ref = Class.forName(dx.getInterface()).newInstance();
	}

	/**
	 * Test a data source.
	 */
	public void testDataSource(XDataSource ds, VariableTable vars) throws Exception
	{
		// Succeeds when the server class can be loaded and instantiated.
		connect(ds, vars);
	}

	/**
	 * Get the meta data, a node with a child for each request of the source.
	 */
	public XNode getMetaData(XNode req) throws Exception {
		// Reads the source set by connect or execute; it lists request names only, without types.
		XNode parent = new XNode(dx.getName());
		int cnt = dx.getRequestCount();

		for(int i = 0; i < cnt; i++) {
			XNode child = new XNode(dx.getRequest(i));
			parent.addChild(child);
		}

		return parent;
	}

	/**
	 * Release the connection.
	 */
	public void close() throws Exception {
	}

	/**
	 * Same conversion as ObjectDataSource.lookupClass: a missing class becomes
	 * NoClassDefFoundError.
	 */
	static Class lookupClass(String name) {
		try {
			return Class.forName(name);
		}
		catch(ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * Both fields are per handler and overwritten by each connect.
	 */
	ObjectDataSource dx;
	Object ref;
	/**
	 * Class caches filled lazily on first use and shared by all handlers.
	 */
	static Class dataLoaderClass;
	static Class stringClass;
	static Class objectClass;
	static Class xNodePathClass;
}
