package fendato.widget;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * Grid2Layout is a GridBagLayout whose constraints are made by at(). The
 * last argument of at() is a sum of flags: where the component sits in its
 * cell across (1 left, 2 center, 4 right) and down (8 top, 16 middle,
 * 32 bottom), and whether it fills the cell across (64) and down (128).
 * A missing position is the center, e.g. 17 is left and middle, 4 is right
 * and middle. A component that fills a direction takes a weight of 1 in it,
 * others 0; setWeightX and setWeightY change that.
 */
public class Grid2Layout extends GridBagLayout {
   /**
    * Create a layout with no space around the components.
    */
   public Grid2Layout() {
      this(new Insets(0, 0, 0, 0));
   }

   /**
    * Create a layout.
    * @param insets the space around each component.
    */
   public Grid2Layout(Insets insets) {
      this.insets = insets;
   }

   /**
    * Get constraints for one cell, filled by the component.
    */
   public Constraints at(int row, int col) {
      return at(row, col, 1, 1);
   }

   /**
    * Get constraints for a range of cells, filled by the component.
    * @param nrow the number of rows taken.
    * @param ncol the number of columns taken.
    */
   public Constraints at(int row, int col, int nrow, int ncol) {
      return at(row, col, nrow, ncol, H_FILL | V_FILL);
   }

   /**
    * Get constraints for a range of cells.
    * @param nrow the number of rows taken.
    * @param ncol the number of columns taken.
    * @param flags the position and fill flags described above.
    */
   public Constraints at(int row, int col, int nrow, int ncol, int flags) {
      Constraints c = new Constraints();
      // LEFT is tested before RIGHT and TOP before BOTTOM, so a flag sum holding both sides takes
      // the first one. The values 2 and 16 are never tested: a sum with neither side bit is
      // centered. For example, 17 gives h 0 and v 1, which is WEST.
      int h = (flags & LEFT) != 0 ? 0 : ((flags & RIGHT) != 0 ? 2 : 1);
      int v = (flags & TOP) != 0 ? 0 : ((flags & BOTTOM) != 0 ? 2 : 1);
      boolean hfill = (flags & H_FILL) != 0;
      boolean vfill = (flags & V_FILL) != 0;

      c.gridy = row;
      c.gridx = col;
      c.gridheight = nrow;
      c.gridwidth = ncol;
      // Each constraints object gets its own Insets, so changing c.insets in place leaves the
      // layout's insets and other components alone.
      c.insets = (Insets) insets.clone();
      c.anchor = anchors[v][h];
      c.fill = hfill ? (vfill ? GridBagConstraints.BOTH :
         GridBagConstraints.HORIZONTAL) :
         (vfill ? GridBagConstraints.VERTICAL : GridBagConstraints.NONE);
      // The weights follow the fill flags. setWeightX and setWeightY can replace them after at()
      // returns.
      c.weightx = hfill ? 1 : 0;
      c.weighty = vfill ? 1 : 0;

      return c;
   }

   /**
    * Constraints whose weights can be set in a chain of calls.
    */
   public static class Constraints extends GridBagConstraints {
      /**
       * Set the share of extra width the column takes.
       */
      public Constraints setWeightX(double weightx) {
         this.weightx = weightx;
         return this;
      }

      /**
       * Set the share of extra height the row takes.
       */
      public Constraints setWeightY(double weighty) {
         this.weighty = weighty;
         return this;
      }
   }

   /**
    * Each flag is a distinct bit, so adding flags and or-ing them give the same sum.
    */
   private static final int LEFT = 1;
   private static final int RIGHT = 4;
   private static final int TOP = 8;
   private static final int BOTTOM = 32;
   private static final int H_FILL = 64;
   private static final int V_FILL = 128;
   // anchors by [top, middle, bottom][left, center, right]
   private static final int[][] anchors = {
      {GridBagConstraints.NORTHWEST, GridBagConstraints.NORTH,
       GridBagConstraints.NORTHEAST},
      {GridBagConstraints.WEST, GridBagConstraints.CENTER,
       GridBagConstraints.EAST},
      {GridBagConstraints.SOUTHWEST, GridBagConstraints.SOUTH,
       GridBagConstraints.SOUTHEAST}};
   /**
    * This is the template cloned into every constraints object by at().
    */
   private Insets insets;
}
