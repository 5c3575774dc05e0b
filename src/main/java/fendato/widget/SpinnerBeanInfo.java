/*
 * Supplies the bean icons for a spinner. Both 16 and 32 pixel kinds, mono or color, load a GIF
 * resource and scale it to that size; any other kind gets null.
 */
package fendato.widget;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.SimpleBeanInfo;

/**
 * Spinner beans info.
 */
public class SpinnerBeanInfo extends SimpleBeanInfo {
   @Override
   public Image getIcon(int iconKind) {
      if(iconKind == BeanInfo.ICON_MONO_16x16 ||
         iconKind == BeanInfo.ICON_COLOR_16x16) {
         Image img = loadImage("beans/SpinnerBean.gif");

         // Mono and color requests share one image, and the scaling forces the requested size
         // whatever the file's own dimensions.
         return img.getScaledInstance(16, 16, Image.SCALE_SMOOTH);
      }

      if(iconKind == BeanInfo.ICON_MONO_32x32 ||
         iconKind == BeanInfo.ICON_COLOR_32x32) {
         Image img = loadImage("beans/SpinnerBean32.gif");

         return img.getScaledInstance(32, 32, Image.SCALE_SMOOTH);
      }

      return null;
   }
}
