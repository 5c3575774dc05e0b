import fendato.uql.builder.XBuilder;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Opens the query builder over the registry of a home folder:
 *   java -cp CLASSPATH -Dsree.home=HOME -Dquery.registry.file=HOME/query.xml \
 *      examples/builder/BuilderExample.java
 * HOME holds datasource.xml and query.xml (examples/builder has an XML and a
 * JDBC data source); what the builder saves is written there.
 */
public class BuilderExample {
   public static void main(String[] args) {
      // Swing components must be created and shown on the event dispatch thread, so the builder is
      // built inside invokeLater rather than directly in main.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            XBuilder builder = new XBuilder(null);

            builder.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            builder.setSize(1000, 640);
            builder.setLocationRelativeTo(null);
            builder.setVisible(true);
         }
      });
   }
}
