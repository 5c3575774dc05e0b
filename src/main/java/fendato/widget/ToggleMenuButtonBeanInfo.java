/*
 * Supplies builder tools with an icon for the toggle menu button bean, choosing one of two GIFs by
 * icon type and scaling it smoothly to a 16 or 32 pixel square.
 */
package fendato.widget;

import java.awt.Image;
import java.beans.SimpleBeanInfo;

/**
 * Bean info class for ToggleMenuButton component.
 */
public class ToggleMenuButtonBeanInfo extends SimpleBeanInfo {
   /**
    * Get the default icon.
    */
   public Image getIcon(int type){
      if(type == ICON_COLOR_16x16 || type == ICON_MONO_16x16)
         return loadImage("beans/ToggleMenuButtonBean.gif").getScaledInstance(16, 16, Image.SCALE_SMOOTH);
      
      if(type == ICON_COLOR_32x32 || type == ICON_MONO_32x32)
         return loadImage("beans/ToggleMenuButtonBean32.gif").getScaledInstance(32, 32, Image.SCALE_SMOOTH);
 
      // Any other icon type gets no icon.
      return null;
   }
}
