package fendato.uql.object;

import fendato.uql.schema.XTypeNode;
import fendato.uql.util.jtype.JTypeParser;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Default data helper uses getXXX method of the object as the attribute.
 * For example, for class Student:
 * <ul>
 * <li>public String getName();
 * <li>public int getAge();
 * <li>public String[] getCourses();
 * </ul>
 * <p>This data helper will get Student as a table with following columns:
 * <ul>
 * <li>Name (java.lang.String)
 * <li>Age (int)
 * <li>Courses (java.lang.String[])
 * </ul>
 *
 */
public class DefaultDataHelper implements DataHelper {
	/**
	 * Every declared no-arg method starting with "get" becomes an attribute named by the rest of
	 * the name, so getName gives Name; inherited getters are not included.
	 */
	public  XTypeNode[] getAttributes(Class obj) throws Exception {
		Vector attrv = new Vector();
		Method methods[] = obj.getDeclaredMethods();
		JTypeParser parser = new JTypeParser(2);

		for(int i = 0; i < methods.length; i++) {
			if(methods[i].getName().startsWith("get") &&
			   methods[i].getParameterTypes().length == 0) {
				XTypeNode attr = parser.parse(methods[i].getName().substring(3),
					methods[i].getReturnType());
				attrv.add(attr);
			}
		}

		return (XTypeNode[]) attrv.toArray(new XTypeNode[attrv.size()]);
	}

	public Object getValue(Object obj, String attr) throws Exception {
		// Key is class name plus attribute, so the same attribute name on different classes caches
		// separate methods.
		String key = obj.getClass().getName() + "." + attr;
		Method method = (Method) methodmap.get(key);

		if(method == null) {
			// Only a public no-arg getter is found here, though getAttributes also lists
			// non-public declared ones.
			method = obj.getClass().getMethod("get" + attr);
			methodmap.put(key, method);
		}

		return method.invoke(obj, NO_ARGS);
	}

	private static final Object[] NO_ARGS = new Object[0];

	private Hashtable methodmap = new Hashtable();
}
