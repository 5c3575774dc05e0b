/*
 * Reads JDBC result-set columns into Java values chosen by SQL type code, maps type codes to
 * schema type names, schema nodes and Java classes, and builds or parses schema-qualified table
 * names. getObject is the main path: it picks a typed getter per column type, unwraps Oracle
 * timestamp objects through XUtil.call, and sends binary data to a text reader or an image
 * decoder. Decoded images are cached in a shared static table keyed by a checksum of their bytes,
 * which persists until clearBlobmap is called. Class objects for the type mappings are loaded on
 * first use and kept in static fields.
 */
package fendato.uql.jdbc.util;

import com.sun.media.jai.codec.SeekableStream;

import fendato.report.ReportEnv;
import fendato.report.ReportLog;
import fendato.uql.XNode;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.util.XUtil;
import fendato.util.Tool;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.media.jai.JAI;

public class SQLTypes {
	/**
	 * Image cache shared by every caller: keys are Vectors of 257 Integers built by getImage,
	 * values are decoded BufferedImages; entries are only removed by clearBlobmap.
	 */
	static Hashtable blobmap = new Hashtable();
	/**
	 * When true, binary columns are returned as text by getObject; otherwise they are decoded as
	 * images.
	 */
	static boolean blobAsText = false;

	static {
		// Read once when the class loads, so later property changes have no effect; only the exact
		// value "text" enables text mode, and any other value, including the default "image",
		// keeps image decoding.
		String blobopt = ReportEnv.getProperty("jdbc.blob.type", "image");
		blobAsText = blobopt != null && blobopt.equals("text");
	}
	
	/**
	 * Get an object from the result set.
	 */
	public static Object getObject(ResultSet set, int col, int type) 
		throws SQLException
	{		
		// Any Exception thrown inside this block is logged at level 4 and the method falls through
		// to the generic set.getObject(col) at the end, so a failing typed getter still yields the
		// driver's own value.
		try {
			switch(type) {
				// SQL Server string types
			case SQLSERVER_STRING:
			case SQLSERVER_STRING2:
			case Types.VARCHAR:
			case 1111:
				return set.getString(col);
			case Types.SMALLINT:
			case Types.TINYINT:
			case Types.INTEGER:
				// getInt returns 0 for SQL NULL, so a NULL integer column comes back as Integer 0,
				// not null.
				return new Integer(set.getInt(col));
			case Types.CHAR:
				// Fixed-width CHAR values are passed through Tool.trimEnd before they are
				// returned.
				return Tool.trimEnd(set.getString(col));
			case Types.DATE:
				try {
					// getTimestamp keeps any time-of-day part the column holds; getDate is used
					// only if that call throws.
					return set.getTimestamp(col);
				}
				catch(Exception ex) {
					return set.getDate(col);
				}
			case Types.TIME:
				return set.getTime(col);
			case Types.TIMESTAMP:
			case -101:
			case -102:
				// Values that are already java.util.Date instances, or null, are returned as they
				// are; other objects are matched against Oracle driver class names by string, so
				// no driver class is needed at compile time.
				Object val = set.getObject(col);

				if(val != null && !(val instanceof Date)) {
					// oracle TIMESTAMP
					if(val.getClass().getName().equals("oracle.sql.TIMESTAMP")) {
						// A plain Oracle TIMESTAMP is converted through its timestampValue method
						// and then returned at the final return val.
						val = XUtil.call(val, "oracle.sql.Datum", 
							"timestampValue", new Class[0], 
							new Object[0]);
					}
					// oracle TIMESTAMP WITH LOCAL TIME ZONE
					else if(val.getClass()
						.getName().equals("oracle.sql.TIMESTAMPLTZ"))
					{
						// The raw bytes of the value and the statement's connection are passed to
						// the static-style toTimestamp(Connection, byte[]) call; connectionClass
						// and byteArrayClass are loaded on first use to build the parameter types.
						byte[] data = (byte[]) 
							XUtil.call(val, "oracle.sql.TIMESTAMPLTZ", 
								"toBytes", new Class[0], new Object[0]);
						val = XUtil.call(val, "oracle.sql.TIMESTAMPLTZ", 
							"toTimestamp",
							new Class[] {connectionClass == null ? 
								(connectionClass = loadClass(
								"java.sql.Connection")) :
								connectionClass, byteArrayClass == null ? 
								(byteArrayClass = loadClass("[B")) :
								byteArrayClass },
							new Object[] {set.getStatement().getConnection(),
								data});

						if(val == null) {
							val = XUtil.call(val, "oracle.sql.TIMESTAMPLTZ", 
								"toTimestamp",
								new Class[] {connectionClass == null ? 
									(connectionClass = loadClass(
									"java.sql.Connection")) :
									connectionClass, byteArrayClass == null ? 
									(byteArrayClass = loadClass("[B")) :
									byteArrayClass },
								new Object[] {set.getStatement().
									getConnection(),
									data});
						}
						
						return val;
					}
					else if(val.getClass()
						.getName().equals("oracle.sql.TIMESTAMPTZ"))
					{
						// Same conversion as the local-time-zone case, but this branch has no
						// early return and reaches the shared return val below.
						byte[] data =  (byte[]) 
							XUtil.call(val, "oracle.sql.TIMESTAMPTZ", 
								"toBytes", new Class[0], new Object[0]);
						val = XUtil.call(val, "oracle.sql.TIMESTAMPTZ", 
							"toTimestamp",
							new Class[] {connectionClass == null ? 
								(connectionClass = loadClass(
								"java.sql.Connection")) :
								connectionClass, byteArrayClass == null ? 
								(byteArrayClass = loadClass("[B")) :
								byteArrayClass },
							new Object[] {set.getStatement().getConnection(),
								data});

						if(val == null) {
							val = XUtil.call(val, "oracle.sql.TIMESTAMPTZ", 
								"toTimestamp",
								new Class[] {connectionClass == null ? 
									(connectionClass = loadClass(
									"java.sql.Connection")) :
									connectionClass, byteArrayClass == null ? 
									(byteArrayClass = loadClass("[B")) :
									byteArrayClass },
								new Object[] {set.getStatement().
									getConnection(),
									data});
						}
					}
				}

				return val;
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.BLOB:
				// The stream is read to the end by getText or getImage; in image mode a stream
				// that cannot be decoded gives null.
				InputStream input = set.getBinaryStream(col);

				if(blobAsText) {
					return getText(input);
				}
				else {
					Object image = getImage(input);

					return image;
				}
			case Types.LONGVARCHAR:
			case Types.CLOB: 
				Reader creader = null;

				try {
					creader = set.getCharacterStream(col);
				}
				// fall back to the binary stream if the driver fails
				// to provide a character stream
				catch(Throwable exc) {
					InputStream in = set.getBinaryStream(col);

					if(in != null) {
						creader = new InputStreamReader(in);
					}
				}

				// A NULL column, or a failed fallback that produced no stream, yields an empty
				// string rather than null.
				if(creader == null) {
					return "";
				}

				return getText(creader);
			// If the call fails, the error is logged and control falls through to default, so the
			// generic set.getObject(col) result is returned.
			case -104:
			{
				try {
					// called by reflection so the oracle driver classes
					// are not needed at compile time
					Object value = 
							XUtil.call(set, "oracle.sql.OracleResultSet",
							"getINTERVALDS", new Class[] {int.class}, new Object[] {new Integer(col)});
					
					return value;
				}
				catch(Throwable th1) {
					ReportLog.print(th1, 4);
				}
			}
			default:
				break;
			}
		}
		catch(Exception exc) {
			ReportLog.print(exc, 4);
		}

		// Reached for every type not handled above, for the failure cases and for the -104
		// fall-through.
		return set.getObject(col);
	}

	/**
	 * Convert sql type to xtype.
	 */
	public static String convertToXType(int type) {
		// Unlisted codes, including the binary types, BLOB and 1111, return null, so callers must
		// handle a missing type name.
		switch(type) {
		case Types.BIT:
			return "boolean";
		case Types.BIGINT:
			return "long";
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
			return "integer";
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.CLOB:
			return "string";
		case Types.DOUBLE:
		case Types.REAL:
		case Types.DECIMAL:
		case Types.NUMERIC:
			return "double";
		case Types.FLOAT:
			return "float";
		case Types.DATE:
			return "date";
		case Types.TIME:
			return "time";
		case Types.TIMESTAMP:
			return "timeInstant";
		default:
			return null;
		}
	}

	/**
	 * Create an xml node based on the type.
	 * @param name the name of the node.
	 * @param type the sql data type.
	 */
	public static fendato.uql.schema.XTypeNode createTypeNode(
		String name, int type)
	{
		fendato.uql.schema.XTypeNode node;

		// CLOB and every other unlisted code fall to the default StringType; only 1111 gets a
		// UserDefinedType.
		switch(type) {
		case Types.BIT:
			node = new fendato.uql.schema.BooleanType(name);
			break;
		case Types.BIGINT:
			node = new fendato.uql.schema.LongType(name);
			break;
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
			node = new fendato.uql.schema.IntegerType(name);
			break;
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR:
			node = new fendato.uql.schema.StringType(name);
			break;
		case Types.DOUBLE:
		case Types.REAL:
		case Types.DECIMAL:
		case Types.NUMERIC:
			node = new fendato.uql.schema.DoubleType(name);
			break;
		case Types.FLOAT:
			node = new fendato.uql.schema.FloatType(name);
			break;
		case Types.DATE:
			node = new fendato.uql.schema.DateType(name);
			break;
		case Types.TIME:
			node = new fendato.uql.schema.TimeType(name);
			break;
		case Types.TIMESTAMP:
			node = new fendato.uql.schema.TimeInstantType(name);
			break;
		case 1111:
			node = new fendato.uql.schema.UserDefinedType(name);
			break;
		default:
			node = new fendato.uql.schema.StringType(name);
			break;
		}

		// The original code is stored on the node as an Integer, so the exact SQL type survives
		// even when several codes share one node class.
		node.setAttribute("sqltype", new Integer(type));
		return node;
	}

	/**
	 * Convert sql type to java class
	 */
	public static Class convertToJava(int type) {
		// Each branch loads its Class once and reuses the cached field afterwards; CHAR, VARCHAR,
		// LONGVARCHAR and every unlisted code, including BINARY and BLOB, give String.
		switch(type) {
		case Types.BIT:
			return booleanClass == null ? (booleanClass = loadClass(
				"java.lang.Boolean")) : booleanClass;
		case Types.TINYINT:
			return byteClass == null ? (byteClass = loadClass(
				"java.lang.Byte")) : byteClass;
		case Types.SMALLINT:
			return shortClass == null ? (shortClass = loadClass(
				"java.lang.Short")) : shortClass;
		case Types.INTEGER:
			return integerClass == null ? (integerClass = loadClass(
				"java.lang.Integer")) : integerClass;
		case Types.BIGINT:
			return longClass == null ? (longClass = loadClass(
				"java.lang.Long")) : longClass;
		case Types.DOUBLE:
		case Types.FLOAT:
			return doubleClass == null ? (doubleClass = loadClass(
				"java.lang.Double")) : doubleClass;
		case Types.REAL:
			return floatClass == null ? (floatClass = loadClass(
				"java.lang.Float")) : floatClass;
		case Types.NUMERIC:
		case Types.DECIMAL:
			return bigDecimalClass == null ? (bigDecimalClass = loadClass(
				"java.math.BigDecimal")) : bigDecimalClass;
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			return byteArrayClass == null ? (byteArrayClass = loadClass(
				"[B")) : byteArrayClass;
		case Types.DATE:
			return sqlDateClass == null ? (sqlDateClass = loadClass(
				"java.sql.Date")) : sqlDateClass;
		case Types.TIME:
			return sqlTimeClass == null ? (sqlTimeClass = loadClass(
				"java.sql.Time")) : sqlTimeClass;
		case Types.TIMESTAMP:
			return timestampClass == null ? (timestampClass = loadClass(
				"java.sql.Timestamp")) : timestampClass;
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
			return stringClass == null ? (stringClass = loadClass(
				"java.lang.String")) : stringClass;
		default:
			return stringClass == null ? (stringClass = loadClass(
				"java.lang.String")) : stringClass;
		}
	}

	/**
	 * Get the qualified name (schema.tablename) of the table node.
	 * If ds is not specified, always return qualified name.
	 * If ds is specified, only return qualified name if the schema
	 * is specified and it's different from the user name
	 * (or from dbo for database type 2).
	 */
	public static String getQualifiedName(XNode table, JDBCDataSource ds) {
		// Example: table "orders", schema "sales", catalog "db1", no package, ds type 1, user
		// "scott", default database "master", catsep null gives "db1.sales.orders"; with schema
		// equal to the user, ignoring case, the result is just "orders".
		String name = table.getName();
		String schema = (String) table.getAttribute("schema");
		String catalog = (String) table.getAttribute("catalog");
		String pkg = (String) table.getAttribute("package");
		String catsep = (String) table.getAttribute("catalogSep");
		boolean useSchema = false;

		if(pkg != null && pkg.length() > 0) {
			name = pkg + "." + name;
		}

		// With ds given, type 2 drops only the schema "dbo", matched case-sensitively; other types
		// drop a schema equal to the data source user, ignoring case.
		if(schema != null && schema.length() > 0 && 
			(ds == null || (ds.getDatabaseType() == 2 && 
			!"dbo".equals(schema)) || ds.getDatabaseType() != 2 &&
			!schema.equalsIgnoreCase(ds.getUser()))) 
		{
			name = schema + "." + name;
			useSchema = true;
		}

		// A catalog is prefixed only when the schema was used and it differs from the default
		// database, joined by catalogSep when that attribute is set.
		if(useSchema && catalog != null && catalog.length() > 0 &&
			(ds == null || ds.getDefaultDatabase() == null 
			|| !ds.getDefaultDatabase().equals(catalog))) 
		{
			if(catsep == null) {
				name = catalog + "." + name;
			}
			else {
				name = catalog + catsep + name;
			}
		}

		return name;
	}

	/**
	 * Get the qualified table node (package.schema.name) for the specified table
	 * name and type.
	 */
	public static XNode getQualifiedTableNode(String tname,
		String catalogSep, JDBCDataSource ds)
	{
		String name = tname;
		// The part after the last dot is the bare table name; for database type 2 the node keeps
		// the whole string as its name but still gets the schema and catalog attributes below.
		int pkgi = name.lastIndexOf('.');
		XNode node;

		if(ds.checkDatabaseType(2)) {
			node = new XNode(tname);
		}
		else {
			node = new XNode(name.substring(pkgi + 1));
		}

		if(pkgi > 0) {
			// Type 1 names carry an extra package level. Example: "cat.sch.pkg.tbl" gives package
			// "pkg", schema "sch", catalog "cat"; "sch.tbl" gives only schema "sch".
			if(ds.checkDatabaseType(1)) {
				String qname = name.substring(0, pkgi);
				pkgi = qname.lastIndexOf('.');

				if(pkgi > 0) {
					node.setAttribute("package", qname.substring(pkgi + 1));
					qname = qname.substring(0, pkgi);
					node.setAttribute("catalogSep", catalogSep);
					String sep = catalogSep == null ? "." : catalogSep;
					pkgi = qname.lastIndexOf(sep);
					node.setAttribute("schema", qname.substring(
						pkgi + sep.length()));

					if(pkgi > 0) {
						node.setAttribute("catalog", qname.substring(0, pkgi));
					}
				}
				else {
					node.setAttribute("schema", qname);
				}
			}
			else {
				// Example with catalogSep null: "cat.sch.tbl" gives schema "sch" and catalog
				// "cat". When no separator remains, lastIndexOf returns -1 and the whole prefix
				// becomes the schema.
				node.setAttribute("catalogSep", catalogSep);
				String sep = catalogSep == null ? "." : catalogSep;
				name = name.substring(0, pkgi);
				pkgi = name.lastIndexOf(sep);
				node.setAttribute("schema", name.substring(pkgi + sep.length()));

				if(pkgi > 0) {
					node.setAttribute("catalog", name.substring(0, pkgi));
				}
			}
		}

		return node;
	}

	/**
	 * Get the image.
	 * Images are cached by a checksum of their data, so data that has
	 * already been loaded returns the previously loaded image.
	 */
	private static Object getImage(InputStream input) {
		// Copies the whole stream into memory while building a checksum, looks the checksum up in
		// blobmap, and only decodes with JAI on a miss.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		try {
			byte[] buf = new byte[4096];
			int cnt = 0;
			int[] stat = new int[257];
			int pos = 0;

			// Slots 0 to 255 are each rotated left one bit and have the next signed byte added,
			// with pos cycling through them; slot 256 accumulates the total byte count, so streams
			// of different lengths get different keys.
			while((cnt = input.read(buf)) >= 0) {
				for(int i = 0; i < cnt; i++) {
					int extra = stat[pos] >>> 31;
					stat[pos] = (stat[pos] << 1) + extra;
					stat[pos++] += buf[i];

					if(pos == stat.length - 1) {
						pos = 0;
					}
				}

				stat[stat.length - 1] += cnt;
				bout.write(buf, 0, cnt);
			}

			Vector vec = new Vector();

			for(int i = 0; i < stat.length; i++) {
				vec.addElement(new Integer(stat[i]));
			}

			// Vector equality and hashing compare elements one by one, so two streams with
			// identical checksums hit the same cache entry.
			Image image = (Image) blobmap.get(vec);

			if(image != null) {
				return image;
			}

			// The buffered bytes are wrapped as a seekable stream and decoded by the JAI "stream"
			// operation into a BufferedImage.
			BufferedImage bimage = JAI.create("stream", 
				SeekableStream.wrapInputStream(new ByteArrayInputStream(
				bout.toByteArray()), true)).createInstance().
				getAsBufferedImage();

			input.close();

			// Only successful decodes are cached; a null result is not stored, so the same data is
			// decoded again next time.
			if(bimage != null) {
				blobmap.put(vec, bimage);
			}
			else {
				return null;
			}

			return bimage;
		}
		catch(Exception ex) {
			ReportLog.print(ex, 3);
		}

		return null;
	}

	/**
	 * Get the text.
	 */
	private static String getText(InputStream input) {
		String text = null;

		try {
			Reader reader = new InputStreamReader(input);
			text = getText(reader);
		}
		catch(Exception e) {
			ReportLog.print(e, 3);
		}

		return text;
	}

	/**
	 * Get the text.
	 */
	private static String getText(Reader input) throws java.io.IOException {
		int len = 1024;
		char[] buf = new char[len];
		int sz = 0;
		StringBuffer out = new StringBuffer();

		while((sz = input.read(buf)) >= 0) {
			out.append(new String(buf, 0, sz));

			// Reading stops once more than 102,400 characters are gathered. Example: with full
			// 1024-char reads, 100 reads make exactly 102,400, which is not over, so the 101st
			// read brings 103,424 and ends the loop.
			if(out.length() > 100 * 1024) {
				break;
			}
		}

		return out.toString();
	}

	/**
	 * Clear the image cache.
	 */
	public static void clearBlobmap() {
		// Drops every cached image; the cache otherwise grows for as long as the class is loaded.
		blobmap.clear();
	}
	
	/**
	 * Strip the enclosing single quotes from a literal and double the
	 * single quotes inside it.
	 */
	public static String stripQuotes(Object val) {
		if(val == null) {
			return "";
		}
		
		String str = val.toString();

		// Example: "'it's'" loses its outer quotes to become "it's", then the loop makes it
		// "it''s". A lone "'" is not stripped, since length must exceed 1, and becomes "''"; null
		// gives an empty string.
		if(str.length() > 1 && str.startsWith("'") && str.endsWith("'")) {
			str = str.substring(1, str.length() - 1);
		}
		
		for(int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			
			if(ch == '\'') {
				// i is advanced past the inserted quote so it is not doubled again on the next
				// pass.
				str = str.substring(0, i + 1) + "'" + str.substring(i + 1);
				i++;
			}
		}
		
		return str;
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so it can
	 * be used inside the conditional expressions that fill the cached Class fields.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		}
		catch(ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * Null until first loaded by loadClass, then reused by getObject and convertToJava.
	 */
	static Class connectionClass, booleanClass, byteClass, shortClass,
		integerClass, longClass, doubleClass, floatClass, bigDecimalClass,
		stringClass, sqlDateClass, sqlTimeClass, timestampClass;
	static Class byteArrayClass;

	/**
	 * getObject reads both codes as strings with getString.
	 */
	private static final int SQLSERVER_STRING = -9;
	private static final int SQLSERVER_STRING2 = -8;
}
