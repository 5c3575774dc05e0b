package fendato.uql.builder;

import fendato.uql.XDataSource;
import fendato.uql.util.Config;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.widget.Grid2Layout;

import java.awt.Insets;
import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.w3c.dom.Element;

/**
 * DataSourceProperty edits a data source of one type: its name and its
 * definition, the ds_TYPE element the data source registry holds for it,
 * e.g. &lt;ds_jdbc url="jdbc:h2:mem:shop" driver="org.h2.Driver"/&gt;.
 * The definition is read by the data source class Config names for the
 * type, so every type is edited the same way.
 */
public class DataSourceProperty extends PropertyPane {
   /**
    * Create the pane for the data sources of a type.
    * @param type the data source type, e.g. "jdbc" or "xml".
    */
   public DataSourceProperty(String type) {
      this.type = type;

      Grid2Layout layout = new Grid2Layout(new Insets(2, 4, 2, 4));

      setLayout(layout);
      add(new JLabel(Catalog.getString("Data Source") + ":"),
          layout.at(0, 0, 1, 1, 4));
      add(nameTF, layout.at(0, 1, 1, 1, 1));
      add(new JLabel(Catalog.getString("Type") + ":"),
          layout.at(1, 0, 1, 1, 4));
      add(new JLabel(type), layout.at(1, 1, 1, 1, 1));
      add(new JLabel(Catalog.getString("Definition") + ":"),
          layout.at(2, 0, 1, 2, 1));
      add(new JScrollPane(defTA), layout.at(3, 0, 1, 2));

      // Filling either field from code also fires this listener, so setDataSource clears the flag
      // after filling them.
      nameTF.getDocument().addDocumentListener(changeListener);
      defTA.getDocument().addDocumentListener(changeListener);
   }

   /**
    * Show a data source in the pane.
    */
   public void setDataSource(XDataSource ds) {
      StringWriter buf = new StringWriter();
      PrintWriter writer = new PrintWriter(buf);

      // The definition text is exactly what the data source writes for itself. The flush makes
      // sure all of it is in buf before it is read.
      ds.writeXML(writer);
      writer.flush();
      nameTF.setText(ds.getName());
      defTA.setText(buf.toString());
      defTA.setCaretPosition(0);
      // This must come after the setText calls, because they mark the pane changed.
      setValueChanged(false);
   }

   /**
    * Get the data source as the pane shows it: a new data source of the
    * type, with the name in the name field, read from the definition.
    * @throws Exception if the definition is not a ds_TYPE element.
    */
   public XDataSource getDataSource() throws Exception {
      // The text is passed to the parser as UTF-8 bytes. Malformed XML throws here.
      Element elem = Tool.parseXML(new ByteArrayInputStream(
         defTA.getText().getBytes("UTF8"))).getDocumentElement();

      // The root tag must match the pane's type before a class for that type is created to read
      // it.
      if(!elem.getTagName().equals("ds_" + type)) {
         throw new Exception(Catalog.getString(
            "The definition must be the element") + " ds_" + type);
      }

      // Each call builds a new data source, and the one passed to setDataSource is never changed.
      // The name comes from the field, trimmed, and may be empty.
      XDataSource ds = (XDataSource)
         Class.forName(Config.getDataSourceClass(type)).newInstance();

      ds.setName(nameTF.getText().trim());
      ds.parseXML(elem);

      return ds;
   }

   private String type;
   JTextField nameTF = new JTextField(30);
   private JTextArea defTA = new JTextArea(12, 40);
}
