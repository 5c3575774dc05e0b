package fendato.report.design;

import fendato.report.Common;
import fendato.util.Catalog;
import fendato.widget.Grid2Layout;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Format;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * FormatsPane chooses the format of a value: none, a number format
 * (DecimalFormat), a date format (DateFormat) or a message format
 * (MessageFormat), with its pattern. The pattern is typed or chosen from
 * the common patterns of the type; a sample shows it on an example value.
 */
public class FormatsPane extends JPanel {
   /**
    * Create a format pane, with no format chosen.
    */
   public FormatsPane() {
      Grid2Layout layout = new Grid2Layout(new Insets(2, 2, 2, 2));
      ButtonGroup group = new ButtonGroup();

      setLayout(layout);

      // The index i ties each button to TYPE_NAMES[i], TYPES[i] and PATTERNS[i], and getType()
      // returns it, so the three arrays must keep the same order and length.
      for(int i = 0; i < typeRBs.length; i++) {
         typeRBs[i] = new JRadioButton(Catalog.getString(TYPE_NAMES[i]));
         typeRBs[i].setName(TYPE_NAMES[i]);
         group.add(typeRBs[i]);
         add(typeRBs[i], layout.at(0, i, 1, 1, 1));
         typeRBs[i].addActionListener(typeListener);
      }

      add(new JLabel(Catalog.getString("Format") + ":"),
          layout.at(1, 0, 1, 1, 4));
      add(patternCB, layout.at(1, 1, 1, 3, 64));
      add(new JLabel(Catalog.getString("Sample") + ":"),
          layout.at(2, 0, 1, 1, 4));
      add(sampleLB, layout.at(2, 1, 1, 3, 64));

      patternCB.setName("patternCB");
      patternCB.setEditable(true);
      patternCB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            showSample();
         }
      });

      // setSelected fires no action event, so setType(0) is called here to fill the pattern list,
      // disable it and clear the sample for "None".
      typeRBs[0].setSelected(true);
      setType(0);
   }

   /**
    * Read the chosen format: the pattern must be a valid pattern of the
    * type. If it is not, the user is told and false is returned.
    */
   public boolean update() {
      int type = getType();
      String pattern = getPattern();

      // For "None" the pattern is ignored and both results are cleared.
      if(type <= 0) {
         fmtType = null;
         fmtSpec = null;
         return true;
      }

      // A pattern that is blank after trimming is refused, not taken as no format.
      if(pattern.length() == 0) {
         JOptionPane.showMessageDialog(this,
            Catalog.getString("Please enter a format pattern!"));
         return false;
      }

      try {
         // The format is built only to test the pattern and is then dropped. Only
         // IllegalArgumentException is caught here; the sample below catches any exception.
         Common.getFormat(TYPES[type], pattern);
      }
      catch(IllegalArgumentException ex) {
         JOptionPane.showMessageDialog(this,
            Catalog.getString("Invalid format pattern") + ": " + pattern);
         return false;
      }

      fmtType = TYPES[type];
      fmtSpec = pattern;
      return true;
   }

   /**
    * Get the type of the format read by update(): DecimalFormat,
    * DateFormat or MessageFormat.
    * @return the type, null for no format.
    */
   public String getFormatType() {
      return fmtType;
   }

   /**
    * Get the pattern of the format read by update().
    */
   public String getFormatSpec() {
      return fmtSpec;
   }

   private int getType() {
      for(int i = 0; i < typeRBs.length; i++) {
         if(typeRBs[i].isSelected()) {
            return i;
         }
      }

      // With no button selected the type is taken as "None".
      return 0;
   }

   private String getPattern() {
      // The editor's item is read rather than the selected item, so text that is typed but not yet
      // committed is also seen.
      Object item = patternCB.getEditor().getItem();

      return (item == null) ? "" : item.toString().trim();
   }

   /**
    * List the common patterns of a format type.
    */
   private void setType(int type) {
      patternCB.removeAllItems();

      for(int i = 0; i < PATTERNS[type].length; i++) {
         patternCB.addItem(PATTERNS[type][i]);
      }

      // PATTERNS[0] is empty, so for "None" the list is empty and disabled.
      patternCB.setEnabled(type > 0);
      showSample();
   }

   /**
    * Show the chosen format on an example value.
    */
   private void showSample() {
      int type = getType();
      String text = "";

      if(type > 0) {
         try {
            Format fmt = Common.getFormat(TYPES[type], getPattern());

            // Sample values by type: 1 formats -1234.567, so "#,##0.00" shows "-1,234.57"; 2
            // formats the current time; 3 fills {0} with "abc" and {1} with 1.5, so "{0} ({1})"
            // shows "abc (1.5)".
            text = fmt.format(type == 1 ? (Object) new Double(-1234.567) :
               type == 2 ? (Object) new Date() :
               (Object) new Object[] {"abc", new Double(1.5)});
         }
         catch(Exception ex) {
            text = Catalog.getString("Invalid format pattern");
         }
      }

      sampleLB.setText(text);
   }

   private ActionListener typeListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         setType(getType());
      }
   };

   private static final String[] TYPE_NAMES = {
      "None", "Number", "Date", "Message"};
   /**
    * TYPES[0] is null to match "None"; getFormatType() returns it as is.
    */
   private static final String[] TYPES = {
      null, Common.DECIMALFORMAT, "DateFormat", "MessageFormat"};
   private static final String[][] PATTERNS = {
      {},
      {"#,##0.00", "#,##0", "0.00", "$#,##0.00;($#,##0.00)", "0.00%", "0.###E0"},
      {"MM/dd/yyyy", "yyyy-MM-dd", "MMM d, yyyy", "EEEE, MMMM d, yyyy",
       "HH:mm:ss", "yyyy-MM-dd HH:mm"},
      {"{0}", "Value: {0}", "{0} ({1})"}};

   private JRadioButton[] typeRBs = new JRadioButton[TYPE_NAMES.length];
   private JComboBox patternCB = new JComboBox();
   private JLabel sampleLB = new JLabel(" ");
   private String fmtType;
   private String fmtSpec;
}
