package fendato.report.filter;

import fendato.report.Comparer;
import fendato.report.TableLens;

import java.util.Vector;

/**
 * A group of rows found by the group filters: the root holds all body
 * rows, each child holds the rows of one group of the next level.
 */
class GroupNode {
   /**
    * Create a group.
    * @param level the group level, -1 for the root.
    */
   GroupNode(int level) {
      this.level = level;
   }

   /**
    * Group the rows of a table that are already in group order: a group of a
    * level ends where a column of that level or of an outer level changes.
    * @param table the table.
    * @param rows the body rows, in order.
    * @param count the number of rows used from the array.
    * @param cols the columns of each level.
    * @param comps the comparers of each level's columns; two values are in
    * the same group when the comparer gives 0.
    * @return the root group.
    */
   static GroupNode build(TableLens table, int[] rows, int count,
                          int[][] cols, Comparer[][] comps)
   {
      GroupNode root = new GroupNode(-1);
      GroupNode[] open = new GroupNode[cols.length];

      for(int i = 0; i < count; i++) {
         int r = rows[i];
         // the outermost level that changes at this row
         int brk = (i == 0) ? 0 : cols.length;

         // The scan stops at the first level that differs. Every inner level then breaks too,
         // since a new group opens for each level from brk on.
         for(int l = 0; i > 0 && l < cols.length && brk == cols.length; l++) {
            for(int j = 0; j < cols[l].length; j++) {
               Object v1 = table.getObject(rows[i - 1], cols[l][j]);
               Object v2 = table.getObject(r, cols[l][j]);

               // Only neighboring rows are compared, so rows that are equal but not adjacent fall
               // into separate groups.
               if(comps[l][j].compare(v1, v2) != 0) {
                  brk = l;
                  break;
               }
            }
         }

         root.add(r);

         for(int l = 0; l < cols.length; l++) {
            if(l >= brk) {
               open[l] = new GroupNode(l);
               open[l].first = r;
               // The group of the outer level was either just opened at this row or is still open,
               // so the parent is always set.
               open[l].parent = (l == 0) ? root : open[l - 1];
               open[l].parent.children.addElement(open[l]);
            }

            // Every row goes into the open group of each level.
            open[l].add(r);
         }
      }

      return root;
   }

   /**
    * Add a row to the group.
    */
   void add(int r) {
      if(count == rows.length) {
         // The list starts empty, and the added 8 keeps the first growth from giving a length of
         // 0.
         int[] nrows = new int[rows.length * 2 + 8];
         System.arraycopy(rows, 0, nrows, 0, count);
         rows = nrows;
      }

      rows[count++] = r;
   }

   /**
    * Get a child group.
    */
   GroupNode getChild(int i) {
      return (GroupNode) children.elementAt(i);
   }

   /**
    * Get the group of a level this group is in (or is).
    */
   GroupNode getAncestor(int level) {
      GroupNode node = this;

      // The root has level -1, so any level of -1 or more finds a node; a lower level gives null.
      while(node != null && node.level > level) {
         node = node.parent;
      }

      return node;
   }

   int level;
   GroupNode parent;
   int first = -1; // first row of the group
   int from, to; // leaves covered, numbered by the crosstab
   int[] rows = new int[0];
   int count = 0;
   Vector children = new Vector();
   Object sortValue; // value the groups are ranked by
}
