package fendato.report.internal;

import fendato.report.ChartElement;
import fendato.report.CubeElement;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.TableElement;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.info.CubeElementInfo;
import fendato.report.internal.info.ElementInfo;

/**
 * A cube element shows the data of an OLAP cube as a table (a crosstab)
 * or as a chart. It holds a table and a chart element; the display type
 * chooses the one printed, and the binding of the cube is the binding of
 * that element.
 */
public class CubeElementDef extends BaseElement
   implements CubeElement, BindableElement
{
   /**
    * Create a cube element that belongs to no report.
    */
   public CubeElementDef() {
   }

   /**
    * Create a cube element showing its data as a table.
    * @param report the report.
    */
   public CubeElementDef(ReportSheet report) {
      super(report, true);
      // Both elements exist from the start, so either display type finds an element, and the
      // setters link their infos into the cube's info.
      setTableElement(new TableElementDef(report));
      setChartElement(new ChartElementDef(report));
   }

   /**
    * Create the information object of a cube element.
    */
   protected ElementInfo createElementInfo() {
      return new CubeElementInfo();
   }

   /**
    * Get the display type, TABLE or CHART.
    */
   public int getDisplayType() {
      return info().getDisplayType();
   }

   /**
    * Set the display type, TABLE or CHART.
    */
   public void setDisplayType(int type) {
      info().setDisplayType(type);
   }

   /**
    * Get the table element.
    */
   public TableElement getTableElement() {
      return table;
   }

   /**
    * Set the table element.
    */
   public void setTableElement(TableElement table) {
      this.table = table;

      // Only a BaseElement is parented to the cube and has its info linked; any other table is
      // just stored.
      if(table instanceof BaseElement) {
         ((BaseElement) table).setParent(this);
         info().setTableInfo(((BaseElement) table).getElementInfo());
      }
   }

   /**
    * Get the chart element.
    */
   public ChartElement getChartElement() {
      return chart;
   }

   /**
    * Set the chart element.
    */
   public void setChartElement(ChartElement chart) {
      this.chart = chart;

      // Same rule as for the table.
      if(chart instanceof BaseElement) {
         ((BaseElement) chart).setParent(this);
         info().setChartInfo(((BaseElement) chart).getElementInfo());
      }
   }

   /**
    * Get the element of the display type.
    */
   public ReportElement getCurrentElement() {
      // Any display type other than CHART gives the table.
      return (getDisplayType() == CHART) ? (ReportElement) chart : table;
   }

   /**
    * Get the binding of the element of the display type.
    */
   public BindingAttr getBindingAttr() {
      ReportElement elem = getCurrentElement();

      // The binding follows the display type, so changing the type changes the binding returned;
      // null when the current element is not bindable.
      return (elem instanceof BindableElement) ?
         ((BindableElement) elem).getBindingAttr() : null;
   }

   /**
    * Set the binding of the element of the display type.
    */
   public void setBindingAttr(BindingAttr attr) {
      ReportElement elem = getCurrentElement();

      // Ignored when the current element is not bindable.
      if(elem instanceof BindableElement) {
         ((BindableElement) elem).setBindingAttr(attr);
      }
   }

   /**
    * Get the source of the binding of the element shown, null if none.
    */
   public SourceAttr getSourceAttr() {
      BindingAttr attr = getBindingAttr();
      return (attr == null) ? null : attr.getSourceAttr();
   }

   /**
    * Check if the element shown has no data source.
    */
   public boolean isSourceBlank() {
      SourceAttr attr = getSourceAttr();
      // No binding at all counts as blank.
      return attr == null || attr.isBlank();
   }

   /**
    * Set the report of the cube and of its elements.
    */
   public void setReport(ReportSheet report) {
      // The table and chart take the same report as the cube.
      super.setReport(report);

      if(table instanceof BaseElement) {
         ((BaseElement) table).setReport(report);
      }

      if(chart instanceof BaseElement) {
         ((BaseElement) chart).setReport(report);
      }
   }

   /**
    * Reset the cube and its elements before the report prints again.
    */
   public void resetPrint() {
      // The table and chart are reset with the cube.
      super.resetPrint();

      if(table instanceof BaseElement) {
         ((BaseElement) table).resetPrint();
      }

      if(chart instanceof BaseElement) {
         ((BaseElement) chart).resetPrint();
      }
   }

   /**
    * Get the element type.
    */
   public String getType() {
      return "Cube";
   }

   /**
    * Create a copy of the cube and of its table and chart elements.
    */
   public Object clone() {
      // Table and chart must be BaseElements here for the casts. Giving the copy clones through
      // the setters parents them to the copy and links their infos to its info, so the copies
      // share no children.
      CubeElementDef elem = (CubeElementDef) super.clone();

      if(table != null) {
         elem.setTableElement((TableElement) ((BaseElement) table).clone());
      }

      if(chart != null) {
         elem.setChartElement((ChartElement) ((BaseElement) chart).clone());
      }

      return elem;
   }

   private CubeElementInfo info() {
      // The cast relies on einfo being made by createElementInfo.
      return (CubeElementInfo) einfo;
   }

   private TableElement table;
   private ChartElement chart;
}
