/*
 * Edits the options of a crosstab binding: sort orders, percentage direction, grand total label,
 * layout flags, and a foreground, background and font for each row and column header. populate()
 * loads the binding's CrosstabOption, or a new one, into the option controls and into six working
 * style maps keyed by the listed header fields. update() builds a fresh CrosstabOption from those
 * controls and maps and hands it to the binding attribute. One shared style panel edits whichever
 * header is selected; styler or stylec records which entry it shows, and each selection change
 * saves the panel into the maps for the old entry before loading the new one. The grand total
 * entries in the lists are placeholder fields whose styles are stored in the option under the
 * single GRAND key.
 */
package fendato.report.design.binding;

import fendato.report.design.FontCanvas;
import fendato.report.filter.CrosstabGrid;
import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.BindingOption;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.binding.CrosstabOption;
import fendato.report.internal.binding.Field;
import fendato.util.Catalog;
import fendato.widget.ColorComboBox;
import fendato.widget.Grid2Layout;
import fendato.widget.VFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * CrosstabOptionPane is a pane that contains the options for the
 * crosstab attribute.
 */
class CrosstabOptionPane extends BindingAttrPane {
   /**
    * Placeholder appended to the row list when row totals are shown; it is recognised by identity
    * (==), not by its label, so its style can be redirected to GRAND.
    */
   static Field rowGrand = new BaseField(Catalog.getString("Grand Total"));
   /**
    * A separate instance from rowGrand with the same label, so the column list has its own grand
    * total entry that the == checks can tell apart.
    */
   static Field colGrand = new BaseField(Catalog.getString("Grand Total"));
   /**
    * Key under which the CrosstabOption stores grand total styles for both rows and columns;
    * rowGrand and colGrand are swapped for it on every read and write.
    */
   static Field GRAND = new BaseField("");
   /**
    * An index into this array is the sort order value itself: 0 none, 1 ascending, 2 descending,
    * as returned by getColOrder and getRowOrder.
    */
   static final String[] sort_strs = new String[] {
      Catalog.getString("(none)"), Catalog.getString("Ascending"),
      Catalog.getString("Descending") };
   /**
    * Parallel to percentageDirStrs: combo index i stands for direction percentageDirs[i], so index
    * 0 gives 1 (by columns) and index 1 gives 2 (by rows).
    */
   static final int[] percentageDirs = new int[] {1, 2};
   static final String[] percentageDirStrs = new String[] {"By columns", "By rows"};
   /**
    * Constructor.
    */
   protected CrosstabOptionPane() {
      Grid2Layout layout = new Grid2Layout(new Insets(2, 2, 2, 2));
      setLayout(layout);

      // Field initializers have already built opPnl, sPnl, the lists and the listeners before this
      // body runs, which StylePane relies on when it places them. The option panel gets no
      // vertical weight, so extra height goes to the style area.
      add(opPnl, layout.at(0, 0, 1, 1).setWeightY(0.0).setWeightX(1.0));
      add(new StylePane(this), layout.at(1, 0, 1, 1).setWeightY(2.0).setWeightX(1.0));
   }

   /**
    * Get the display name of this component.
    */
   public String getDisplayName() {
      return Catalog.getString("Options");
   }

   /**
    * Populate with binding attribute.
    */
   public void populate() {
      // Listeners come off while the models are rebuilt, so selection events from emptying the
      // lists cannot run updateCurrentStyle and copy the style panel into the reloaded maps; they
      // are added back at the end, leaving one registration each.
      rowsLT.removeListSelectionListener(rowStyleListener);
      colsLT.removeListSelectionListener(colStyleListener);

      // if binding option has been set, use it. otherwise create new
      BindingOption bindingOption = getBindingAttr().getBindingOption();

      // Also true when no option has been set, since instanceof is false for null; the pane then
      // starts from a default CrosstabOption.
      if(!(bindingOption instanceof CrosstabOption)) {
         bindingOption = new CrosstabOption();
      }

      info = (CrosstabOption) bindingOption;
      // The lists must be filled before populateRowColumnStyles, which walks them to build the
      // maps.
      clearAll();
      populateOptions();
      initRowColumnList();
      populateRowColumnStyles();
      rowsLT.addListSelectionListener(rowStyleListener);
      colsLT.addListSelectionListener(colStyleListener);
   }

   private void clearAll() {
      rowsMD.removeAllElements();
      colsMD.removeAllElements();
      clearAllStyles();
   }

   /**
    * Resets the style indexes too, so no stale index can point past the end of a rebuilt list;
    * with both at -1 the next populateCurrentStyle disables the style panel.
    */
   private void clearAllStyles() {
      rowForeground.clear();
      colForeground.clear();
      rowBackground.clear();
      colBackground.clear();
      rowFont.clear();
      colFont.clear();

      stylec = -1;
      styler = -1;
   }

   private void initRowColumnList() {
      // The summary attribute is cast without a check, so it must be a CrosstabAttr here.
      CrosstabAttr summaryAttr =
         (CrosstabAttr) getBindingAttr().getSummaryAttr();

      for(int i = 0; i < summaryAttr.getRowHeaderCount(); i++) {
         rowsMD.addElement(summaryAttr.getRowHeader(i));
      }

      // The total entry is listed when either the grand total or the subtotals are kept; for
      // example, grand total suppressed but subtotals shown still adds rowGrand.
      if(!summaryAttr.isSuppressRowGrandTotal() ||
         !summaryAttr.isSuppressRowSubtotal()) {
         rowsMD.addElement(rowGrand);
      }

      for(int i = 0; i < summaryAttr.getColHeaderCount(); i++) {
         colsMD.addElement(summaryAttr.getColHeader(i));
      }

      if(!summaryAttr.isSuppressColumnGrandTotal() ||
         !summaryAttr.isSuppressColumnSubtotal()) {
         colsMD.addElement(colGrand);
      }
   }

   /**
    * Copies each listed field's stored style into the working maps; for a grand total entry the
    * lookup uses GRAND while the map key stays rowGrand or colGrand, matching how update writes
    * them back.
    */
   private void populateRowColumnStyles() {
      for(int i = 0; i < rowsMD.size(); i++) {
         Field field = (Field) rowsMD.elementAt(i);
         Field styleField = field;

         if(field == rowGrand) {
            styleField = GRAND;
         }

         rowForeground.put(field, info.getRowForeground(styleField));
         rowBackground.put(field, info.getRowBackground(styleField));
         rowFont.put(field, info.getRowFont(styleField));
      }

      for(int i = 0; i < colsMD.size(); i++) {
         Field field = (Field) colsMD.elementAt(i);
         Field styleField = field;

         if(field == colGrand) {
            styleField = GRAND;
         }

         colForeground.put(field, info.getColForeground(styleField));
         colBackground.put(field, info.getColBackground(styleField));
         colFont.put(field, info.getColFont(styleField));
      }

      // Both style indexes are -1 after clearAll, so this disables and blanks the style panel.
      populateCurrentStyle();
   }

   private void populateOptions() {
      opPnl.setColOrder(info.getColOrder());
      opPnl.setRowOrder(info.getRowOrder());
      opPnl.setKeepColHeader(info.isKeepColHeader());
      opPnl.setSummarySideBySide(info.isSummarySideBySide());
      opPnl.setRepeatRowLabels(info.isRepeatRowLabels());
      opPnl.setFillBlankWithZero(info.isFillBlankWithZero());
      opPnl.setRowTotalOnTop(info.isRowTotalOnTop());
      opPnl.setColumnTotalOnFirst(info.isColumnTotalOnFirst());
      opPnl.setPercentageDirection(info.getPercentageDirection());
      opPnl.setTotalLabel(info.getTotalLabel());
      opPnl.setEnabled();
   }

   /**
    * Commit all changes.
    */
   @Override
   public boolean update() {
      // Saves the style panel into the maps first; otherwise edits to the currently selected
      // header would be lost.
      updateCurrentStyle();

      // The grid comes from info, which showGrid may have replaced; a new option object is built
      // rather than changing info.
      CrosstabGrid crosstabGrid = info.getCrosstabGrid();
      CrosstabOption option = new CrosstabOption();
      option.setCrosstabGrid(crosstabGrid);
      option.setColOrder(opPnl.getColOrder());
      option.setRowOrder(opPnl.getRowOrder());
      option.setPercentageDirection(opPnl.getPercentageDirection());
      option.setKeepColHeader(opPnl.isKeepColHeader());
      option.setSummarySideBySide(opPnl.isSummarySideBySide());
      option.setRepeatRowLabels(opPnl.isRepeatRowLabels());
      option.setFillBlankWithZero(opPnl.isFillBlankWithZero());
      option.setRowTotalOnTop(opPnl.isRowTotalOnTop());
      option.setColumnTotalOnFirst(opPnl.isColumnTotalOnFirst());
      option.setTotalLabel(opPnl.getTotalLabel());

      // A field with no map entry, such as every field after Remove All Styles, gets null from
      // get, and that null is what is set for it.
      for(int i = 0; i < rowsMD.size(); i++) {
         Field field = (Field) rowsMD.elementAt(i);
         Field styleField = field;

         if(field == rowGrand) {
            styleField = GRAND;
         }

         option.setRowForeground(styleField, (Color) rowForeground.get(field));
         option.setRowBackground(styleField, (Color) rowBackground.get(field));
         option.setRowFont(styleField, (Font) rowFont.get(field));
      }

      for(int i = 0; i < colsMD.size(); i++) {
         Field field = (Field) colsMD.elementAt(i);
         Field styleField = field;

         if(field == colGrand) {
            styleField = GRAND;
         }

         option.setColForeground(styleField, (Color) colForeground.get(field));
         option.setColBackground(styleField, (Color) colBackground.get(field));
         option.setColFont(styleField, (Font) colFont.get(field));
      }

      return getBindingAttr().setBindingOption(option);
   }

   /**
    * Row selection takes precedence; the listeners keep at most one of styler and stylec
    * non-negative. With neither set the panel is disabled, which also blanks its controls.
    */
   private void populateCurrentStyle() {
      if(styler >= 0) {
         Field field = (Field) rowsMD.elementAt(styler);

         sPnl.setForegroundColor((Color) rowForeground.get(field));
         sPnl.setBackgroundColor((Color) rowBackground.get(field));
         sPnl.setDisplayFont((Font) rowFont.get(field));
         sPnl.setEnabled(true);
      }
      else if(stylec >= 0) {
         Field field = (Field) colsMD.elementAt(stylec);

         sPnl.setForegroundColor((Color) colForeground.get(field));
         sPnl.setBackgroundColor((Color) colBackground.get(field));
         sPnl.setDisplayFont((Font) colFont.get(field));
         sPnl.setEnabled(true);
      }
      else {
         sPnl.setEnabled(false);
      }
   }

   /**
    * Inverse of populateCurrentStyle: writes the panel's values back for the entry it was showing.
    * It must run before styler or stylec change, or the values would land on the newly selected
    * entry.
    */
   private void updateCurrentStyle() {
      if(styler >= 0) {
         Field field = (Field) rowsMD.elementAt(styler);

         rowForeground.put(field, sPnl.getForegroundColor());
         rowBackground.put(field, sPnl.getBackgroundColor());
         rowFont.put(field, sPnl.getDisplayFont());
      }
      else if(stylec >= 0) {
         Field field = (Field) colsMD.elementAt(stylec);

         colForeground.put(field, sPnl.getForegroundColor());
         colBackground.put(field, sPnl.getBackgroundColor());
         colFont.put(field, sPnl.getDisplayFont());
      }
   }

   /**
    * Verify arguments.
    */
   @Override
   public boolean verify() {
      // Nothing needs to be verified here
      return true;
   }

   /**
    * Refreshes which option controls are enabled from the current summary attribute.
    */
   private void setEnabled() {
      opPnl.setEnabled();
   }

   /**
    * A null result from the dialog leaves the current grid in place; a new grid is kept in info
    * and reaches the binding only when update copies it into the new option.
    */
   private void showGrid() {
      CrosstabGrid grid =
            CrosstabGridDialog.show(this, info.getCrosstabGrid());
      if(grid != null) {
         info.setCrosstabGrid(grid);
      }
   }

   ListSelectionListener rowStyleListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
         // Clearing this list from colStyleListener fires an event with no selection; returning
         // here keeps that event from resetting the style state or bouncing between the two
         // listeners.
         if(rowsLT.getSelectedIndex() < 0) {
            return;
         }

         // Save the old entry, drop the column index and selection, then adopt the row index and
         // load its style. Example: with column 0 selected the user picks row 2; column 0's style
         // is saved, stylec becomes -1, styler 2, and row 2's style appears.
         updateCurrentStyle();
         stylec = -1;
         colsLT.clearSelection();
         styler = rowsLT.getSelectedIndex();
         populateCurrentStyle();
      }
   };

   ListSelectionListener colStyleListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
         // Mirror of rowStyleListener for the column list, with the same early return for the
         // cleared state.
         if(colsLT.getSelectedIndex() < 0) {
            return;
         }

         updateCurrentStyle();
         styler = -1;
         rowsLT.clearSelection();
         stylec = colsLT.getSelectedIndex();
         populateCurrentStyle();
      }
   };

   ActionListener gridListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         showGrid();
      }
   };

   ActionListener removeStylesListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // This empties all six maps and deselects. The style panel is refreshed to match.
         clearAllStyles();
         // The indexes are already reset, so the selection events fired by these calls find no
         // selection and return early.
         rowsLT.clearSelection();
         colsLT.clearSelection();
         populateCurrentStyle();
      }
   };

   /**
    * OptionPane.
    */
   static class OptionPane extends JPanel {
      /**
       * Controls of the Data Options box; each getter reads one control and each setter writes
       * one, and the outer pane moves values between them and CrosstabOption in populateOptions
       * and update.
       */
      private JComboBox sortColCB;
      private JComboBox sortRowCB;
      private JComboBox percentageDirCB;
      private JCheckBox keepCB;
      private JCheckBox repeatRowLabelCB;
      private JCheckBox fillwithzeroCB;
      private JCheckBox rowTotalOnTopCB;
      private JCheckBox colTotalOnFirstCB;
      private JCheckBox sideBySideCB;
      private JTextField totalLabelTF;
      private final CrosstabOptionPane owner;

      OptionPane(CrosstabOptionPane owner) {
         this.owner = owner;

         // Both sort combos use sort_strs, so their selected index is the order value.
         sortColCB = new JComboBox(sort_strs);
         sortRowCB = new JComboBox(sort_strs);
         percentageDirCB = new JComboBox(percentageDirStrs);
         keepCB = new JCheckBox(Catalog.
                 getString("Keep Original Column Headers"));
         repeatRowLabelCB = new JCheckBox(Catalog.getString("Repeat Row Labels"));
         fillwithzeroCB = new JCheckBox(Catalog.getString("Fill Blank Cell With Zero"));
         rowTotalOnTopCB = new JCheckBox(Catalog.getString("Row Total On Top"));
         colTotalOnFirstCB = new JCheckBox(Catalog.getString("Column Total On Left"));
         sideBySideCB = new JCheckBox(
            Catalog.getString("Summary Cells Side By Side"));
         totalLabelTF = new JTextField(15);

         setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(),
            Catalog.getString("Data Options")));

         sortRowCB.setName("sortRowCB");
         sortColCB.setName("sortColCB");
         percentageDirCB.setName("percentageDirCB");

         Grid2Layout layout = new Grid2Layout(new Insets(0, 0, 0, 0));
         int FIELD_DIM = 9;
         int LABEL_DIM = 12;

         setLayout(layout);

         add(new JLabel(Catalog.getString("Row Order") + ": "),
             layout.at(0, 0, 1, 1, LABEL_DIM));
         add(sortRowCB, layout.at(0, 1, 1, 1, FIELD_DIM));
         add(new JLabel(Catalog.getString("Column Order") + ": "),
             layout.at(1, 0, 1, 1, LABEL_DIM));
         add(sortColCB, layout.at(1, 1, 1, 1, FIELD_DIM));
         add(new JLabel(Catalog.getString("Percentage Direction") + ": "),
             layout.at(2, 0, 1, 1, LABEL_DIM));
         add(percentageDirCB, layout.at(2, 1, 1, 1, FIELD_DIM));
         add(new JLabel(Catalog.getString("Grand Total Label") + ": "),
             layout.at(3, 0, 1, 1, LABEL_DIM));
         add(totalLabelTF, layout.at(3, 1, 1, 1, FIELD_DIM));
         add(keepCB, layout.at(0, 2, 1, 1, FIELD_DIM));
         add(repeatRowLabelCB, layout.at(1, 2, 1, 1, FIELD_DIM));
         add(fillwithzeroCB, layout.at(2, 2, 1, 1, FIELD_DIM));
         add(rowTotalOnTopCB, layout.at(3, 2, 1, 1, FIELD_DIM));
         add(colTotalOnFirstCB, layout.at(4, 2, 1, 1, FIELD_DIM));
         add(sideBySideCB, layout.at(5, 2, 1, 1, FIELD_DIM));
      }

      /**
       * Returns -1 if nothing is selected, otherwise 0 to 2 in sort_strs order.
       */
      int getColOrder() {
         return sortColCB.getSelectedIndex();
      }

      int getRowOrder() {
         return sortRowCB.getSelectedIndex();
      }

      /**
       * Needs a selection; a JComboBox built from a non-empty array selects its first item, so an
       * index is present unless cleared.
       */
      int getPercentageDirection() {
         return percentageDirs[percentageDirCB.getSelectedIndex()];
      }

      boolean isKeepColHeader() {
         return keepCB.isSelected();
      }

      boolean isRepeatRowLabels() {
         return repeatRowLabelCB.isSelected();
      }

      boolean isFillBlankWithZero() {
         return fillwithzeroCB.isSelected();
      }

      boolean isRowTotalOnTop() {
         return rowTotalOnTopCB.isSelected();
      }

      boolean isColumnTotalOnFirst() {
         return colTotalOnFirstCB.isSelected();
      }

      boolean isSummarySideBySide() {
         return sideBySideCB.isSelected();
      }

      /**
       * An empty field means no custom label and is returned as null; setTotalLabel turns null
       * back into an empty field, so the two round-trip.
       */
      String getTotalLabel() {
         String text = totalLabelTF.getText();
         return text.length() == 0 ? null : text;
      }

      /**
       * JComboBox accepts -1 to 2 here and throws IllegalArgumentException for other values, so
       * stored orders must stay within sort_strs.
       */
      void setColOrder(int order) {
         sortColCB.setSelectedIndex(order);
      }

      void setRowOrder(int order) {
         sortRowCB.setSelectedIndex(order);
      }

      /**
       * Searches for the value instead of using it as an index; a value not in percentageDirs
       * leaves the current choice as it was, for example 3 changes nothing.
       */
      void setPercentageDirection(int direction) {
         for(int i = 0; i < percentageDirs.length; i++) {
            if(percentageDirs[i] == direction) {
               percentageDirCB.setSelectedIndex(i);
               break;
            }
         }
      }

      void setKeepColHeader(boolean selected) {
         keepCB.setSelected(selected);
      }

      void setRepeatRowLabels(boolean selected) {
         repeatRowLabelCB.setSelected(selected);
      }

      void setFillBlankWithZero(boolean selected) {
         fillwithzeroCB.setSelected(selected);
      }

      void setRowTotalOnTop(boolean selected) {
         rowTotalOnTopCB.setSelected(selected);
      }

      void setColumnTotalOnFirst(boolean selected) {
         colTotalOnFirstCB.setSelected(selected);
      }

      void setSummarySideBySide(boolean selected) {
         sideBySideCB.setSelected(selected);
      }

      void setTotalLabel(String text) {
         totalLabelTF.setText(text == null ? "" : text);
      }

      /**
       * A separate overload from the inherited setEnabled(boolean); it adjusts two controls from
       * the summary attribute and does nothing when that attribute is null.
       */
      void setEnabled() {
         CrosstabAttr summaryAttr = (CrosstabAttr)
            owner.getBindingAttr().getSummaryAttr();

         if(summaryAttr != null) {
            // The label field is usable if any of the four kinds of total is shown.
            totalLabelTF.setEnabled(!summaryAttr.isSuppressRowGrandTotal() ||
               !summaryAttr.isSuppressColumnGrandTotal() ||
               !summaryAttr.isSuppressRowSubtotal() ||
               !summaryAttr.isSuppressColumnSubtotal());

            // With no row headers the keep-column-headers box is forced off and locked;
            // populateOptions calls this after setKeepColHeader, so a stored true is overridden.
            if(summaryAttr.getRowHeaderCount() == 0) {
               keepCB.setSelected(false);
               keepCB.setEnabled(false);
            }
            else {
               keepCB.setEnabled(true);
            }
         }
      }
   }

   /**
    * RowListPane.
    */
   static class RowListPane extends JPanel {
      private final CrosstabOptionPane owner;

      RowListPane(CrosstabOptionPane owner) {
         this.owner = owner;
         // Wraps the owner's row list; the listener added here is the same one populate later
         // removes and re-adds.
         JComponent scroll = new JScrollPane(owner.rowsLT);
         owner.rowsLT.setName("Rows");
         scroll.setPreferredSize(new Dimension(200, 80));

         setLayout(new BorderLayout(1, 1));
         add(new JLabel(Catalog.getString("Rows") + ":"), BorderLayout.NORTH);
         add(scroll, BorderLayout.CENTER);
         owner.rowsLT.addListSelectionListener(owner.rowStyleListener);
      }
   }

   /**
    * ColListPane.
    */
   static class ColListPane extends JPanel {
      private final CrosstabOptionPane owner;

      ColListPane(CrosstabOptionPane owner) {
         this.owner = owner;
         // Same as RowListPane, for the column list and colStyleListener.
         JComponent scroll = new JScrollPane(owner.colsLT);
         owner.colsLT.setName("Columns");
         scroll.setPreferredSize(new Dimension(200, 80));

         setLayout(new BorderLayout(1, 1));
         add(new JLabel(Catalog.getString("Columns") + ":"), BorderLayout.NORTH);
         add(scroll, BorderLayout.CENTER);
         owner.colsLT.addListSelectionListener(owner.colStyleListener);
      }
   }

   /**
    * SOptionPane.
    */
   static class SOptionPane extends JPanel {
      /**
       * Style panel shared by every row and column header; the outer pane loads it in
       * populateCurrentStyle and reads it back in updateCurrentStyle.
       */
      private ColorComboBox fgCB;
      private ColorComboBox bgCB;
      private FontCanvas fontCB;
      private final CrosstabOptionPane owner;

      SOptionPane(CrosstabOptionPane owner) {
         this.owner = owner;
         fgCB = new ColorComboBox();
         bgCB = new ColorComboBox();
         fontCB = new FontCanvas();

         fgCB.setName("ForegroundB");
         fontCB.setName("FontB");
         bgCB.setName("BackgroundB");

         Grid2Layout layout = new Grid2Layout(new Insets(2, 2, 0, 0));
         int FIELD_DIM = 9;
         int LABEL_DIM = 12;
         setLayout(layout);

         add(new JLabel(Catalog.getString("Foreground") + ":"),
             layout.at(0, 0, 1, 1, LABEL_DIM));
         add(fgCB, layout.at(0, 1, 1, 1, FIELD_DIM));

         add(new JLabel(Catalog.getString("Background") + ":"),
             layout.at(1, 0, 1, 1, LABEL_DIM));
         add(bgCB, layout.at(1, 1, 1, 1, FIELD_DIM));

         add(new JLabel(Catalog.getString("Font") + ":"),
             layout.at(2, 0, 1, 1, LABEL_DIM));
         add(fontCB, layout.at(2, 1, 1, 1, FIELD_DIM));
      }

      Color getForegroundColor() {
         return fgCB.getSelectedColor();
      }

      void setForegroundColor(Color color) {
         fgCB.setSelectedColor(color);
      }

      Color getBackgroundColor() {
         return bgCB.getSelectedColor();
      }

      void setBackgroundColor(Color color) {
         bgCB.setSelectedColor(color);
      }

      Font getDisplayFont() {
         return fontCB.getDisplayFont();
      }

      void setDisplayFont(Font font) {
         fontCB.setDisplayFont(font);
      }

      @Override
      public void setEnabled(boolean flag) {
         super.setEnabled(flag);

         // Disabling also blanks the three controls with null, so a disabled panel shows no stale
         // style; enabling leaves values as last set, which is why populateCurrentStyle sets
         // values before enabling.
         if(!flag) {
            fgCB.setSelectedColor(null);
            bgCB.setSelectedColor(null);
            fontCB.setDisplayFont(null);
         }

         fgCB.setEnabled(flag);
         bgCB.setEnabled(flag);
         fontCB.setEnabled(flag);
      }
   }

   /**
    * CommandPane is a command panel consists of buttons.
    */
   static class CommandPane extends JPanel {
      private JButton gridB;
      private JButton removeStylesB;
      private final CrosstabOptionPane owner;

      CommandPane(CrosstabOptionPane owner) {
         this.owner = owner;
         gridB = new JButton(Catalog.getString("Format Grid") + "...");
         removeStylesB = new JButton(Catalog.getString("Remove All Styles"));

         gridB.setName("FormatGrid");
         removeStylesB.setName("RemoveStyles");

         setLayout(new VFlowLayout(34, 15, 5));
         add(gridB);
         add(removeStylesB);

         // The buttons only forward to the owner's listeners, which hold the grid and style-reset
         // logic.
         gridB.addActionListener(owner.gridListener);
         removeStylesB.addActionListener(owner.removeStylesListener);
      }
   }

   /**
    * StylePane.
    */
   static class StylePane extends JPanel {
      private final CrosstabOptionPane owner;

      StylePane(CrosstabOptionPane owner) {
         this.owner = owner;
         setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(),
            Catalog.getString("Presentation Options")));

         Grid2Layout layout = new Grid2Layout(new Insets(0, 0, 0, 0));
         setLayout(layout);

         // Places the shared style panel, the column and row lists and the command buttons in four
         // cells of equal weight; the list panes register the style listeners as they are built.
         add(owner.sPnl, layout.at(0, 0, 1, 1).setWeightY(1.0).setWeightX(
            1.0));
         add(new ColListPane(owner),
             layout.at(0, 1, 1, 1).setWeightY(1.0).setWeightX(1.0));
         add(new RowListPane(owner),
             layout.at(1, 0, 1, 1).setWeightY(1.0).setWeightX(1.0));
         add(new CommandPane(owner),
             layout.at(1, 1, 1, 1).setWeightY(1.0).setWeightX(1.0));
      }
   }

   /**
    * Option being edited; populate sets it and showGrid may replace its grid, but update takes
    * only the grid from it.
    */
   private CrosstabOption info;
   /**
    * Index into rowsMD of the row header the style panel shows, or -1; stylec is the same for
    * colsMD, and at most one is set at a time.
    */
   private int styler = -1;
   private int stylec = -1;
   /**
    * Working copies of header styles keyed by the list's Field objects (rowGrand or colGrand for
    * totals, not GRAND); changes reach the binding only through update.
    */
   private HashMap rowForeground = new HashMap();
   private HashMap colForeground = new HashMap();
   private HashMap rowBackground = new HashMap();
   private HashMap colBackground = new HashMap();
   private HashMap rowFont = new HashMap();
   private HashMap colFont = new HashMap();

   /**
    * Models behind rowsLT and colsLT; the indexes in styler and stylec refer to them.
    */
   private DefaultListModel rowsMD = new DefaultListModel();
   private DefaultListModel colsMD = new DefaultListModel();

   private JList rowsLT = new JList(rowsMD);
   private JList colsLT = new JList(colsMD);

   /**
    * Built during field initialization with this as owner, before the constructor body places
    * them.
    */
   OptionPane opPnl = new OptionPane(this);
   SOptionPane sPnl = new SOptionPane(this);
}
