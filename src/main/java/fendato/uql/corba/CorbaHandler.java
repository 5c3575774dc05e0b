package fendato.uql.corba;

import fendato.report.ReportLog;
import fendato.uql.VariableTable;
import fendato.uql.XDataSource;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.service.XHandler;
import fendato.uql.util.XUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;

/**
 * CorbaHandler, the query executer for CORBA data source
 */
public class CorbaHandler extends XHandler {
   /**
    * The orb to connect the remote corba server.
    */
   public static ORB orb = null;

   /**
    * Execute this query and return result as XNode. If the
    * query needs VariableTable, it should do variable replacement
    * by itself.
    */
   @Override
   public XNode execute(XQuery query0, VariableTable vs) throws Exception {
      // Passes a null array to the full overload.
      return execute(query0, vs, null);
   }

   /**
    * Call the CORBA method, returns result.
    */
   @Override
   public XNode execute(XQuery query0, VariableTable vs, String[] arr) throws Exception {
      CorbaQuery query = (CorbaQuery) query0;
      dx = (CorbaDataSource) query.getDataSource();

      String methodName = query.getRequest();

      // look for the remote method
      Class iface = Class.forName(dx.getInterface());
      Method[] methods = iface.getMethods();
      Method method = null;

      // The first method with a matching name wins; like the data source maps, overloads are told
      // apart by name only.
      for(int i = 0; i < methods.length; i++) {
         if(methods[i].getName().equals(methodName)) {
            method = methods[i];
            break;
         }
      }

      if(method == null) {
         throw new RuntimeException("Method not found in " +
            dx.getInterface() + ": " + methodName);
      }

      // Must run before parameter objects are built, since createObject resolves values against
      // vs.
      prepareVariableTable(query, vs);

      Class[] ptypes = method.getParameterTypes();
      Object[] params = new Object[ptypes.length];
      XNode parameters = query.getRequestParameters();

      for(int i = 0; i < params.length; i++) {
         XNode parameter = (parameters == null) ? null :
            parameters.getNode("_input_.parameter" + i);

         if(parameter != null) {
            params[i] = XUtil.createObject(parameter, ptypes[i], vs);
         }
         else {
            // Without a stored value, the no-argument constructor is used; types without one,
            // including primitives, throw here.
            params[i] = ptypes[i].newInstance();
         }
      }

      // call the remote method
      Object ret = null;

      // Invocation failures are logged and rethrown to the caller.
      try {
         ret = method.invoke(ref, params);
      }
      catch(InvocationTargetException ex) {
         Throwable target = ex.getTargetException();
         ReportLog.print(target, 4);
         throw target instanceof Exception ? (Exception) target : ex;
      }
      catch(Exception ex) {
         ReportLog.print(ex, 4);
         throw ex;
      }

      //save return value to xnode
      XNode out = new XNode("_output_");

      // Holder values are read after the call because the remote side fills them in.
      for(int i = 0; i < ptypes.length; i++) {
         if(ptypes[i].getName().endsWith("Holder")) {
            out.addChild(XUtil.createTree("parameter" + i, params[i], 1));
         }
      }

      if(ret != null) {
         out.addChild(XUtil.createTree("_return_", ret, 1));
      }

      // The node path is applied first, then post-processing, then the selection.
      if(query.getNodePath() != null) {
         out = query.getNodePath().select(out, vs);
      }

      out = postProcess(out, query, vs);

      if(query.getSelection() != null) {
         out = query.getSelection().select(out);
      }

      return out;
   }

   /**
    * Connect to corba naming service.
    */
   @Override
   public void connect(XDataSource ds, VariableTable vs) throws Exception {
      // execute and getMetaData use dx, so they depend on a prior connect or execute.
      dx = (CorbaDataSource) ds;

      if(connOrb != null) {
         connOrb.destroy();
         connOrb = null;
      }

      ORB orb;
      String host = dx.getNameHost();
      String port = dx.getNamePort();

      // The local orb hides the static field; only the last branch reuses the shared ORB, and the
      // others create a new one on each connect.
      if(host != null && port != null && host.length() > 0 &&
         port.length() > 0) {
         String[] opt = {"-ORBInitialHost", host,
                         "-ORBInitialPort", port};
         orb = org.omg.CORBA.ORB.init(opt, null);
      }
      else if(host != null && host.length() > 0) {
         String[] opt = {"-ORBInitialHost", host};
         orb = org.omg.CORBA.ORB.init(opt, null);
      }
      else if(port != null && port.length() > 0) {
         String[] opt = {"-ORBInitialPort", port};
         orb = org.omg.CORBA.ORB.init(opt, null);
      }
      else {
         orb = getORB();
      }

      if(orb != CorbaHandler.orb) {
         connOrb = orb;
      }

      org.omg.CORBA.Object obj = orb.resolve_initial_references(
         dx.getNameService());
      org.omg.CosNaming.NamingContext ctx = org.omg.CosNaming.
         NamingContextHelper.narrow(obj);

      String[] path = dx.getNameComponents();
      NameComponent[] comps = new NameComponent[path.length];

      for(int i = 0; i < comps.length; i++) {
         // Each path element becomes a name component with an empty kind.
         comps[i] = new NameComponent(path[i], "");
      }

      Class ncontext = Class.forName("org.omg.CosNaming.NamingContext");
      Method rmethod = ncontext.getMethod("resolve",
         this.nameComponentArrayClass == null ?
         (this.nameComponentArrayClass = classForName("[Lorg.omg.CosNaming.NameComponent;")) :
            this.nameComponentArrayClass);

      ref = (org.omg.CORBA.Object) rmethod.invoke(ctx, new Object[]{comps});

      try {
         // Narrowing through the interface's Helper makes ref a typed stub that the interface
         // methods in execute can be invoked on.
         Class iface = Class.forName(dx.getInterface() + "Helper");
         Method cast = iface.getMethod("narrow",
            this.corbaObjectClass == null ?
            (this.corbaObjectClass = classForName("org.omg.CORBA.Object")) :
               this.corbaObjectClass);

         ref = (org.omg.CORBA.Object) cast.invoke(null, new Object[]{ref});
      }
      catch(Exception ex) {
         ReportLog.print(ex, 4);
         throw ex;
      }
   }

   /**
    * Test the given data source by connecting to it. It should throw
    * exceptions if there is an error.
    */
   @Override
   public void testDataSource(XDataSource ds, VariableTable vs) throws Exception {
      connect(ds, vs);
   }

   /**
    * Get node description tree without query execution. Returns the
    * available request list of the data source.
    */
   @Override
   public XNode getMetaData(XNode node) throws Exception {
      XNode meta = new XNode(dx.getName());

      for(int i = 0; i < dx.getRequestCount(); i++) {
         String method = dx.getRequest(i);
         meta.addChild(new XNode(method));
      }

      return meta;
   }

   /**
    * Close the connection.
    */
   @Override
   public void close() throws Exception {
      if(connOrb != null) {
         connOrb.destroy();
         connOrb = null;
      }
   }

   /**
    * The CORBA data source.
    */
   CorbaDataSource dx;

   /**
    * The orb created by connect for a configured host or port.
    */
   private ORB connOrb;

   /**
    * Initialize the orb use the given options
    */
   public static void init(String[] opt, Properties props) {
      // Replaces the shared ORB that getORB returns and that connect uses when no host or port is
      // set.
      orb = ORB.init(opt, props);
   }

   /**
    * Get or create an orb
    */
   public static ORB getORB() {
      // The shared ORB is created with default settings on first use.
      if(orb == null) {
         orb = ORB.init();
      }

      return orb;
   }

   /**
    * The object reference to the corba interface
    */
   org.omg.CORBA.Object ref;

   // cached classes for the reflective method lookups
   static Class nameComponentArrayClass;
   static Class corbaObjectClass;

   static Class classForName(String classnm) {
      try {
         return Class.forName(classnm);
      }
      catch(ClassNotFoundException e) {
         // Turns the checked exception into an Error, so the cached lookups above need no throws
         // clause.
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
