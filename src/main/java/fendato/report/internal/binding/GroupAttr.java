package fendato.report.internal.binding;

import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.TableFilter;
import fendato.report.TableLens;
import fendato.report.filter.DefaultSortedTable;
import fendato.report.filter.Formula;
import fendato.report.filter.GroupFilter;
import fendato.report.filter.GroupedTable;
import fendato.report.filter.SortFilter;
import fendato.report.filter.SortOrder;
import fendato.report.filter.SortedTable;
import fendato.report.filter.SummaryFilter;
import fendato.report.filter.TableSummaryFilter;
import fendato.report.filter.TopNFilter;
import fendato.report.internal.Util;
import fendato.report.io.helper.ReportHelper;
import fendato.uql.Condition;
import fendato.uql.ConditionList;
import fendato.uql.GroupInfo;
import fendato.uql.VariableTable;
import fendato.uql.erm.DataRef;
import fendato.uql.schema.UserVariable;
import fendato.util.RemovableEnumeration;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * GroupAttr records all group fields and summary fields of a report element.
 * By calling createFilter method, GroupAttr will create a GroupFilter to
 * perform group/summary operations on the table lens.
 */
public class GroupAttr extends SummaryAttr implements GroupInfo {
   /**
    * Add a group field. Each time invoking this method will create a new
    * group level. The subfields of a composite field will be treated as
    * multiple group columns.
    * @param col group column.
    */
   public void addGroup(Field col) {
      cols.add(col);
   }

   /**
    * Set the group field at specified index.
    * @param idx the specified group column index.
    * @param col group column.
    */
   public void setGroup(int idx, Field col) {
      cols.set(idx, col);
   }

   /**
    * Get the number of group columns.
    * @return number of group columns.
    */
   public int getGroupCount() {
      return cols.size();
   }

   /**
    * Get the group field.
    * @param idx group column index.
    * @return group column.
    */
   public Field getGroup(int idx) {
      return (Field) cols.get(idx);
   }

   /**
    * Get all the group fields.
    * @return all the group fields.
    */
   public Field[] getGroups() {
      return (Field[]) cols.toArray(new Field[cols.size()]);
   }

   /**
    * Checks if any data field in the group contains the field.
    */
   public Field containsInGroup(Field field) {
      Field group = null;

      // group is always null here, so the loop always runs. The first group whose contains()
      // returns non-null wins.
      if(group == null) {
         for(int i = 0; i < getGroupCount(); i++) {
            group = getGroup(i).contains(field);

            if(group != null) {
               break;
            }
         }
      }

      return group;
   }

   /*
    * Number of total columns in the filter
    */
   private int getFlattenGroupCount() {
      int cnt = 0;

      for(int i = 0; i < getGroupCount(); i++) {
         cnt += getGroup(i).getFieldCount();
      }

      return cnt;
   }

   /**
    * Return the group index which contains the field.
    */
   public int findGroup(Field field) {
      for(int i = 0; i < getGroupCount(); i++) {
         for(int j = 0; j < getGroup(i).getFieldCount(); j++) {
            if(getGroup(i).getField(j).equals(field)) {
               return i;
            }
         }
      }

      return -1;
   }

   /**
    * Remove a group field.
    * @param idx column index.
    */
   public void removeGroup(int idx) {
      cols.remove(idx);
   }

   /**
    * Remove all group columns.
    */
   public void removeAllGroups() {
      cols.clear();
   }

   /**
    * Get all the group fields.
    */
   public Enumeration getGroupFields() {
      return new Enumeration() {
         public boolean hasMoreElements() {
            // idx starts at -1 and is advanced only by nextElement, so the total counts every
            // subfield of every composite group, not the number of groups.
            return idx + 1 < getFlattenGroupCount();
         }

         // Maps a flat position onto (group, subfield). With groups of 2 and 3 fields, flat index
         // 3 gives group 1, subfield 1 (3 - 2). Returns null once idx passes the flattened count.
         public Object nextElement() {
            idx++;
            int cnt = 0;

            for(int i = 0; idx < getFlattenGroupCount() && i < getGroupCount(); i++) {
               Field group = GroupAttr.this.getGroup(i);

               if(idx - cnt < group.getFieldCount()) {
                  return group.getField(idx - cnt);
               }

               cnt += group.getFieldCount();
            }

            return null;
         }

         int idx = -1;
      };
   }

   /**
    * Get all the group refs.
    */
   public Enumeration getGroupRefs() {
      return new RemovableEnumeration() {
         public boolean hasMoreElements() {
            return nextAvailableFieldIndex() != -1;
         }

         // This reads the field one step behind the cursor, so it is only meaningful right after
         // hasMoreElements returned true. For a wrapped idx of 0 it yields the first subfield of
         // the group, not the last one returned.
         public Object nextElement() {
            Field group = getGroup(index);
            return group == null ? null : group.getField(idx);
         }

         public Object removeElement() {
            Object o = nextElement();
            removeGroup(index);
            rollbackIndex();
            return o;
         }

         // This steps index back so the next hasMoreElements, which sees idx == 0 and increments,
         // lands on the group that shifted into the removed slot.
         private void rollbackIndex() {
            idx = 0;
            index--;
         }

         // index is the current group and idx is the next subfield inside it. A new group is
         // entered only when idx has wrapped back to 0. A group is skipped whole if any subfield
         // is a script formula, if it has a non-blank top N, or if its order is neither ascending
         // nor descending.
         private int nextAvailableFieldIndex() {
            if(this.idx == 0) {
               index++;
            }

            while(index < getGroupCount()) {
               Field group = getGroup(index);

               // skip field contains script formula
               boolean skip = false;

               for(int i = 0; i < group.getFieldCount(); i++) {
                  Field gcol = group.getField(i);

                  if(gcol instanceof FormulaField &&
                     ((FormulaField) gcol).getType() == "Script") {
                     skip = true;
                     break;
                  }
               }

               if(!skip) {
                  OrderInfo oinfo = getGroupOrder(group);
                  TopNInfo tinfo = getTopN(group);

                  if(tinfo != null && !tinfo.isBlank()) {
                     skip = true;
                  }
                  // only ascending (1) and descending (2) orders are kept
                  else if(oinfo.getOrder() != 1 &&
                     oinfo.getOrder() != 2) {
                     skip = true;
                  }
               }

               if(!skip) {
                  int i = idx;
                  idx++;

                  if(idx >= group.getFieldCount()) {
                     idx = 0;
                  }

                  return i;
               }

               index++;
            }

            return -1;
         }

         int index = -1;
         int idx = 0;
      };
   }

   /**
    * Get the order type of group column.
    * @param expr the data ref of the group column.
    */
   public int getOrderType(DataRef expr) {
      int idx = findGroup(new BaseField(expr));

      if(idx != -1) {
         return getGroupOrder(getGroup(idx)).getOrder();
      }

      // Columns that are not grouped also report ascending.
      return 1;
   }

   /**
    * Remove a group field by name.
    */
   public void removeGroupRef(DataRef ref) {
      int idx = findGroup(new BaseField(ref));

      if(idx != -1) {
         removeGroup(idx);
      }
   }

   /**
    * Set if the table lens is already in sorted order.
    * @param sorted true if in sorted order; false otherwise.
    */
   public void setSorted(boolean sorted) {
      this.sorted = sorted;
   }

   /**
    * Check if the table lens is currently in sorted order.
    * @return true if in sorted order; false otherwise.
    */
   public boolean isSorted() {
      // An explicit sorted flag overrides the per-group orders. Without it, the table counts as
      // sorted only if every group is either unordered or set to original order (4).
      if(sorted) {
         return true;
      }

      for(int i = 0; i < cols.size(); i++) {
         // for intrinsic sort, all composited fields are treated as
         // one unit, unless there is explicit specification.
         CompositeField col = (CompositeField) cols.get(i);
         OrderInfo info = (OrderInfo) ordermap.get(col);

         // order 4 is the original order
         if(info != null && info.getOrder() != 4) {
            return false;
         }
      }

      return true;
   }

   /**
    * Set if show the summarize calculation.
    */
   public void setSummarize(Field col, boolean summarize) {
      summap.put(col, new Boolean(summarize));
   }

   /**
    * Check if show summarize.
    */
   public boolean isSummarize(Field col) {
      Boolean b = (Boolean) summap.get(col);
      // A field with no entry shows its summary by default.
      return b == null ? true : b.booleanValue();
   }

   /**
    * Clear the summarize hashmap.
    */
   public void removeAllSummarizes() {
      summap.clear();
   }

   /**
    * Set group order.
    * @param col supplied group column.
    * @param info sort order info.
    */
   public void setGroupOrder(Field col, OrderInfo info) {
      ordermap.put(col, info);
   }

   /**
    * Get group order.
    * @param col supplied group column.
    * @return sort order info.
    */
   public OrderInfo getGroupOrder(Field col) {
      OrderInfo info = (OrderInfo) ordermap.get(col);
      // An unset order defaults to ascending (1). This means getGroupRefs and getOrderType treat
      // unconfigured groups as ascending.
      return (info == null) ? new OrderInfo(1) : info;
   }

   /**
    * Clear the order hashmap.
    */
   public void removeAllGroupOrders() {
      ordermap.clear();
   }

   /**
    * Clear the status of this object.
    */
   @Override
   public void clear() {
      super.clear();
      cols.clear();
      summap.clear();
      ordermap.clear();
   }

   /**
    * Create a CrosstabAttr using the information from this act.
    * Summary groups are not used in this method.
    */
   public CrosstabAttr createCrosstabAttr() {
      CrosstabAttr act = new CrosstabAttr();
      AggregateField[] aggs = getAggregates();

      for(int i = 0; i < aggs.length; i++) {
         act.addAggregate(aggs[i]);
      }

      return act;
   }

   /**
    * Create a table lens filter based on the group information.
    * @param table the specified table lens.
    * @return the new table lens with group information embedded.
    */
   public TableLens createFilter(TableLens table, ReportSheet report,
                                 TableOption option) {
      String[][] gcols = new String[cols.size()][];

      for(int i = 0; i < cols.size(); i++) {
         // get all fields in each composite field
         CompositeField col = (CompositeField) cols.get(i);
         String[] fields = new String[col.getFieldCount()];

         for(int j = 0; j < col.getFieldCount(); j++) {
            fields[j] = col.getField(j).getAttribute();
         }

         gcols[i] = fields;
      }

      // Util.findColumns returns one index array per composite group. On null, which means some
      // group column is absent from the table, the unfiltered table is returned and only a log
      // line is written.
      int[][] ggidxs = Util.findColumns(table, gcols);

      if(ggidxs == null) {
         ReportLog.print("Group columns defined in group filter not found.",
                         4);
         return table;
      }

      // gidxs is the flattened column list, in the same order as the sorts/reverse arrays built
      // below. The sort filter depends on the two matching position by position.
      int[] gidxs = Tool.flatten(ggidxs);

      String[] scols = new String[getAggregateCount()];

      for(int i = 0; i < getAggregateCount(); i++) {
         AggregateField col = getAggregate(i);
         scols[i] = col.getAttribute();
      }

      int[] sidxs = Util.findColumns(table, scols);

      if(sidxs == null) {
         ReportLog.print("Summary columns defined in group filter not found.",
                         4);
         return table;
      }

      // target summary columns count
      int tcnt = sidxs.length;

      // whether there are any formula defined
      boolean noformula = true;

      // target summary columns formula
      Formula[] formuas = new Formula[tcnt];

      // get target formula
      for(int i = 0; i < formuas.length; i++) {
         AggregateField col = (AggregateField) getAggregate(i);
         String pattern = col.getFormula();

         // A null formula pattern leaves that slot null. noformula stays true only if every
         // aggregate has no formula, and that decides whether any totals are computed.
         if(pattern != null) {
            formuas[i] = Util.createFormula(table, pattern);
            noformula = false;
         }
      }

      if(ggidxs.length > 0) {
         SortedTable so;

         // if the table has been analyzed be sorted, its order is kept
         if(!isSorted()) {
            boolean[] sorts = new boolean[gidxs.length];
            boolean[] reverse = new boolean[gidxs.length];
            int ids = 0;

            for(int i = 0; i < gcols.length; i++) {
               OrderInfo orderInfo = getGroupOrder((Field) cols.get(i));

               // set original sorting
               for(int j = 0; j < gcols[i].length; j++) {
                  sorts[ids] = orderInfo.isAsc();
                  reverse[ids] = orderInfo.isOriginal();
                  ids++;
               }
            }

            boolean nosort = false;

            // This reuses an existing sort when its leading columns and directions already match
            // gidxs, to avoid sorting twice. The existing table needs at least as many sort
            // columns as there are group columns.
            if(table instanceof SortFilter) {
               int[] ctable = ((SortedTable) table).getSortCols();
               boolean[] othercol = ((SortedTable) table).getOrders();

               if(ctable.length >= gidxs.length) {
                  nosort = true;

                  for(int i = 0; i < gidxs.length; i++) {
                     if(ctable[i] != gidxs[i] || othercol[i] != sorts[i]) {
                        nosort = false;
                        break;
                     }
                  }
               }
            }

            // When nosort is true, this cast assumes the reused table is a SortFilter, which the
            // instanceof check above ensures.
            so = nosort ? (SortedTable) table :
               new SortFilter(table, gidxs, sorts);
            ((SortFilter) so).setOriginalSortColumn(reverse);
         }
         else {
            // the groups keep the order their first rows come in
            boolean[] original = new boolean[gidxs.length];

            Arrays.fill(original, true);
            so = new SortFilter(table, gidxs, original);
            ((SortFilter) so).setOriginalSortColumn(original);
         }

         BitSet pgbreaks = null;
         SummaryFilter summary = null;
         GroupFilter group = null;
         boolean hasSummary = false;

         // Summary-only output needs formulas. Without them, a GroupFilter is built even when
         // summary-only was requested.
         if(option.isSummaryOnly() && !noformula) {
            hasSummary = true;
            summary = new SummaryFilter(so, gidxs, sidxs, formuas,
                                        option.isGrandTotal() ? formuas : null,
                                        option.isKeepHierarchy());
            summary.setGrandLabel(option.getGrandLabel());
         }
         else {
            // store the page break levels
            pgbreaks = new BitSet(gcols.length);
            group = new GroupFilter(so, ggidxs, sidxs,
                                    noformula ? null : formuas,
                                    option.isGrandTotal() && !noformula ?
                                    formuas : null);
         }

         // This shadows the cols field, which is why the loops below refer to this.cols for the
         // group list.
         String[] cols = Tool.flatten(gcols);

         for(int i = 0; i < ggidxs.length; i++) {
            OrderInfo orderInfo = getGroupOrder((Field) this.cols.get(i));

            // create a SortOrder for grouping
            NamedGroupInfo ninfo = orderInfo.getNamedGroupInfo();
            CompositeField col = (CompositeField) this.cols.get(i);

            // type 2 is a simple named group
            if(ninfo != null && ninfo.getType() == 2 &&
               col.getFieldCount() == 1) {
               ((SimpleNamedGroupInfo) ninfo).setField(col.getField(0));
            }

            SortOrder sorder = orderInfo.createSortOrder(cols);

            if(sorder != null) {
               CompositeField field = (CompositeField) this.cols.get(i);

               // the sort order sorts and groups each subfield
               for(int j = 0; j < field.getFieldCount(); j++) {
                  so.setComparer(ggidxs[i][j], sorder);
               }
            }

            // Page breaks are recorded per group level, not per subfield. pgbreaks is null in
            // summary-only mode, so breaks are ignored there.
            if(pgbreaks != null && option.isBreakAfterGroup(
               (Field) this.cols.get(i))) {
               pgbreaks.set(i);
            }

            if(hasSummary) {
               for(int j = 0; j < ggidxs[i].length; j++) {
                  summary.setGroupOrder(ggidxs[i][j], sorder);
               }
            }
            else {
               group.setGroupOrder(ggidxs[i], sorder);
            }
         }

         if(hasSummary) {
            for(int i = 0; i < gcols.length; i++) {
               TopNInfo topn = getTopN((Field) this.cols.get(i));

               // A negative summary column means top N is not configured for this group.
               if(topn != null && topn.getTopNSummaryCol() >= 0) {
                  for(int j = 0; j < ggidxs[i].length; j++) {
                     summary.setTopN(ggidxs[i][j],
                                     topn.getTopNSummaryCol(),
                                     topn.getTopN(),
                                     topn.isTopNReverse());
                  }
               }
            }

            return summary;
         }

         // A grand total row is added only if there is at least one formula to compute it.
         group.setGrandSummary(option.isGrandTotal() && !noformula);
         group.setAddGroupHeader(option.isShowHeader());
         group.setShowGroupColumns(option.isShowGroupCols());
         // 2: in-place header style, 1: bordered header style
         group.setGroupHeaderStyle(option.isInPlaceHeader() ? 2 : 1);
         group.setSummaryLabel(option.getSummaryLabel());
         group.setGrandLabel(option.getGrandLabel());
         group.setPageBreakLevels(pgbreaks);

         for(int i = 0; i < gcols.length; i++) {
            // show/hide summary rows based on the summarize mask
            group.setSummarize(i, isSummarize((Field) this.cols.get(i)));
         }

         // With no group columns but with formulas, a single whole-table summary is produced
         // further down.
         return topNFilter(group);
      }
      else if(noformula) {
         // With neither groups nor formulas, a plain table is wrapped as if sorted on column 0 so
         // callers always get a filter back. An existing TableFilter is returned unchanged.
         return (table instanceof TableFilter) ?
                (TableFilter) table : new DefaultSortedTable(table, new int[]{0});
      }
      else {
         String grand = option.getGrandLabel();
         // An empty or missing grand label falls back to the summary label.
         grand = (grand == null || grand.equals("")) ?
                 option.getSummaryLabel() : grand;
         return new TableSummaryFilter(table, grand, sidxs, formuas);
      }
   }

   /**
    * Create a table lens filter based on the group information.
    * @param table the specified table lens.
    * @return the new table lens with group information embedded.
    */
   public TableLens createFilter(TableLens table, ReportSheet report,
                                 SectionOption option) {
      String[][] gcols = new String[cols.size()][];

      for(int i = 0; i < cols.size(); i++) {
         CompositeField col = (CompositeField) cols.get(i);
         String[] fields = new String[col.getFieldCount()];

         for(int j = 0; j < col.getFieldCount(); j++) {
            fields[j] = col.getField(j).getAttribute();
         }

         gcols[i] = fields;
      }

      int[][] ggidxs = Util.findColumns(table, gcols);

      if(ggidxs == null) {
         ReportLog.print("Group columns defined in group filter not found.",
                         4);
         return table;
      }

      int[] gidxs = Tool.flatten(ggidxs);

      String[] scols = new String[getAggregateCount()];

      for(int i = 0; i < getAggregateCount(); i++) {
         AggregateField col = getAggregate(i);
         scols[i] = col.getAttribute();
      }

      int[] sidxs = Util.findColumns(table, scols);

      if(sidxs == null) {
         ReportLog.print("Summary columns defined in group filter not found.",
                         4);
         return table;
      }

      // target summary columns count
      int tcnt = sidxs.length;

      // whether there are any formula defined
      boolean noformula = true;

      // target summary columns formula
      Formula[] formuas = new Formula[tcnt];

      // get target formula
      for(int i = 0; i < formuas.length; i++) {
         AggregateField col = (AggregateField) getAggregate(i);
         String pattern = col.getFormula();

         if(pattern != null) {
            formuas[i] = Util.createFormula(table, pattern);
            noformula = false;
         }
      }

      if(ggidxs.length > 0) {
         SortedTable so;

         // if the table has been analyzed be sorted, its order is kept
         if(!isSorted()) {
            boolean[] sorts = new boolean[gidxs.length];
            boolean[] reverse = new boolean[gidxs.length];
            int ids = 0;

            for(int i = 0; i < gcols.length; i++) {
               OrderInfo orderInfo = getGroupOrder((Field) cols.get(i));

               // set original sorting
               for(int j = 0; j < gcols[i].length; j++) {
                  sorts[ids] = orderInfo.isAsc();
                  reverse[ids] = orderInfo.isOriginal();
                  ids++;
               }
            }

            // Unlike the table variant, this always adds a new sort and never reuses an existing
            // SortFilter.
            so = new SortFilter(table, gidxs, sorts);
            ((SortFilter) so).setOriginalSortColumn(reverse);
         }
         else {
            // the groups keep the order their first rows come in
            boolean[] original = new boolean[gidxs.length];

            Arrays.fill(original, true);
            so = new SortFilter(table, gidxs, original);
            ((SortFilter) so).setOriginalSortColumn(original);
         }

         GroupFilter group = new GroupFilter(so, ggidxs, sidxs,
                                             noformula ? null : formuas,
                                             option.isGrandTotal() && !noformula ?
                                             formuas : null);
         // Sections always show group headers and group columns, whatever the option says.
         group.setAddGroupHeader(true);
         group.setShowGroupColumns(true);
         // nested header style
         group.setGroupHeaderStyle(4097);

         String[] cols = Tool.flatten(gcols);

         for(int i = 0; i < gcols.length; i++) {
            OrderInfo oinfo = getGroupOrder((Field) this.cols.get(i));

            // create a SortOrder for grouping
            NamedGroupInfo ninfo = oinfo.getNamedGroupInfo();
            CompositeField col = (CompositeField) this.cols.get(i);

            // type 2 is a simple named group
            if(ninfo != null && ninfo.getType() == 2 &&
               col.getFieldCount() == 1) {
               ((SimpleNamedGroupInfo) ninfo).setField(col.getField(0));
            }

            SortOrder sorder = oinfo.createSortOrder(cols);

            if(sorder != null) {
               CompositeField field = (CompositeField) this.cols.get(i);

               for(int j = 0; j < field.getFieldCount(); j++) {
                  so.setComparer(ggidxs[i][j], sorder);
               }
            }

            group.setGroupOrder(ggidxs[i], sorder);
         }

         group.setGrandSummary(option.isGrandTotal() && !noformula);

         for(int i = 0; i < gcols.length; i++) {
            // show/hide summary rows based on the summarize mask
            group.setSummarize(i, isSummarize((Field) this.cols.get(i)));
         }

         return topNFilter(group);
      }
      else if(noformula) {
         return (table instanceof TableFilter) ?
                (TableFilter) table : new DefaultSortedTable(table, new int[]{0});
      }
      else {
         // at design time, return the table without the TableSummaryFilter
         if(!report.isDesignTime()) {
            return new TableSummaryFilter(table, "", sidxs, formuas);
         }
         else {
            return table;
         }
      }
   }

   /**
    * Only the TopN rows of the specified group columns are displayed.
    */
   private GroupedTable topNFilter(GroupFilter group) {
      TopNFilter topn = null;

      // With no top N defined, the group filter is returned as is and no TopNFilter wrapper is
      // created.
      if(getTopNCount() == 0) {
         return group;
      }

      for(int i = 0; i < cols.size(); i++) {
         CompositeField col = (CompositeField) cols.get(i);
         TopNInfo info = getTopN(col);

         if(info == null || info.getTopNSummaryCol() < 0) {
            continue;
         }

         // The level is located by the first subfield's column name only.
         int level = Util.findColumn(group, col.getField(0).getAttribute());
         // count equal aggregates before this one to find its duplicated header
         int summary = 0;
         AggregateField agg = getAggregate(info.getTopNSummaryCol());

         for(int j = 0; j < info.getTopNSummaryCol(); j++) {
            if(getAggregate(j).equals(agg)) {
               summary++;
            }
         }

         int column = Util.findColumn(group,
                                      Util.getDuplicatedHeader(agg.getAttribute(),
                                                               summary).toString());

         if(level < 0) {
            ReportLog.print("Top N group column not found: " + col.getAttribute(),
                            4);
         }

         if(column < 0) {
            ReportLog.print("Top N summary column not found: " +
                            info.getTopNSummaryCol(), 4);
         }

         if(level >= 0 && column >= 0) {
            if(topn == null) {
               topn = new TopNFilter(group);
            }

            // The flag is negated because TopNFilter's sense of direction is the reverse of
            // isTopNReverse.
            topn.setTopNInfo(group.getGroupColLevel(level), info.getTopN(),
                             new int[]{column}, !info.isTopNReverse());
         }
      }

      return topn == null ? group : topn;
   }

   /**
    * Get all the variables contained in this.
    */
   public Enumeration getAllVariables() {
      Vector vars = new Vector();
      Enumeration<OrderInfo> vals = ordermap.elements();

      while(vals.hasMoreElements()) {
         OrderInfo oinfo = vals.nextElement();

         // Only specific orders carry named-group conditions. Each group name is assumed to map to
         // a ConditionList.
         if(oinfo.isSpecific()) {
            NamedGroupInfo ninfo = oinfo.getNamedGroupInfo();
            String[] names = oinfo.getGroupNames();

            for(int j = 0; j < names.length; j++) {
               ConditionList cond =
                  (ConditionList) ninfo.getGroupCondition(names[j]);

               for(int i = 0; i < cond.getSize(); i++) {
                  Condition c = cond.getCondition(i);

                  if(c != null) {
                     UserVariable[] variables = c.getAllVariables();

                     for(int k = 0; k < variables.length; k++) {
                        vars.addElement(variables[k]);
                     }
                  }
               }
            }
         }
      }

      return vars.elements();
   }

   /**
    * Replace the variables contained in this with their values.
    */
   public void replaceVariables(VariableTable vars) {
      Enumeration<OrderInfo> vals = ordermap.elements();

      while(vals.hasMoreElements()) {
         OrderInfo oinfo = vals.nextElement();

         if(oinfo.isSpecific()) {
            NamedGroupInfo ninfo = oinfo.getNamedGroupInfo();
            String[] names = oinfo.getGroupNames();

            for(int j = 0; j < names.length; j++) {
               ConditionList cond =
                  (ConditionList) ninfo.getGroupCondition(names[j]);

               for(int i = 0; i < cond.getSize(); i++) {
                  Condition c = cond.getCondition(i);

                  if(c != null) {
                     c.replaceVariable(vars);
                  }
               }
            }
         }
      }
   }

   /**
    * Write attribute of this component as a part of the xml tag.
    */
   @Override
   protected void writeAttributes(PrintWriter writer) {
      writer.print("sorted=\"" + sorted + "\" ");
   }

   /**
    * Write contents inside the xml tag of this component.
    */
   @Override
   protected void writeContents(PrintWriter writer) {
      super.writeContents(writer);
      writer.println("<groups>");

      for(int i = 0; i < getGroupCount(); i++) {
         Field col = getGroup(i);
         OrderInfo order = getGroupOrder(col);
         TopNInfo topn = getTopN(col);
         writer.println("<group summarize=\"" + isSummarize(col) + "\">");
         col.writeXML(writer);

         // getGroupOrder never returns null, so an order element is always written, ascending when
         // none was set.
         if(order != null) {
            order.writeXML(writer);
         }

         if(topn != null) {
            topn.writeXML(writer);
         }

         writer.println("</group>");
      }

      writer.println("</groups>");
   }

   /**
    * Parse attribute of this component as a part of the xml tag.
    */
   @Override
   protected void parseAttributes(Element elem, String ntag, int type) throws Exception {
      String str = Tool.getAttribute(elem, "sorted");
      // Anything other than the exact string "true" reads as unsorted.
      sorted = str != null && str.equals("true");
   }

   /**
    * Parse contents inside the xml tag of this component.
    */
   @Override
   protected void parseContents(Element elem, String ntag, int type) throws Exception {
      super.parseContents(elem, ntag, type);
      NodeList nodes = Tool.getChildNodesByTagName(elem, "groups");

      if(nodes.getLength() > 0) {
         parseGroups((Element) nodes.item(0), ntag, type);
      }
   }

   /**
    * Parse a group tag.
    */
   private void parseGroup(Element elem, String ntag, int type) throws Exception {
      String str = Tool.getAttribute(elem, "summarize");
      boolean summarize = str != null && str.equals("true");
      Field col = null;
      OrderInfo order = null;
      TopNInfo topn = null;
      NodeList nodes = elem.getChildNodes();

      for(int i = 0; i < nodes.getLength(); i++) {
         if(!(nodes.item(i) instanceof Element)) {
            continue;
         }

         Element node = (Element) nodes.item(i);
         Object obj = ReportHelper.getReportHelper(node, ntag, type).read(node, null);

         // The class objects are loaded lazily on first use and cached in static fields.
         if((fieldClass == null ? (fieldClass = loadClass(
            "fendato.report.internal.binding.Field")) :
            fieldClass).isAssignableFrom(obj.getClass())) {
            col = (Field) obj;
         }
         else if((orderInfoClass == null ? (orderInfoClass = loadClass(
            "fendato.report.internal.binding.OrderInfo")) :
            orderInfoClass).isAssignableFrom(obj.getClass())) {
            order = (OrderInfo) obj;
         }
         else if((topNInfoClass == null ? (topNInfoClass = loadClass(
            "fendato.report.internal.binding.TopNInfo")) :
            topNInfoClass).isAssignableFrom(obj.getClass())) {
            topn = (TopNInfo) obj;
         }
      }

      // Order and top N are kept only if a field element was present. A group without a field is
      // dropped entirely.
      if(col != null) {
         addGroup(col);
         setSummarize(col, summarize);

         if(order != null) {
            setGroupOrder(col, order);

            // Any group whose order is not original clears the sorted flag, even if the XML said
            // sorted="true". Attributes must therefore be parsed before contents.
            if(!order.isOriginal()) {
               sorted = false;
            }

            order = null;
         }

         if(topn != null) {
            setTopN(col, topn);
            topn = null;
         }
      }
   }

   /**
    * Parse a list of group tags.
    */
   private void parseGroups(Element elem, String ntag, int type) throws Exception {
      NodeList nodes = elem.getChildNodes();

      for(int k = 0; k < nodes.getLength(); k++) {
         if(!(nodes.item(k) instanceof Element)) {
            continue;
         }

         Element node = (Element) nodes.item(k);
         String tag = node.getTagName();

         if(tag.equals("group")) {
            parseGroup(node, ntag, type);
         }
      }
   }

   /**
    * The clone method.
    */
   @Override
   public Object clone() {
      GroupAttr obj = (GroupAttr) super.clone();
      obj.cols = new ArrayList();
      obj.ordermap = new Hashtable();
      obj.summap = new Hashtable();

      // clone col and refresh summarize and order map
      for(int i = 0; i < cols.size(); i++) {
         Field col = (Field) cols.get(i);
         // Fields are cloned, so the per-group maps must be re-keyed on the copies; otherwise
         // getGroupOrder and isSummarize on the clone would miss and fall back to defaults.
         Field col2 = (Field) col.clone();
         obj.cols.add(col2);

         // Lookups use the original field as key, before it is replaced by the clone in the new
         // maps.
         Boolean smap = (Boolean) summap.get(col);
         OrderInfo omap = (OrderInfo) ordermap.get(col);
         OrderInfo omap2 = (omap == null) ? null : (OrderInfo) omap.clone();

         if(smap != null) {
            obj.summap.put(col2, smap);
         }

         if(omap2 != null) {
            obj.ordermap.put(col2, omap2);
         }
      }

      return obj;
   }

   /**
    * Only the groups and the aggregates, in order, are compared. Orders, summarize flags, top N
    * and the sorted flag are ignored, and hashCode is not overridden alongside this method.
    */
   @Override
   public boolean equals(Object obj) {
      if(obj instanceof GroupAttr) {
         GroupAttr gact = (GroupAttr) obj;

         if(getGroupCount() != gact.getGroupCount()) {
            return false;
         }

         for(int i = 0; i < getGroupCount(); i++) {
            if(!getGroup(i).equals(gact.getGroup(i))) {
               return false;
            }
         }

         if(getAggregateCount() != gact.getAggregateCount()) {
            return false;
         }

         for(int i = 0; i < getAggregateCount(); i++) {
            if(!getAggregate(i).equals(gact.getAggregate(i))) {
               return false;
            }
         }

         return true;
      }

      return false;
   }

   static Class loadClass(String clsname) {
      try {
         return Class.forName(clsname);
      }
      catch(ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   private ArrayList cols = new ArrayList();
   private boolean sorted = false;
   private Hashtable ordermap = new Hashtable();
   private Hashtable summap = new Hashtable();
   private static final int TABLE = 0;
   private static final int SECTION = 1;
   private static final int CHART = 2;
   static Class fieldClass, orderInfoClass, topNInfoClass;
}
