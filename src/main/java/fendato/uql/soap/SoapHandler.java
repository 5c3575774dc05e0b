package fendato.uql.soap;

import fendato.report.ReportLog;
import fendato.uql.VariableTable;
import fendato.uql.XDataSource;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.service.XHandler;
import fendato.uql.util.XUtil;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import javax.xml.rpc.Stub;

/**
 * This class handles query for SOAP services. It is used by the
 * XEngine to execute query for SOAP data source.
 */
public class SoapHandler extends XHandler {
   /**
    * Executes a query for SOAP data source.
    *
    * @param xquery    the query.
    * @param vtable    the variable table for query parameters declared
    *                  in the query.
    * @return the result.
    */
   public XNode execute(XQuery xquery, VariableTable vtable)
      throws Exception
   {
      return execute(xquery, vtable, null);
   }

   public XNode execute(XQuery xquery, VariableTable vtable, String[] errors)
      throws Exception
   {
      SoapQuery query = (SoapQuery) xquery;
      dx = (SoapDataSource) query.getDataSource();
      String method0 = query.getRequest();
      Method interfaceMethod = null;
      // Lookup is by name only and uses the first public method found, so overloads cannot be told
      // apart. A missing method is an error rather than an empty result.
      Method[] methods = Class.forName(dx.getInterface()).getMethods();

      for(int i = 0; i < methods.length; i++) {
         if(methods[i].getName().equals(method0)) {
            interfaceMethod = methods[i];
            break;
         }
      }

      if(interfaceMethod == null) {
         throw new RuntimeException("Method not found in " + dx.getInterface() +
                                    ": " + method0);
      }

      prepareVariableTable(query, vtable);
      Class[] params = interfaceMethod.getParameterTypes();
      Object[] objparam = new Object[params.length];
      XNode requestParameters = query.getRequestParameters();

      // build parameter objects
      for(int j = 0; j < objparam.length; j++) {
         // Argument j is read from "_input_.parameterj", following the naming used in
         // SoapDataSource.importInterface.
         XNode param = requestParameters == null ? null :
            requestParameters.getNode("_input_.parameter" + j);

         if(param != null) {
            objparam[j] = XUtil.createObject(param, params[j], vtable);
         }
         else {
            // An argument with no saved value is made by the no-arg constructor, which fails for
            // types that have none, such as primitives or interfaces.
            objparam[j] = params[j].newInstance();
         }
      }

      Object result = null;

      try {
         // A failed call is logged and rethrown, so the query does not return partial output.
         result = interfaceMethod.invoke(ref, objparam);
      }
      catch(InvocationTargetException exc) {
         Throwable target = exc.getTargetException();
         ReportLog.print(target, 4);
         throw target instanceof Exception ? (Exception) target : exc;
      }
      catch(Exception exc) {
         exc.printStackTrace();
         ReportLog.print(exc, 4);
         throw exc;
      }

      XNode root = new XNode("_output_");

      // prepare output,   _return_, and parameterX
      for(int j = 0; j < params.length; j++) {
         // Only Holder arguments appear in the output, since the call may have changed them. Other
         // arguments are inputs only.
         if(!params[j].getName().endsWith("Holder")) {
            continue;
         }

         root.addChild(XUtil.createTree("parameter" + j, objparam[j], 3));
      }

      if(result != null) {
         root.addChild(XUtil.createTree("_return_", result, 3));
      }

      if(query.getNodePath() != null) {
         root = query.getNodePath().select(root, vtable);
      }

      XNode root0 = postProcess(root, query, vtable);
      XNode table = null;

      if(query.getSelection() != null) {
         table = query.getSelection().select(root0);
      }
      else {
         table = root0;
      }

      return table;
   }

   /**
    * Connect to the Soap server.
    *
    * @param dx2 the specified data source.
    */
   public void connect(XDataSource dx2, VariableTable vtable)
         throws Exception
   {
      this.dx = (SoapDataSource) dx2;

      // make sure the url can be reached
      URL url = new URL(dx.getURL());
      InputStream stream = null;
      URLConnection con = url.openConnection();

      try {
         con.connect();
         stream = con.getInputStream();
      }
      catch(Exception ex) {
      }

      if(stream == null) {
         throw new Exception("Can't find url:" + url);
      }

      // The interface class must be a concrete javax.xml.rpc Stub with a no-arg constructor, and
      // execute invokes its methods on this instance, so connect must run before execute.
      ref = (Stub) Class.forName(dx.getInterface()).newInstance();

      ref._setProperty(javax.xml.rpc.Stub.ENDPOINT_ADDRESS_PROPERTY,
                       dx.getURL());

      // Credentials are set on the stub only when login is required; otherwise the stored user and
      // password are ignored.
      if(dx.isRequireLogin()) {
         ref._setProperty(javax.xml.rpc.Stub.USERNAME_PROPERTY, dx.getUser());
         ref._setProperty(javax.xml.rpc.Stub.PASSWORD_PROPERTY, dx.getPassword());
      }
   }

   /**
    * Test the specified data source connection.
    *
    * @param dx the specified data source.
    */
   public void testDataSource(XDataSource dx, VariableTable vtable)
      throws Exception
   {
      connect(dx, vtable);
   }

   /**
    * Get the meta data, a node for each request of the data source.
    */
   public XNode getMetaData(XNode root) throws Exception {
      // This uses the data source from the last connect, with one child node per request name.
      XNode metadata = new XNode(dx.getName());

      for(int i = 0; i < dx.getRequestCount(); i++) {
         metadata.addChild(new XNode(dx.getRequest(i)));
      }

      return metadata;
   }

   /**
    * Close the connection.
    */
   public void close() throws Exception {
   }

   public static void init(String[] tables, Properties params) {
   }

   SoapDataSource dx;
   Stub ref;
}
