package fendato.report.design;

import fendato.report.internal.ImageLocation;
import fendato.util.Catalog;
import fendato.widget.Grid2Layout;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * ImageLocationPane chooses where an image is read from: a file (by its
 * full path or relative to the working directory), a resource on the class
 * path or a URL, and, where the pane is embeddable, whether the image is
 * embedded in the report. An image that can't be found is marked below the
 * path.
 */
public class ImageLocationPane extends JPanel {
   /**
    * Create an image location pane.
    */
   public ImageLocationPane() {
      Grid2Layout layout = new Grid2Layout(new Insets(2, 2, 2, 2));
      ButtonGroup group = new ButtonGroup();

      setLayout(layout);

      for(int i = 0; i < typeRBs.length; i++) {
         typeRBs[i] = new JRadioButton(Catalog.getString(TYPE_NAMES[i]));
         group.add(typeRBs[i]);
         add(typeRBs[i], layout.at(0, i, 1, 1, 1));
         typeRBs[i].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               check();
            }
         });
      }

      add(pathTF, layout.at(1, 0, 1, 3, 64));
      add(browseB, layout.at(1, 3, 1, 1, 1));
      add(embedCB, layout.at(2, 0, 1, 2, 1));
      add(statusLB, layout.at(2, 2, 1, 2, 1));

      pathTF.setName("pathTF");
      statusLB.setForeground(Color.red);
      typeRBs[0].setSelected(true);

      // check() runs on every edit, so the image's existence is tested on each keystroke.
      pathTF.getDocument().addDocumentListener(new DocumentListener() {
         public void insertUpdate(DocumentEvent evt) {
            check();
         }

         public void removeUpdate(DocumentEvent evt) {
            check();
         }

         public void changedUpdate(DocumentEvent evt) {
            check();
         }
      });
      browseB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            JFileChooser chooser = new JFileChooser(DIR);

            if(chooser.showOpenDialog(ImageLocationPane.this) ==
               JFileChooser.APPROVE_OPTION)
            {
               File file = chooser.getSelectedFile();

               // The radio button is set before the text, because setText fires the document
               // listener and check() must then see the full path type.
               typeRBs[0].setSelected(true);
               pathTF.setText(file.getAbsolutePath());
            }
         }
      });
   }

   /**
    * Set whether the image can be embedded in the report.
    */
   public void setEmbeddable(boolean embeddable) {
      // A hidden box is also cleared; getImageLocation() checks visibility too, so a hidden box
      // never counts as embedded.
      embedCB.setVisible(embeddable);

      if(!embeddable) {
         embedCB.setSelected(false);
      }
   }

   /**
    * Get the chosen location.
    * @return the location, null if no path is given.
    */
   public ImageLocation getImageLocation() {
      String path = pathTF.getText().trim();

      // A blank or whitespace-only path means no location at all, whatever the type or embed
      // setting.
      if(path.length() == 0) {
         return null;
      }

      ImageLocation loc = new ImageLocation(DIR);

      loc.setPath(path);
      loc.setPathType(getPathType());
      loc.setEmbedded(embedCB.isVisible() && embedCB.isSelected());
      return loc;
   }

   private int getPathType() {
      for(int i = 0; i < typeRBs.length; i++) {
         if(typeRBs[i].isSelected()) {
            return TYPES[i];
         }
      }

      // With no button selected the path is taken as a full path.
      return ImageLocation.FULL_PATH;
   }

   /**
    * Mark a path whose image can't be found.
    */
   private void check() {
      ImageLocation loc = getImageLocation();
      // A URL is never checked for existence, so it is never marked missing. A blank path gives a
      // null location and no mark.
      boolean missing = loc != null && loc.getPathType() != ImageLocation.IMAGE_URL &&
         !loc.isImageExisting();

      statusLB.setText(missing ? Catalog.getString("Image not found") : " ");
   }

   /**
    * The working directory is read once, when the class loads. It starts the file chooser and is
    * given to each ImageLocation.
    */
   private static final String DIR = System.getProperty("user.dir");
   private static final String[] TYPE_NAMES = {
      "Full Path", "Relative Path", "Resource", "URL"};
   /**
    * TYPES[i] is the path type of button i and must stay in step with TYPE_NAMES.
    */
   private static final int[] TYPES = {
      ImageLocation.FULL_PATH, ImageLocation.RELATIVE_PATH,
      ImageLocation.RESOURCE, ImageLocation.IMAGE_URL};

   private JRadioButton[] typeRBs = new JRadioButton[TYPE_NAMES.length];
   private JTextField pathTF = new JTextField(24);
   private JButton browseB = new JButton(Catalog.getString("Browse") + "...");
   private JCheckBox embedCB = new JCheckBox(Catalog.getString("Embedded"));
   private JLabel statusLB = new JLabel(" ");
}
