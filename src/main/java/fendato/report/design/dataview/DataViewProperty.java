package fendato.report.design.dataview;

import fendato.report.internal.dataview.DataView;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.internal.JTextField2;
import fendato.util.internal.Property2Panel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * This class is used by users to edit dataview properties such as
 * name and description.
 */
public class DataViewProperty extends JDialog {
   /**
    * Prompt user for dataview properties and return them.
    * @param parent the concrete parent dialog, it will be used to layout dialog
    * @return the name and description of a dataview. The first element is the
    * name, the second element is the description.
    */
   public static String[] prompt(JDialog parent, String name, String descr,
		DataView[] oldDataViewArray) {
      // Blocks until the modal dialog closes. When cancelled or closed without a valid OK, the
      // returned name and description are the values passed in, unchanged.
      String vals[] = { null, null };
      DataViewProperty dlg = new DataViewProperty(parent, name, descr, oldDataViewArray);
      Tool.show(dlg);
      vals[0] = dlg.getName();
      vals[1] = dlg.getDescription();
      return vals;
   }

   /**
    * Constructor.
    * @param parent the concrete parent dialog, it will be used to layout dialog
    */
   public DataViewProperty(JDialog parent, String name, String descr,
		DataView[] oldDataViewArray) {
      super(parent);
      this.name = name;
      this.descr = descr;

      nameTF.setText(name);
      descTF.setText(descr);

      this.oldDataViewArray = oldDataViewArray;

      setTitle(Catalog.getString("Edit Data View Properties"));
      setModal(true);
      getContentPane().setLayout(new BorderLayout());

      // The scroll pane fixes the description area at 300x100 so the dialog layout does not grow
      // with its text.
      JComponent descScroll = new JScrollPane(descTF);
      descScroll.setPreferredSize(new Dimension(300, 100));
      descScroll.setMinimumSize(new Dimension(300, 100));

      Property2Panel prop = new Property2Panel();
      prop.add(Catalog.getString("Properties"), new Object[][]{
         {Catalog.getString("Name") + ":"},
         {nameTF},
         {Catalog.getString("Description") + ":"},
         {descScroll}
      });

      getContentPane().add(prop, BorderLayout.CENTER);
      Container bottomPane = new JPanel();
      bottomPane.add(okB);
      bottomPane.add(cancelB);
      getContentPane().add(bottomPane, BorderLayout.SOUTH);

      // Enter in the name field runs the same validation as OK.
      nameTF.addActionListener(okListener);
      okB.addActionListener(okListener);
      cancelB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            DataViewProperty.this.dispose();
         }
      });
   }

   /**
    * Get data view description.
    */
   private String getDescription() {
      return this.descr;
   }

   /**
    * Get data view name.
    */
   public String getName() {
      return this.name;
   }

   ActionListener okListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         // The name is checked in three steps: raw empty text, then a '^' anywhere in the raw
         // text, then empty after trimming. For example, "   " passes the first two checks and
         // fails the third with the all-white-spaces message.
         String nm = nameTF.getText().trim();
			String ds = descTF.getText().trim();

         if (nameTF.getText().length() <= 0) {
            JOptionPane.showMessageDialog(DataViewProperty.this,
               name_required_msg);
            return;
         }

			if (nameTF.getText().indexOf('^') >= 0) {
            JOptionPane.showMessageDialog(DataViewProperty.this,
               no_special_msg);
				return;
			}

         if (nm.length() <= 0) {
            JOptionPane.showMessageDialog(DataViewProperty.this,
               no_white_spaces_msg);
            return;
         }

			// check if duplicate dataview name
			if (oldDataViewArray != null) {
				for (int i = 0; i < oldDataViewArray.length; i++) {
					// A name equal to the dialog's starting name is not a duplicate, so the
					// current view can keep its own name. This compares against the field, which
					// is set only below, after all checks pass. If name was passed as null, this
					// call throws.
					if (oldDataViewArray[i].getName().equals(nm) && !name.equals(nm)) {
						JOptionPane.showMessageDialog(DataViewProperty.this,
							Catalog.getString("A dataview with name") + " \"" + nm + "\" " +
							Catalog.getString("already exists") + ".");
						return;
					}
				}
			}

         // Results are written only after every check passes, so a rejected entry leaves the
         // original name and description for prompt() to return.
         DataViewProperty.this.name = nm;
			DataViewProperty.this.descr = ds;
         dispose();
      }
   };

   final static String no_special_msg = Catalog.
			getString("Special character ^ is not allowed in name");
   final static String name_required_msg =
      Catalog.getString("Name must be specified");
   final static String no_white_spaces_msg =
      Catalog.getString("Name cannot be all white spaces");

   String name = null;
	String descr = null;
   JTextField2 nameTF = new JTextField2(20);
	JTextArea descTF = new JTextArea();
   JButton okB = new JButton(Catalog.getString("OK"));
   JButton cancelB = new JButton(Catalog.getString("Cancel"));
	private DataView oldDataViewArray[] = null; // used to check if duplicate dataview name
}
