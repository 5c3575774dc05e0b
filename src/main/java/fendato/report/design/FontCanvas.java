/*
 * A panel pairs a bordered label, which draws the current font in that font, with a small button
 * that opens a chooser built on each click. A confirmed choice goes through setDisplayFont, which
 * keeps the stored font and the label text and look in step. The stored font may be null, shown as
 * "(none)" in the default font. Style is a bit mask that mixes the AWT bold and italic bits with
 * the StyleFont underline and strikethrough bits, and both the label text and the chooser read all
 * four.
 */
package fendato.report.design;

import fendato.report.StyleFont;
import fendato.report.internal.Util;
import fendato.util.Catalog;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * FontCanvas shows a font, its name, style and size written in the font
 * itself, and lets the user choose another one with the button beside it.
 * A canvas with no font (null) shows "(none)".
 */
public class FontCanvas extends JPanel {
   /**
    * Create a font canvas showing the default font.
    */
   public FontCanvas() {
      setLayout(new BorderLayout(2, 0));
      fontLB.setBorder(BorderFactory.createLoweredBevelBorder());
      fontLB.setPreferredSize(new Dimension(140, 22));
      add(fontLB, BorderLayout.CENTER);
      add(fontB, BorderLayout.EAST);
      fontB.setMargin(new Insets(0, 2, 0, 2));
      fontB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            chooseFont();
         }
      });

      // Starting from the default font means getDisplayFont is non-null until a caller passes
      // null.
      setDisplayFont(Util.DEFAULT_FONT);
   }

   /**
    * Get the font shown.
    * @return the font, null if none is chosen.
    */
   public Font getDisplayFont() {
      return font;
   }

   /**
    * Show a font.
    * @param font the font, null for none.
    */
   public void setDisplayFont(Font font) {
      this.font = font;

      if(font == null) {
         fontLB.setFont(Util.DEFAULT_FONT);
         fontLB.setText(Catalog.getString("(none)"));
      }
      else {
         // Only the label's copy is capped at 14 points, so a large font still fits the
         // 22-pixel-high label; a 36-point font is drawn at 14 while the text still reads 36.
         fontLB.setFont(font.deriveFont(Math.min(font.getSize2D(), 14f)));
         fontLB.setText(getText(font));
      }
   }

   /**
    * Enable or disable the choice of a font.
    */
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      fontLB.setEnabled(enabled);
      fontB.setEnabled(enabled);
   }

   /**
    * Get the text describing a font, e.g. "Serif Bold 10".
    */
   private static String getText(Font font) {
      // Words follow a fixed order (bold, italic, underline, strikethrough, then the whole-number
      // size), so a bold italic 12-point Serif reads "Serif Bold Italic 12".
      int style = font.getStyle();
      StringBuffer buf = new StringBuffer(font.getName());

      if((style & Font.BOLD) != 0) {
         buf.append(" ").append(Catalog.getString("Bold"));
      }

      if((style & Font.ITALIC) != 0) {
         buf.append(" ").append(Catalog.getString("Italic"));
      }

      if((style & StyleFont.UNDERLINE) != 0) {
         buf.append(" ").append(Catalog.getString("Underline"));
      }

      if((style & StyleFont.STRIKETHROUGH) != 0) {
         buf.append(" ").append(Catalog.getString("Strikethrough"));
      }

      return buf.append(" ").append(font.getSize()).toString();
   }

   /**
    * Let the user choose the name, style and size of the font.
    */
   private void chooseFont() {
      // With no font chosen, the chooser fields are filled from the default font.
      Font init = (font == null) ? Util.DEFAULT_FONT : font;
      String[] names = GraphicsEnvironment.getLocalGraphicsEnvironment().
         getAvailableFontFamilyNames();
      JComboBox nameCB = new JComboBox(names);
      JComboBox sizeCB = new JComboBox(SIZES);
      JCheckBox boldCB = new JCheckBox(Catalog.getString("Bold"));
      JCheckBox italicCB = new JCheckBox(Catalog.getString("Italic"));
      JCheckBox underlineCB = new JCheckBox(Catalog.getString("Underline"));
      JCheckBox strikeCB = new JCheckBox(Catalog.getString("Strikethrough"));
      int style = init.getStyle();

      // Both combos are editable, so a family name outside the installed list or a size outside
      // SIZES can be typed.
      nameCB.setEditable(true);
      nameCB.setSelectedItem(init.getName());
      sizeCB.setEditable(true);
      // The size is selected as a string because the SIZES entries are strings.
      sizeCB.setSelectedItem(Integer.toString(init.getSize()));
      boldCB.setSelected((style & Font.BOLD) != 0);
      italicCB.setSelected((style & Font.ITALIC) != 0);
      underlineCB.setSelected((style & StyleFont.UNDERLINE) != 0);
      strikeCB.setSelected((style & StyleFont.STRIKETHROUGH) != 0);

      Grid2Layout layout = new Grid2Layout(new Insets(2, 2, 2, 2));
      JPanel pane = new JPanel();

      pane.setLayout(layout);
      pane.add(new JLabel(Catalog.getString("Font") + ":"),
               layout.at(0, 0, 1, 1, 4));
      pane.add(nameCB, layout.at(0, 1, 1, 2, 64));
      pane.add(new JLabel(Catalog.getString("Size") + ":"),
               layout.at(1, 0, 1, 1, 4));
      pane.add(sizeCB, layout.at(1, 1, 1, 1, 64));
      pane.add(boldCB, layout.at(2, 1, 1, 1, 1));
      pane.add(italicCB, layout.at(2, 2, 1, 1, 1));
      pane.add(underlineCB, layout.at(3, 1, 1, 1, 1));
      pane.add(strikeCB, layout.at(3, 2, 1, 1, 1));

      // The same pane is shown again after a bad size, keeping what the user entered; Cancel or
      // closing the dialog ends the loop and leaves the font unchanged.
      while(JOptionPane.showConfirmDialog(this, pane,
               Catalog.getString("Font"), JOptionPane.OK_CANCEL_OPTION,
               JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
      {
         int size;

         try {
            // Typed text is trimmed first; text that is not a number becomes -1, so "abc" takes
            // the same path as 0 or a negative size: a message, then the dialog again.
            size = Integer.parseInt(sizeCB.getSelectedItem().toString().trim());
         }
         catch(NumberFormatException ex) {
            size = -1;
         }

         if(size <= 0) {
            JOptionPane.showMessageDialog(this,
               Catalog.getString("The font size must be a positive number!"));
            continue;
         }

         // The mask is rebuilt from the four boxes, so a style bit with no box is dropped.
         int nstyle = (boldCB.isSelected() ? Font.BOLD : 0) |
            (italicCB.isSelected() ? Font.ITALIC : 0) |
            (underlineCB.isSelected() ? StyleFont.UNDERLINE : 0) |
            (strikeCB.isSelected() ? StyleFont.STRIKETHROUGH : 0);

         // The name is taken as shown in the combo, typed or picked, and break ends the loop once
         // the font is set.
         setDisplayFont(new StyleFont(nameCB.getSelectedItem().toString(),
                                      nstyle, size));
         break;
      }
   }

   private static final String[] SIZES = {
      "6", "8", "9", "10", "11", "12", "14", "16", "18", "20", "24", "28",
      "36", "48", "72"};

   /**
    * Null means no font is chosen; setDisplayFont is the only place it changes.
    */
   private Font font;
   private JLabel fontLB = new JLabel();
   private JButton fontB = new JButton("...");
}
