package fendato.widget;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * VFlowLayout lays the components out from top to bottom in one column,
 * each at its preferred size. The alignment is a sum of flags: across
 * (1 left, 2 center, 4 right) and down (8 top, 16 middle, 32 bottom); a
 * missing one is left or top. E.g. 34 puts the column at the bottom,
 * centered across.
 */
public class VFlowLayout implements LayoutManager {
   /**
    * Create a layout.
    * @param align the alignment flags.
    * @param hgap the space between the column and the left and right edges.
    * @param vgap the space between components, and at the top and bottom.
    */
   public VFlowLayout(int align, int hgap, int vgap) {
      this.align = align;
      this.hgap = hgap;
      this.vgap = vgap;
   }

   public void addLayoutComponent(String name, Component comp) {
   }

   public void removeLayoutComponent(Component comp) {
   }

   public Dimension preferredLayoutSize(Container parent) {
      Insets ins = parent.getInsets();
      Dimension size = getColumnSize(parent);

      return new Dimension(size.width + hgap * 2 + ins.left + ins.right,
         size.height + vgap * 2 + ins.top + ins.bottom);
   }

   /**
    * Minimum equals preferred, so the parent is never asked to squeeze a component below its
    * preferred size.
    */
   public Dimension minimumLayoutSize(Container parent) {
      return preferredLayoutSize(parent);
   }

   public void layoutContainer(Container parent) {
      Insets ins = parent.getInsets();
      Dimension size = parent.getSize();
      int width = size.width - ins.left - ins.right;
      int height = size.height - ins.top - ins.bottom;
      int y = ins.top + vgap;

      if((align & MIDDLE) != 0) {
         // MIDDLE wins over BOTTOM when both are set. The column is centered in the inner height
         // and vgap is ignored. E.g. inner height 200 and column 100 give y = top inset + 50.
         y = ins.top + (height - getColumnSize(parent).height) / 2;
      }
      else if((align & BOTTOM) != 0) {
         // The column ends vgap above the bottom inset, mirroring the top gap of the default
         // placement.
         y = size.height - ins.bottom - vgap - getColumnSize(parent).height;
      }

      for(int i = 0; i < parent.getComponentCount(); i++) {
         Component comp = parent.getComponent(i);

         // Hidden components get no bounds and no gap, which matches what getColumnSize counts.
         if(!comp.isVisible()) {
            continue;
         }

         Dimension psize = comp.getPreferredSize();
         int x = ins.left + hgap;

         if((align & CENTER) != 0) {
            // CENTER wins over RIGHT and ignores hgap. E.g. inner width 100 and a 40 wide
            // component give x = left inset + 30.
            x = ins.left + (width - psize.width) / 2;
         }
         else if((align & RIGHT) != 0) {
            x = size.width - ins.right - hgap - psize.width;
         }

         comp.setBounds(x, y, psize.width, psize.height);
         y += psize.height + vgap;
      }
   }

   /**
    * Size of the column of visible components with the gaps between them.
    */
   private Dimension getColumnSize(Container parent) {
      Dimension size = new Dimension(0, 0);
      int n = 0;

      for(int i = 0; i < parent.getComponentCount(); i++) {
         Component comp = parent.getComponent(i);

         if(comp.isVisible()) {
            Dimension psize = comp.getPreferredSize();

            size.width = Math.max(size.width, psize.width);
            size.height += psize.height;
            n++;
         }
      }

      // Gaps come only between visible components: n of them get n - 1 gaps, and none gives 0
      // rather than -vgap. E.g. three 20 high components with vgap 5 make 60 + 10 = 70.
      size.height += Math.max(0, n - 1) * vgap;
      return size;
   }

   private static final int CENTER = 2;
   private static final int RIGHT = 4;
   private static final int MIDDLE = 16;
   private static final int BOTTOM = 32;
   private int align, hgap, vgap;
}
