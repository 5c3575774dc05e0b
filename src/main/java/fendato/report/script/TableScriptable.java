package fendato.report.script;

import fendato.report.ReportElement;
import fendato.report.TableElement;
import fendato.report.TableLens;
import fendato.report.internal.TableElementDef;

import java.awt.Insets;

/**
 * This class provides the scriptable wrapper to the table element. The
 * property table is the table of the element as an array of rows
 * (Table1.table[1]['Sales'], see TableArray), and assigning a table, an
 * array of rows or a query result to it sets the table of the element.
 * The column attributes of the element are set by column header
 * (Table1.colAlignment['Sales'] = StyleReport.RIGHT).
 */
public class TableScriptable extends ElementScriptable {
   /**
    * Create a table wrapper.
    */
   public TableScriptable() {
      super();

      addProperty("layout", "getLayout", "setLayout", int.class,
                  TableElement.class);
      addProperty("tableWidth", "getTableWidth", "setTableWidth",
                  double.class, TableElement.class);
      addProperty("fixedWidths", "getFixedWidths", "setFixedWidths",
                  int[].class, TableElement.class);
      addProperty("padding", "getPadding", "setPadding", Insets.class,
                  TableElement.class);
      addProperty("tableAdvance", "getTableAdvance", "setTableAdvance",
                  int.class, TableElement.class);
      addProperty("orphanControl", "isOrphanControl", "setOrphanControl",
                  boolean.class, TableElement.class);
      // The query is read and written through the element's generic "query" property rather than a
      // TableElement method, so it is registered against ReportElement.
      addProperty("query", "getProperty", "setProperty", String.class,
                  ReportElement.class, new Object[] {"query"});
   }

   /**
    * Set the table element to manipulate.
    * @param element table element.
    */
   public void setElement(ReportElement element) {
      super.setElement(element);

      // these hold this object and read its element when used
      addProperty("table", "setTable", TableLens.class, TableElement.class,
                  new ElementTableArray(this));
      addProperty("colAlignment",
                  new TableNameColumns(this, "ColAlignment", int.class));
      addProperty("colPresenter",
                  new TableNameColumns(this, "ColPresenter", String.class));
      addProperty("colLineWrap",
                  new TableNameColumns(this, "ColLineWrap", boolean.class));
      addProperty("colSuppressIfZero",
                  new TableNameColumns(this, "ColSuppressIfZero",
                                       boolean.class));
      addProperty("colSuppressIfDuplicate",
                  new TableNameColumns(this, "ColSuppressIfDuplicate",
                                       boolean.class));

      // Only TableElementDef elements get groupedTableInfo; scripts on other table elements see no
      // such property.
      if(element instanceof TableElementDef) {
         addProperty("groupedTableInfo", new GroupedTableInfo(this));
      }
   }

   public String getClassName() {
      return "TableElement";
   }

   /**
    * The table of the element as an array.
    */
   private static class ElementTableArray extends TableArray {
      ElementTableArray(TableScriptable script) {
         // No table is given here, because getElementTable fetches the element's table each time
         // it is asked.
         super(null, false);
         this.script = script;
      }

      public TableLens getElementTable() {
         // This is null until an element is set. The cast assumes the wrapped element is a
         // TableElement.
         return (script.getElement() == null) ? null :
            ((TableElement) script.getElement()).getTable();
      }

      /**
       * The wrapper is held rather than its element, so a later setElement on the wrapper is
       * picked up.
       */
      private TableScriptable script;
   }
}
