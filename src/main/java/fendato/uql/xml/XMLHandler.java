/*
 * Runs queries against an XML source by fetching a response stream and parsing it into a node
 * tree. `execute` stores the data source and query in the `dx` and `query` fields, then calls
 * `getInputStream`, which reads both fields, so they must be set first. `getInputStream` either
 * opens a local file or builds a parameter string from name/value entries, substitutes `$(name)`
 * variables and opens a GET or POST connection. The stream is parsed with the request's output
 * type and encoding, then narrowed by node path, post-processing and selection.
 */
package fendato.uql.xml;

import fendato.report.ReportLog;
import fendato.uql.VariableTable;
import fendato.uql.XDataSource;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.XTableNode;
import fendato.uql.schema.XTypeNode;
import fendato.uql.schema.XValueNode;
import fendato.uql.service.XHandler;
import fendato.uql.util.XMLUtil;
import fendato.uql.util.XUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * XMLHandler implements the operations on an XMLDataSource.
 *
 */
public class XMLHandler extends XHandler {

   /**
    * Execute an XMLQuery.
    */
   public XNode execute(XQuery query, VariableTable agent) throws Exception {
      return execute(query, agent, null);
   }

   /**
    * Execute an XMLQuery.
    */
   public XNode execute(XQuery query, VariableTable agent,
                            String[] parameters) throws Exception {
      // `dx` and `query` are assigned before `getInputStream` because that method reads the URL,
      // method, timeout and parameters from them.
      XMLQuery xquery = (XMLQuery) query;
      dx = (XMLDataSource) query.getDataSource();
      this.query = query;
      prepareVariableTable(xquery, agent);
      InputStream is = getInputStream(xquery.getRequest(), agent);

      XTypeNode tree = dx.getRequestOutputType(xquery.getRequest());

      // create output tree
      XNode root = XMLUtil.createTree(new BufferedInputStream(is),
         dx.getRequestEncode(xquery.getRequest()), tree,
         xquery.getNodePath(), xquery.getSelection(), agent,
         getIntHint(agent, "__HINT_MAX_ROWS__", xquery.getMaxRows()));

      // A table node from `createTree` is returned as is; any other tree goes through node path,
      // then `postProcess`, then selection, in that order.
      if(!(root instanceof XTableNode)) {
         if(xquery.getNodePath() != null) {
            root = xquery.getNodePath().select(root, agent);
         }

         root = postProcess(root, xquery, agent);

         if(xquery.getSelection() != null) {
            root = xquery.getSelection().select(root);
         }
      }

      return root;
   }

   /**
    * Get input stream for the specified request.
    */
   public InputStream getInputStream(String request, VariableTable agent)
      throws Exception {
      String uri = dx.getURL();

      // open a local file, if url is not in standard form
      if(uri.indexOf("://") < 0) {
         try {
            return new FileInputStream(uri);
         }
         catch(Exception ex) {
            ReportLog.print(ex, 1);
         }
      }

      StringBuffer parameters = new StringBuffer();
      // Parameters come from the running query when one is set, otherwise from the data source's
      // stored entry for this request.
      XNode paramRoot = query == null ? dx.getRequestParameters(request) :
         query.getRequestParameters();

      if(paramRoot != null && paramRoot.getChildCount() > 0) {
         // The first child of the parameter root holds the entries, each read through its
         // "this.name" and "this.value" paths.
         XNode root = paramRoot.getChild(0);

         for(int i = 0; i < root.getChildCount(); i++) {
            XNode child = root.getChild(i);
            String name = (String) child.getValue("this.name");

            XNode node = child.getNode("this.value");
            String value = null;

            if(node != null) {
               value = (String) node.getValue();

               // if a $(name) variable, get value from agent
               if(node instanceof XValueNode &&
                  ((XValueNode) node).getVariable() != null)
               {
                  try {
                     Object val = agent.get(((XValueNode) node).getVariable());

                     value = val == null ? null : val.toString();
                  }
                  catch(Exception ex) {
                     ReportLog.print(ex, 4);
                  }
               }

               if(i > 0) {
                  parameters.append("&");
               }

               // Both parts are HTTP-encoded, so entries a=1 and b=2 give "a=1&b=2".
               parameters.append(XUtil.encodeHttp(name) + "=" +
                  XUtil.encodeHttp(value));
            }
         }
      }

      boolean post = (dx.getMethod() != null &&
                      dx.getMethod().equalsIgnoreCase("post"));
      String requestStr = ((parameters.length() == 0) || post) ? dx.getURL() :
         (dx.getURL() + "?" + parameters);

      // Substitution runs on the whole request string, query part included.
      requestStr = replaceVariable(requestStr, agent);
      URL url = new URL(requestStr);
      URLConnection c = url.openConnection();
      // the timeout of the query in seconds, 0 for none
      int timeout = query == null ? 0 :
         getIntHint(agent, "__HINT_TIMEOUT__", query.getTimeout()) * 1000;

      // The hint or query timeout is in seconds and is multiplied by 1000 for milliseconds; 0
      // means no timeout for `URLConnection`.
      c.setConnectTimeout(timeout);
      c.setReadTimeout(timeout);

      // For POST the body must be written and flushed before the response stream is read; non-HTTP
      // connections are simply read.
      if(post && c instanceof HttpURLConnection) {
         c.setDoOutput(true);
         ((HttpURLConnection) c).setRequestMethod("POST");
         OutputStream os = c.getOutputStream();
         PrintWriter writer = new PrintWriter(os);
         writer.print(parameters.toString());
         writer.flush();
         c.connect();
         return c.getInputStream();
      }

      return c.getInputStream();
   }

   /**
    * Replace $(name) variables in the string with values from the agent.
    */
   private String replaceVariable(String param, VariableTable agent) {
      if(param != null) {
         int start = 0;

         while(true) {
            start = param.indexOf("$(", start);
            int end = param.indexOf(")", start);

            // The loop stops when no "$(" remains or the name would be empty, as in "$()".
            if(start < 0 || end <= start + 2) {
               break;
            }

            String var = param.substring(start + 2, end);
            String vv = null;

            try {
               // A missing variable makes `get` return null or throw; both leave `vv` null and the
               // text unchanged.
               vv = agent.get(var).toString();
            }
            catch(Exception exc) {
            }

            if(vv != null) {
               // For "a$(x)b" with x = 1, the range 1..4 is replaced, giving "a1b", and scanning
               // resumes just after the inserted value.
               param = param.substring(0, start) + vv +
                  param.substring(end + 1, param.length());
               start = start + vv.length();
            }
            else {
               // An unresolved variable is kept as written and scanning continues from its closing
               // parenthesis.
               start = end;
            }
         }
      }

      return param;
   }

   /**
    * Connect to the specified data source with the agent.
    * @param dx, the specified data source.
    */
   public void connect(XDataSource dx, VariableTable agent) throws Exception {
      this.dx = (XMLDataSource) dx;
   }

   /**
    * Test the specified data source with the agent.
    */
   public void testDataSource(XDataSource dx, VariableTable agent)
      throws Exception {
      // The current source is swapped out, the first request's stream is opened and closed, and
      // the previous source is put back.
      XMLDataSource xds = this.dx;
      this.dx = (XMLDataSource) dx;
      InputStream is = getInputStream(this.dx.getRequest(0), agent);

      if(is != null) {
         is.close();
      }
      else {
         throw new Exception("Connection failed: " + this.dx.getURL());
      }

      this.dx = xds;
   }

   /**
    * Get the meta data of this connection.
    */
   public XNode getMetaData(XNode node) throws Exception {
      // The metadata tree has the data source's name as its root, with one child per request name
      // in stored order.
      XNode root = new XNode(dx.getName());

      for(int i = 0; i < dx.getRequestCount(); i++) {
         root.addChild(new XNode(dx.getRequest(i)));
      }

      return root;
   }

   /**
    * Close the connection and release resources. This method must be called
    * after using an XHandler.
    */
   public void close() throws Exception {
   }

   protected XMLDataSource dx; // data source attached to this handler
   protected XQuery query; // query being run, null when testing a source
}
