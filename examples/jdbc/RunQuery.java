import fendato.uql.VariableTable;
import fendato.uql.XFactory;
import fendato.uql.XNode;
import fendato.uql.XTableNode;

/**
 * Runs a query of the registry through the data service and prints its rows:
 *   java -cp CLASSPATH -Dsree.home=examples/jdbc examples/jdbc/RunQuery.java QUERY [NAME=VALUE...]
 * sree.home names the folder of datasource.xml and query.xml; NAME=VALUE gives a variable.
 */
public class RunQuery {
   public static void main(String[] args) throws Exception {
      VariableTable vars = new VariableTable();

      // args[0] is the query name, so variables start at index 1. Each variable argument must
      // contain '='. The name ends at the first '=', so a value may itself contain '='.
      for(int i = 1; i < args.length; i++) {
         int eq = args[i].indexOf('=');
         vars.put(args[i].substring(0, eq), args[i].substring(eq + 1));
      }

      try {
         XNode root = XFactory.getDataService().execute(null, args[0], vars);

         // A result that is not a table is printed as a whole through its toString.
         if(!(root instanceof XTableNode)) {
            System.out.println(root);
            return;
         }

         XTableNode table = (XTableNode) root;
         StringBuffer line = new StringBuffer();

         for(int i = 0; i < table.getColCount(); i++) {
            line.append(i > 0 ? " | " : "").append(table.getName(i));
         }

         System.out.println(line);

         // The header line is printed before the first next(). Each next() that returns true adds
         // one line.
         while(table.next()) {
            line = new StringBuffer();

            for(int i = 0; i < table.getColCount(); i++) {
               line.append(i > 0 ? " | " : "").append(table.getObject(i));
            }

            System.out.println(line);
         }
      }
      catch(Exception ex) {
         // Any failure, including a missing query name, is reported on one line and ends the
         // program with status 1.
         System.out.println("Error: " + ex.getMessage());
         System.exit(1);
      }
   }
}
