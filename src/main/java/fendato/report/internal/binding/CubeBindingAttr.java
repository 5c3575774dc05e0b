/*
 * Keeps a cube binding's dimension and measure refs in one shared column selection, the filter
 * conditions on those dimensions in a condition list, and the crosstab row and column headers in a
 * CrosstabAttr summary attribute. Add, move and remove methods change that state, and getIndex
 * maps each ref to a column number, counting dimensions first and then measures. createFilter and
 * createEightyTwentyFilter use those numbers to wrap a TableLens. createDynamicQuery and
 * createDrillThroughQuery turn the same state into an XCubeSelection. The cube name is kept in the
 * source attribute behind a fixed prefix, and removing the last selected ref resets it to an empty
 * name.
 */
package fendato.report.internal.binding;

import fendato.report.ReportSheet;
import fendato.report.TableLens;
import fendato.report.filter.CrossTabFilter;
import fendato.report.filter.EightyTwentyFilter;
import fendato.uql.ColumnSelection;
import fendato.uql.Condition;
import fendato.uql.ConditionItem;
import fendato.uql.ConditionList;
import fendato.uql.JunctionOperator;
import fendato.uql.XCubeSelection;
import fendato.uql.XDynamicQuery;
import fendato.uql.erm.DataRef;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class holds the attribute values for an olap cube binding.
 */
public class CubeBindingAttr extends BindingAttr {
   /**
    * Create a cube binding attribute.
    */
   public CubeBindingAttr() {
      // Passes nulls, so neither a datasource nor a cube is set and only the type codes and the
      // crosstab summary attribute are set up.
      this(null, null);
   }

   /**
    * Create a cube binding attribute.
    */
   public CubeBindingAttr(String source, String cube) {
      super();

      super.setType(2);

      getSourceAttr().setType(5);

      if(source!=null) {
         setDatasource(source);
      }

      if(cube!=null) {
         setCube(cube);
      }
      // getCrosstabAttr casts the summary attribute to CrosstabAttr, so every crosstab method
      // depends on this being a CrosstabAttr.
      setSummaryAttr(new CrosstabAttr());
   }

   /**
    * Adopts the ref's cube when none is set. An empty name counts as unset, which is what
    * removeDimension and removeMeasure leave behind. The ref is inserted at the current dimension
    * count, so a selection [D1, D2, M1] becomes [D1, D2, D3, M1] and dimensions stay ahead of
    * measures. When the crosstab has both row and column headers, the dimension is also added as a
    * row header.
    */
   public void addDimension(DimensionRef ref) {
      if(getCube() == null || getCube().equals("")) {
         setCube(ref.getCube());
      }

      DimensionRef[] refs = getAllDimensions();
      int count = 0;
      if(refs!=null && refs.length!=0) {
         count = refs.length;
      }
      getColumnSelectionAttr().getColumnSelection().
         addAttribute(count, ref);
      if(!isCrosstabAttrEmpty()) {
         getCrosstabAttr().addRowHeader(ref);
      }
   }

   /**
    * A negative index is ignored. An index at or past the dimension count falls back to
    * addDimension(ref), so with 2 dimensions an index of 5 appends after D2.
    */
   public void addDimension(int index, DimensionRef ref) {
      if(index < 0) {
         return;
      }
      DimensionRef[] refs = getAllDimensions();
      if(refs==null || refs.length==0 || refs.length<=index) {
         addDimension(ref);
         return;
      }

      getColumnSelectionAttr().getColumnSelection().addAttribute(index, ref);
      if(!isCrosstabAttrEmpty()) {
         getCrosstabAttr().addRowHeader(ref);
      }
   }

   /**
    * Add a measure.
    */
   public void addMeasure(MeasureRef ref) {
      if(getCube() == null || getCube().equals("")) {
         setCube(ref.getCube());
      }

      getColumnSelectionAttr().getColumnSelection().addAttribute(ref);
   }

   /**
    * Does nothing when the ref has no filter or its text is empty. Otherwise it builds a "string"
    * condition holding the filter value at level 0. A junction operator goes before every item
    * except the first, so items sit at even positions: two conditions give a list of size 3 with
    * items at 0 and 2.
    */
   public void addCondition(DimensionRef ref) {
      Object filter = ref.getFilter();

      if(filter == null || filter.toString().equals("")) {
         return;
      }

      ConditionList conditionList = getConditionAttr().getConditionList();
      Condition conditionObj = new Condition("string");

      conditionObj.setOperation(1);
      conditionObj.addValue(filter);

      ConditionItem conditionItem = new ConditionItem();
      conditionItem.setLevel(0);
      conditionItem.setCondition(conditionObj);
      conditionItem.setAttribute(ref);

      if(conditionList.getSize() > 0) {
         conditionList.append(new JunctionOperator());
      }

      conditionList.append(conditionItem);
   }

   public void removeDimension(DimensionRef ref) {

      // Must run while the ref is still in the selection, because removeConditionsOnDimension
      // looks the dimension up by name and returns early when it is not found.
      removeConditionsOnDimension(ref);

      ColumnSelection cs =
         getColumnSelectionAttr().getColumnSelection();
      cs.removeAttribute(ref);

      if(!isCrosstabAttrEmpty()) {
         CrosstabAttr attr = getCrosstabAttr();
         String dname = ref.getName();
         // The header is found by name, checking row headers first and then column headers, so
         // only one header is removed.
         int pos = getRowHeaderIndex(dname);

         if(pos >= 0) {
            attr.removeRowHeader(pos);
         }
         else {
            pos = getColHeaderIndex(dname);

            if(pos >= 0) {
               attr.removeColHeader(pos);
            }
         }
      }

      int count = cs.getAttributeCount();

      if(count==0) {
         setCube("");
      }
   }

   /**
    * pos is the slot to insert before. When index equals pos or pos - 1, the dimension already
    * sits there, so nothing is done. Moving forward, [a, X, b, c, d] with index 1 and pos 4
    * inserts to give [a, X, b, c, X, d] and then removes slot 1 to give [a, b, c, X, d]. Moving
    * back, the original has shifted right by one, hence index + 1. getIndex only matches the
    * selection position when dimensions come before measures.
    */
   public void moveDimension(String dname, int pos) {
      DimensionRef ref = getDimensionByName(dname);

      if(ref==null) return;

      int index = getIndex(ref);

      if(index==pos) return;
      if(index == pos - 1) return;

      ColumnSelection cs =
          getColumnSelectionAttr().getColumnSelection();

      if(index > pos) {
         cs.addAttribute(pos, ref);
         cs.removeAttribute(index + 1);
      }
      else {
         cs.addAttribute(pos, ref);
         cs.removeAttribute(index);
      }
   }

   /**
    * Follows the same insert-then-remove steps as moveDimension. getIndex gives a measure the
    * dimension count plus its measure position, which equals its selection slot only when all
    * dimensions come before all measures.
    */
   public void moveMeasure(String mname, int pos) {
      MeasureRef ref = getMeasureByName(mname);

      if(ref==null) return;

      int index = getIndex(ref);

      if(index==pos) return;
      if(index == pos - 1) return;

      ColumnSelection cs =
          getColumnSelectionAttr().getColumnSelection();

      if (index > pos) {
         cs.addAttribute(pos, ref);
         cs.removeAttribute(index + 1);
      }
      else {
         cs.addAttribute(pos, ref);
         cs.removeAttribute(index);
      }
   }

   /**
    * Conditions are untouched, since they refer only to dimensions.
    */
   public void removeMeasure(MeasureRef ref) {
      ColumnSelection cs =
         getColumnSelectionAttr().getColumnSelection();
      cs.removeAttribute(ref);

      int count = cs.getAttributeCount();

      if(count==0) {
         setCube("");
      }
   }

   /**
    * Matches on both name and level and removes only the first matching item. Its junction goes
    * with it: for the item at 0, the junction that moves into slot 0 is removed, and for a later
    * item, the junction before it at i - 1 is removed.
    */
   public void removeCondition(DimensionRef ref) {
      ConditionList list = getConditionAttr().getConditionList();
      int size = list.getSize();
      if(size<=0) return;

      for(int i=0; i<size; i++) {
         ConditionItem item = list.getConditionItem(i);

         if(item==null) continue;

         DimensionRef dref = (DimensionRef) item.getAttribute();
         String dname = dref.getName();
         String level = dref.getLevel();

         if(dname.equals(ref.getName()) && level.equals(ref.getLevel())) {
             list.remove(i);

             if(i==0) {
                if(list.getSize()>0) {
                   list.remove(0);
                }
             }
             else if(i>=2) {
                list.remove(i-1);
             }

             return;
         }
      }
   }

   /**
    * Matches on name only, so conditions at every level of the dimension are removed.
    */
   public void removeConditionsOnDimension(DimensionRef dref) {
      if(dref==null) return;
      String name = dref.getName();
      DimensionRef ref = getDimensionByName(name);
      if(ref==null) return;

      ConditionList list = getConditionAttr().getConditionList();
      int size = list.getSize();

      if(size>=3) {
         // Walks item positions from the end in steps of 2, so removals never shift the positions
         // still to be visited. For [A, j, B, j, A], i=4 removes A and slot 3, giving [A, j, B].
         // i=2 keeps B. i=0 removes A and then the leading junction, leaving [B].
         for(int i=size-1; i>=0; i = i-2) {
            ConditionItem item = list.getConditionItem(i);
            String dname = ((DimensionRef) item.getAttribute()).getName();

            if(dname.equals(name)) {
               list.remove(i);

               if(i>0) {
                  list.remove(i-1);
               }
               else if(list.getSize()>0) {
                  list.remove(0);
               }
            }
         }
      }
      else if(size==1) {
         ConditionItem item = list.getConditionItem(0);
         String dname = ((DimensionRef) item.getAttribute()).getName();

         if(dname.equals(name)) {
            list.remove(0);
         }
      }
   }

   /**
    * Create a table lens for this query.
    */
   public TableLens createFilter(TableLens lens, ReportSheet report, int mode) {
      // Returns the lens unchanged unless there is at least one measure and one dimension, and
      // also returns it unchanged in mode 2.
      if(!hasMeasure() || !hasDimension()) {
         return lens;
      }

      if(mode == 2) {
         return lens;
      }

      // The 80/20 filter applies when there is no report or the report mode is anything but 1.
      boolean eighty = report==null ||
         report.getReportMode()!=1;

      if(isCrosstabAttrEmpty()) {
         if(!eighty) {
            return lens;
         }

         if(report != null && report.getReportMode() == 1)
         {
            return lens;
         }

         // Chart bindings without a complete crosstab get no 80/20 filter.
         if(getBindingOption() instanceof ChartOption) {
            return lens;
         }

         return createEightyTwentyFilter(lens, report);
      }
      else {
         // The 80/20 filter wraps the lens first, so the crosstab filter sees the filtered rows.
         if(eighty) {
            lens = createEightyTwentyFilter(lens, report);
         }

         CrosstabAttr attr = getCrosstabAttr();
         Field[] cols = attr.getColHeaders();
         Field[] rows = attr.getRowHeaders();
         MeasureRef[] refs = getAllMeasures();

         int[] colsi = new int[cols.length];
         int[] rowsi = new int[rows.length];
         int[] refsi = new int[refs.length];

         for(int i=0; i<rowsi.length; i++) {
            String dname = ((DimensionRef) rows[i]).getName();
            // Header fields are looked up by name to get the instance held in the selection,
            // because getIndex compares by identity and would return -1 for any other object.
            DimensionRef ref = getDimensionByName(dname);
            rowsi[i] = getIndex(ref);
         }

         for(int i=0; i<colsi.length; i++) {
            String dname = ((DimensionRef) cols[i]).getName();
            DimensionRef ref = getDimensionByName(dname);
            colsi[i] = getIndex(ref);
         }

         for(int i=0; i<refsi.length; i++) {
            refsi[i] = getIndex(refs[i]);
         }

         lens = new CrossTabFilter(lens, rowsi, colsi, refsi, null);
         return lens;
      }
   }

   /**
    * Returns the table unchanged when no measure has an 80/20 setting. Every measure's column is
    * passed, together with the column of the measure being ranked. A setting of 1 sorts ascending,
    * and any other nonzero value sorts descending.
    */
   public TableLens createEightyTwentyFilter(TableLens table,
                                             ReportSheet sheet)
   {
      MeasureRef ref = getEightyTwentyMeasure();

      if(ref==null) {
         return table;
      }

      MeasureRef[] refs = getAllMeasures();
      int[] mcols = new int[refs.length];
      int col = this.getIndex(ref);
      boolean asc = ref.getEightyTwenty() == 1;

      for(int i = 0; i < refs.length; i++) {
         mcols[i] = getIndex(refs[i]);
      }

      return new EightyTwentyFilter(table, mcols, col, asc);
   }

   /**
    * Adds refs in selection order. Dimensions and plain measures go in by name, and a derived
    * measure becomes a formula field carrying its expression.
    */
   public XDynamicQuery createDynamicQuery() {
      XCubeSelection qsel = new XCubeSelection();

      qsel.setSource(getDatasource());
      qsel.setCube(getCube());

      ColumnSelection csel =
         getColumnSelectionAttr().getColumnSelection();
      ConditionList plist =
         getConditionAttr().getConditionList();

      Enumeration e = csel.getAttributes();

      while(e.hasMoreElements()) {
         Object obj = e.nextElement();

         if(obj instanceof DimensionRef) {
            qsel.addDimension(((DimensionRef) obj).getName());
         }
         else if(obj instanceof MeasureRef) {
            if(obj instanceof DerivedMeasureRef) {
               FormulaField fm = new
                  FormulaField(((DerivedMeasureRef) obj).getName());
               fm.setExpression(((DerivedMeasureRef) obj).getExpression());
               qsel.addCalculatedMeasure(fm);
            }
            else {
               qsel.addMeasure(((MeasureRef) obj).getName());
            }
         }
      }

      int pcount = plist.getSize();
      ConditionItem item;
      DimensionRef dref;
      Condition cond;

      // Each condition adds a path element to the path named after its dimension, using that
      // dimension's level and only the condition's first value. Null items are skipped.
      for(int i=0; i<pcount; i++) {
         item = plist.getConditionItem(i);

         if(item==null) continue;

         dref = (DimensionRef) item.getAttribute();
         cond = item.getCondition();

         if(dref != null && cond != null) {
            qsel.getPath(dref.getName()).addElement(dref.getLevel(),
                                                    cond.getValue(0));
         }
      }

      return qsel;
   }

   /**
    * Drill through.
    */
   public XDynamicQuery createDrillThroughQuery(String[] dims,
                                                Object[] values,
                                                String measure) {
      // Returns null when either array is null or the arrays differ in length, since dims[i] pairs
      // with values[i].
      if(dims==null || values==null ||  dims.length!=values.length) {
         return null;
      }

      // query for the current selection
      XCubeSelection qsel = (XCubeSelection) createDynamicQuery();

      int count = dims.length;

      // add filtering conditions from drill dimensions
      for(int i = 0; i < count; i++) {
         String dname = dims[i];
         DimensionRef ref = getDimensionByName(dname);

         // Names that are not selected dimensions are skipped. Selected ones use the level set on
         // the binding's dimension.
         if(ref!=null) {
            qsel.getPath(dname).addElement(ref.getLevel(), values[i]);
         }
      }

      // remove all measures except the drilling measure
      MeasureRef[] refs = getAllMeasures();

      // Every measure whose name differs from measure is dropped. When measure matches no name,
      // the query is left with no measures.
      for(int i = 0; i < refs.length; i++) {
         String mname = refs[i].getName();

         if(!mname.equals(measure)) {
            if(refs[i] instanceof DerivedMeasureRef) {
               qsel.removeCalculatedMeasure(refs[i]);
            }
            else {
               qsel.removeMeasure(mname);
            }
         }
      }

      ((XCubeSelection) qsel).setDrillThrough(true);

      return qsel;
   }

   // General.

   public String getDatasource() {
      return getSourceAttr().getPrefix();
   }

   public void setDatasource(String datasource) {
      getSourceAttr().setPrefix(datasource);
   }

   /**
    * Strips everything up to and including the first prefix occurrence, so "cube::Sales" returns
    * "Sales". A stored value without the prefix is returned as it is.
    */
   public String getCube() {
      String cube = getSourceAttr().getSource();

      if(cube == null) {
         return null;
      }

      int index = cube.indexOf(VPM_CUBE_PREFIX);
      return index >= 0 ? cube.substring(index + VPM_CUBE_PREFIX.length()) :
         cube;
   }

   /**
    * setCube("") stores the bare prefix, which getCube reads back as "".
    */
   public void setCube(String cube) {
      getSourceAttr().setSource(VPM_CUBE_PREFIX + cube);
   }

   // Refs.

   public String getLevel(String dimension) {
      ColumnSelection cs =
         getColumnSelectionAttr().getColumnSelection();
      Enumeration e = cs.getAttributes();
      String level = null;

      while(e.hasMoreElements()) {
         Object obj = e.nextElement();

         // measures share the selection, skip them
         if(!(obj instanceof DimensionRef)) {
            continue;
         }

         DimensionRef dref = (DimensionRef) obj;
         String dname = dref.getName();

         if(dname != null && dname.equals(dimension)) {
            level = dref.getLevel();
            break;
         }
      }

      return level;
   }

   /**
    * A dimension with the same name is replaced in place, so it keeps its position. Otherwise the
    * ref is added through addAttribute without a position, not at the dimension count the way
    * addDimension does it.
    */
   public void setDimension(DimensionRef ref) {
      if(ref == null) {
         return;
      }

      ColumnSelection cs =
         getColumnSelectionAttr().getColumnSelection();
      int count = cs.getAttributeCount();
      int index = -1;

      for(int i = 0; i < count; i++) {
         DataRef dref = cs.getAttribute(i);

         if(dref instanceof DimensionRef &&
            ((DimensionRef) dref).getName().equals(ref.getName())) {
            index = i;
            break;
         }
      }

      if(index < 0) {
         cs.addAttribute(ref);
      }
      else {
         cs.setAttribute(index, ref);
      }
   }

   /**
    * Returns the first dimension in the selection whose name equals name, or null when there is
    * none.
    */
   public DimensionRef getDimensionByName(String name) {
      DimensionRef ref = null;
      ColumnSelection cs = getColumnSelectionAttr().getColumnSelection();
      int count = cs.getAttributeCount();

      for(int i = 0; i < count; i++) {
         DataRef dref = cs.getAttribute(i);

         if(dref instanceof DimensionRef &&
            ((DimensionRef) dref).getName().equals(name))
         {
            ref = (DimensionRef) dref;
            break;
         }
      }

      return ref;
   }

   /**
    * Returns the first measure in the selection whose name equals name, or null when there is
    * none.
    */
   public MeasureRef getMeasureByName(String name) {
      MeasureRef ref = null;
      ColumnSelection cs = getColumnSelectionAttr().getColumnSelection();
      int count = cs.getAttributeCount();

      for(int i = 0; i < count; i++) {
         DataRef dref = cs.getAttribute(i);

         if(dref instanceof MeasureRef &&
            ((MeasureRef) dref).getName().equals(name))
         {
            ref = (MeasureRef) dref;
            break;
         }
      }

      return ref;
   }

   // Queries.

   public int getSelectionCount() {
      ColumnSelection cs =
         getColumnSelectionAttr().getColumnSelection();

      return cs.getAttributeCount();
   }

   public boolean hasDimension() {
      ColumnSelection cs =
         getColumnSelectionAttr().getColumnSelection();
      int count = cs.getAttributeCount();
      boolean b = false;

      for(int i = 0; i < count; i++) {
         if(cs.getAttribute(i) instanceof DimensionRef) {
            b = true;
            break;
         }
      }

      return b;
   }

   public boolean hasMeasure() {
      ColumnSelection cs =
         getColumnSelectionAttr().getColumnSelection();
      int count = cs.getAttributeCount();
      boolean b = false;

      for(int i = 0; i < count; i++) {
         if(cs.getAttribute(i) instanceof MeasureRef) {
            b = true;
            break;
         }
      }

      return b;
   }

   /**
    * Returns null, never an empty array, when ref is null, is not a selected dimension, or no
    * condition names it. The loop steps by 2 over item positions.
    */
   public DimensionRef[] getConditionsOnDimension(DimensionRef ref) {
      if(ref==null) return null;
      if(getDimensionByName(ref.getName())==null) return null;

      String name = ref.getName();
      Vector results = new Vector();

      ConditionList list = getConditionAttr().getConditionList();
      int size = list.getSize();

      if(size==0) {
         return null;
      }
      else {
         for(int i=0; i<size; i = i+2) {
            ConditionItem item = list.getConditionItem(i);
            DimensionRef item_ref = (DimensionRef) item.getAttribute();
            String item_name = item_ref.getName();

            if(item_name.equals(name)) {
               results.add(item_ref);
            }
         }
      }

      int rsize = results.size();

      if(rsize==0) {
         return null;
      }
      else {
         DimensionRef[] refs = new DimensionRef[rsize];
         refs = (DimensionRef[]) results.toArray(refs);
         return refs;
      }
   }

   /**
    * Keeps selection order and returns an empty array when there are no dimensions.
    */
   public DimensionRef[] getAllDimensions() {
      ColumnSelection csel = getColumnSelectionAttr().getColumnSelection();
      int count = csel.getAttributeCount();
      Vector dims = new Vector();

      for(int i = 0; i < count; i++) {
         DataRef ref = csel.getAttribute(i);

         if(ref instanceof DimensionRef) {
            dims.add(ref);
         }
      }

      DimensionRef[] darr = new DimensionRef[dims.size()];

      return (DimensionRef[]) dims.toArray(darr);
   }

   /**
    * Keeps selection order and returns an empty array when there are no measures.
    */
   public MeasureRef[] getAllMeasures() {
      ColumnSelection csel = getColumnSelectionAttr().getColumnSelection();
      int count = csel.getAttributeCount();
      Vector measures = new Vector();

      for(int i = 0; i < count; i++) {
         DataRef ref = csel.getAttribute(i);

         if(ref instanceof MeasureRef) {
            measures.add(ref);
         }
      }

      MeasureRef[] refs = new MeasureRef[measures.size()];

      return (MeasureRef[]) measures.toArray(refs);
   }

   /**
    * Returns every selected ref in selection order, dimensions and measures mixed as stored.
    */
   public DataRef[] getAllDimensionsAndMeasures() {
      ColumnSelection csel = getColumnSelectionAttr().getColumnSelection();
      int count = csel.getAttributeCount();
      DataRef[] refs = null;

      if(count >= 0) {
         refs = new DataRef[count];

         for(int i = 0; i < count; i++) {
            refs[i] = csel.getAttribute(i);
         }
      }
      else {
         return refs;
      }

      return refs;
   }

   /**
    * Finds the condition by object identity with ref, not by name. It then replaces the
    * condition's values with obj and copies obj to the ref's filter. When no item holds that exact
    * ref, neither the condition nor the ref changes.
    */
   public void changeCondition(DimensionRef ref, Object obj) {
      if(obj == null || obj.toString().equals("")) {
         return;
      }

      ConditionList conditionList = getConditionAttr().getConditionList();
      int count = conditionList.getSize();
      Condition conditionObj = null;

      for(int i = 0; i < count ; i++) {
         ConditionItem conditionItem = conditionList.getConditionItem(i);

         if(conditionItem != null) {
            DimensionRef ref2 = (DimensionRef) conditionItem.getAttribute();

            if(ref2 == ref) {
               conditionObj = conditionItem.getCondition();
               break;
            }
         }
      }

      if(conditionObj != null) {
         conditionObj.removeAllValues();
         conditionObj.addValue(obj);
         ref.setFilter(obj);
      }
   }

   /**
    * The class adds no instance fields, so the superclass clone is returned as it is.
    */
   public Object clone() {
      CubeBindingAttr attr = (CubeBindingAttr) super.clone();
      return attr;
   }

   // Crosstab attributes.

   public CrosstabAttr getCrosstabAttr() {
      return (CrosstabAttr) getSummaryAttr();
   }

   public void clearCrosstabAttr() {
      getCrosstabAttr().clear();
   }

   /**
    * Returns -1 for a null or empty name or when nothing matches. Headers are cast to
    * DimensionRef.
    */
   public int getRowHeaderIndex(String dname) {
      if(dname == null || dname.equals("")) {
         return -1;
      }

      Field[] refs = getCrosstabAttr().getRowHeaders();

      if(refs == null || refs.length == 0) {
         return -1;
      }
      else {
         for(int i = 0; i < refs.length; i++) {
            if(dname.equals(((DimensionRef) refs[i]).getName())) {
               return i;
            }
         }

         return -1;
      }
   }

   /**
    * Works like getRowHeaderIndex, but over the column headers.
    */
   public int getColHeaderIndex(String dname) {
      if(dname == null || dname.equals("")) {
         return -1;
      }

      Field[] refs = getCrosstabAttr().getColHeaders();

      if(refs == null || refs.length == 0) {
         return -1;
      }
      else {
         for(int i = 0; i < refs.length; i++) {
            if(dname.equals(((DimensionRef) refs[i]).getName())) {
               return i;
            }
         }

         return -1;
      }
   }

   /**
    * Counts as empty when either side has no headers, so a crosstab with row headers but no column
    * headers is treated as empty by createFilter.
    */
   public boolean isCrosstabAttrEmpty() {
      CrosstabAttr attr = getCrosstabAttr();
      int rcount = attr.getRowHeaderCount();
      int ccount = attr.getColHeaderCount();
      return rcount == 0 || ccount == 0;
   }

   public boolean updateSummaryAttr() {
      return true;
   }

   /**
    * Compares by identity. Dimensions get positions 0 to d - 1 and measures get d + i, so with 2
    * dimensions the second measure is 3. An unknown ref gives -1.
    */
   public int getIndex(DataRef ref) {
      DimensionRef[] drefs = getAllDimensions();
      MeasureRef[] mrefs = getAllMeasures();
      int index = -1;

      if(ref instanceof DimensionRef) {
         for(int i = 0; i < drefs.length; i++) {
            if(ref == drefs[i]) {
               index = i;
               break;
            }
         }
      }
      else {
         for(int i = 0; i < mrefs.length; i++) {
            if(ref == mrefs[i]) {
               if(drefs != null) {
                  index = drefs.length + i;
               }
               else {
                  index = i;
               }

               break;
            }
         }
      }

      return index;
   }

   public int getDimensionCount() {
      DimensionRef[] drefs = getAllDimensions();

      if(drefs != null) {
         return drefs.length;
      }
      else {
         return 0;
      }
   }

   public int getMeasureCount() {
      MeasureRef[] mrefs = getAllMeasures();

      if(mrefs != null) {
         return mrefs.length;
      }
      else {
         return 0;
      }
   }

   /**
    * Returns the first measure with a nonzero 80/20 setting, or null.
    */
   public MeasureRef getEightyTwentyMeasure() {
      MeasureRef[] refs = getAllMeasures();
      MeasureRef ref = null;

      for(int i = 0; i < refs.length; i++) {
         if(refs[i].getEightyTwenty() != 0) {
            ref = refs[i];
            break;
         }
      }

      return ref;
   }

   /**
    * Prefix that setCube adds to the stored source and getCube strips.
    */
   private static final String VPM_CUBE_PREFIX = "cube::";
}
