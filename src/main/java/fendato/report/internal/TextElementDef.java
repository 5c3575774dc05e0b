package fendato.report.internal;

import fendato.report.Common;
import fendato.report.Hyperlink;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.Size;
import fendato.report.StyleConstants;
import fendato.report.TextElement;
import fendato.report.TableLens;
import fendato.report.TextLens;
import fendato.report.filter.Formula;
import fendato.report.filter.Highlight;
import fendato.report.filter.HighlightGroup;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.info.ElementInfo;
import fendato.report.internal.info.TextElementInfo;
import fendato.report.lens.DefaultTextLens;
import fendato.uql.VariableTable;
import fendato.uql.XNode;
import fendato.uql.path.XNodePath;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.awt.Font;
import java.text.ParseException;

/**
 * A text element prints a text in the flow of the report. The text comes
 * from a TextLens, so it may be supplied when the report is printed. A
 * text element is inline: it continues the line of the element before it
 * and wraps at the right side of the print area.
 */
public class TextElementDef extends BaseElement
   implements TextElement, TabSupport, TextBased, BindableElement
{
   /**
    * Create a text element that belongs to no report.
    */
   public TextElementDef() {
   }

   /**
    * Create a text element.
    * @param report the report.
    * @param text the text.
    */
   public TextElementDef(ReportSheet report, String text) {
      this(report, new DefaultTextLens(text));
   }

   /**
    * Create a text element with a text lens.
    * @param report the report.
    * @param text the lens supplying the text.
    */
   public TextElementDef(ReportSheet report, TextLens text) {
      super(report, false);
      setTextLens(text);
   }

   /**
    * Create the information object of a text element.
    */
   protected ElementInfo createElementInfo() {
      return new TextElementInfo();
   }

   /**
    * Get the text.
    */
   public String getText() {
      // Without a lens, the text kept in the info is returned.
      return (lens != null) ? lens.getText() : info().getText();
   }

   /**
    * Set the text.
    */
   public void setText(String text) {
      setTextLens(new DefaultTextLens(text));
   }

   /**
    * Get the text lens.
    */
   public TextLens getTextLens() {
      return lens;
   }

   /**
    * Set the text lens.
    */
   public void setTextLens(TextLens text) {
      this.lens = text;
      // The info holds the text as it was when the lens was set.
      info().setText((text == null) ? null : text.getText());
   }

   /**
    * Check if the lines are justified.
    */
   public boolean isJustify() {
      return info().isJustify();
   }

   /**
    * Set whether the lines are justified.
    */
   public void setJustify(boolean justify) {
      info().setJustify(justify);
   }

   /**
    * Get the space after the text in points.
    */
   public int getTextAdvance() {
      return info().getTextAdvance();
   }

   /**
    * Set the space after the text in points.
    */
   public void setTextAdvance(int dist) {
      info().setTextAdvance(dist);
   }

   /**
    * Check if a single line of the text is kept from being left alone at
    * the bottom or the top of a page.
    */
   public boolean isOrphanControl() {
      return info().isOrphanControl();
   }

   /**
    * Set the orphan control.
    */
   public void setOrphanControl(boolean orphan) {
      info().setOrphanControl(orphan);
   }

   /**
    * Get the data the text shows, e.g. the value of a bound column.
    */
   public Object getData() {
      return data;
   }

   /**
    * Set the data the text shows. Of a table, the result of its query, the
    * text shows the first value after its binding's filters and summary,
    * or the aggregate of the values at the node path that the source
    * properties aggregate and xnodepath name.
    */
   public void setData(Object obj) {
      // Only a table with a binding is reduced to one value and turned into text. Any other data
      // is kept as is and the text stays unchanged.
      if(obj instanceof TableLens && getBindingAttr() != null) {
         TableLens table =
            getBindingAttr().createFilter((TableLens) obj, getReport(), 3);
         SourceAttr source = getBindingAttr().getSourceAttr();
         String aggregate = source.getProperty("aggregate");
         String path = source.getProperty("xnodepath");
         // Index of the first data row, after the header rows.
         int row = table.getHeaderRowCount();

         // Both properties must be set to aggregate; with either missing, the first value is used.
         if(aggregate != null && path != null) {
            obj = aggregate(table, aggregate, path);
         }
         else {
            // Takes the first column of the first row below the headers. An empty table, or one
            // with no columns, gives null, shown as the empty text.
            obj = (table.moreRows(row) && table.getColCount() > 0) ?
               table.getObject(row, 0) : null;
         }

         setText((obj == null) ? "" : Tool.toString(obj));
      }

      // data keeps the value, not its text, so highlights test the value. It is transient and not
      // serialized.
      this.data = obj;
   }

   /**
    * Aggregate the values at a node path of a table. Each row is a node
    * named table holding a node for each column, as the aggregate pane
    * shows them, so a condition of the path chooses the rows.
    * @param aggregate sum, avg, min, max, count or distinct_count.
    * @return the aggregate, null if there is none.
    */
   private Object aggregate(TableLens table, String aggregate, String path) {
      String[] names = {"sum", "avg", "min", "max", "count", "distinct_count"};
      String[] formulas = {"Sum", "Average", "Min", "Max", "Count",
                           "DistinctCount"};

      // Maps the property name to a formula name, e.g. avg to Average. An unknown name is passed
      // on unchanged.
      for(int i = 0; i < names.length; i++) {
         aggregate = aggregate.equals(names[i]) ? formulas[i] : aggregate;
      }

      // A null formula skips the rows and makes the result null.
      Formula formula = Util.createFormula(table, aggregate);
      // Without a report the path is selected with no variables.
      VariableTable vars = (getReport() == null) ? null :
         getReport().getVariableTable();

      try {
         // A path that does not parse is logged and no values are added, so the result is that of
         // a formula with no values.
         XNodePath xpath = XNodePath.parse(path);

         for(int r = table.getHeaderRowCount(); formula != null &&
                table.moreRows(r); r++)
         {
            XNode node = new XNode("table");

            for(int c = 0; c < table.getColCount(); c++) {
               // Column nodes take their names from the values of row 0, so the path names columns
               // by the text of that row.
               XNode child = new XNode(Tool.toString(table.getObject(0, c)));

               child.setValue(table.getObject(r, c));
               node.addChild(child);
            }

            XNode values = xpath.select(node, vars);

            for(int i = 0; i < values.getChildCount(); i++) {
               formula.addValue(values.getChild(i).getValue());
            }
         }
      }
      catch(ParseException ex) {
         ReportLog.print(ex, 4);
      }

      return (formula == null) ? null : formula.getResult();
   }

   /**
    * Get the id used to localize the text.
    */
   public String getTextID() {
      return textID;
   }

   /**
    * Set the id used to localize the text.
    */
   public void setTextID(String id) {
      this.textID = id;
   }

   /**
    * Get the hyperlink.
    */
   public Hyperlink getHyperlink() {
      return link;
   }

   /**
    * Set the hyperlink.
    */
   public void setHyperlink(Hyperlink link) {
      this.link = link;
   }

   /**
    * Get the highlights.
    */
   public HighlightGroup getHighlightGroup() {
      return highlight;
   }

   /**
    * Set the highlights.
    */
   public void setHighlightGroup(HighlightGroup group) {
      this.highlight = group;
   }

   /**
    * Get the highlight the text is shown with: the first one of its
    * highlight group whose conditions the data shown (or the text) meets,
    * or without a group, the highlight set for its row in a section band.
    * @return the highlight, or null if none applies.
    */
   public Highlight getHighlight() {
      // A highlight group overrides the row highlight. The group tests the data when there is
      // some, else the text.
      return (highlight == null) ? rowHighlight :
         highlight.findHighlight((data != null) ? data : getText());
   }

   /**
    * Set the highlight of the row of a section band the text is bound to,
    * found by the highlights of the section; null if none applies.
    */
   public void setHighlight(Highlight h) {
      this.rowHighlight = h;
   }

   /**
    * Get the fill style of the tab stops.
    */
   public int getFillStyle() {
      return fill;
   }

   /**
    * Set the fill style of the tab stops.
    */
   public void setFillStyle(int fill) {
      this.fill = fill;
   }

   /**
    * Get the tab stops in inches.
    */
   public double[] getTabStops() {
      return stops;
   }

   /**
    * Set the tab stops in inches.
    */
   public void setTabStops(double[] stops) {
      this.stops = stops;
   }

   /**
    * Check if the text is right aligned at the next tab stop.
    */
   public boolean isRightTab() {
      return rightTab;
   }

   /**
    * Set whether the text is right aligned at the next tab stop.
    */
   public void setRightTab(boolean right) {
      this.rightTab = right;
   }

   /**
    * Check if no data source is bound to the text.
    */
   public boolean isSourceBlank() {
      SourceAttr attr = getSourceAttr();
      return attr == null || attr.isBlank();
   }

   /**
    * Get the source of the bound data, null if none.
    */
   public SourceAttr getSourceAttr() {
      return (binding == null) ? null : binding.getSourceAttr();
   }

   /**
    * Get the data binding, null if none.
    */
   public BindingAttr getBindingAttr() {
      return binding;
   }

   /**
    * Set the data binding.
    */
   public void setBindingAttr(BindingAttr attr) {
      this.binding = attr;
   }

   /**
    * Get the size of the text on one line, in points.
    */
   public Size getPreferredSize() {
      Font font = (getFont() == null) ? Util.DEFAULT_FONT : getFont();
      String text = getText();

      // Width of the whole text on one line, unwrapped; height is one line plus the spacing.
      return new Size(Common.stringWidth((text == null) ? "" : text, font),
                      Common.getHeight(font, null) + getSpacing());
   }

   /**
    * Get the element type.
    */
   public String getType() {
      return "Text";
   }

   /**
    * Create a copy of the element.
    */
   public Object clone() {
      TextElementDef elem = (TextElementDef) super.clone();

      if(link != null) {
         // The link and binding are copied, so editing them on the copy leaves this element as it
         // was.
         elem.link = (Hyperlink) link.clone();
      }

      if(binding != null) {
         elem.binding = (BindingAttr) binding.clone();
      }

      return elem;
   }

   public String toString() {
      return getID() + " [" + Catalog.getString(getType()) + "]";
   }

   private TextElementInfo info() {
      return (TextElementInfo) einfo;
   }

   private TextLens lens;
   private transient Object data;
   private String textID;
   private Hyperlink link;
   private HighlightGroup highlight;
   /**
    * Transient, so not serialized; it is set again through setHighlight.
    */
   private transient Highlight rowHighlight;
   private BindingAttr binding;
   private int fill = StyleConstants.NONE;
   private double[] stops;
   private boolean rightTab = false;
}
