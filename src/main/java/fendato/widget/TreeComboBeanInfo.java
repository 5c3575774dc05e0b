/*
 * Gives builder tools an icon for the tree combo bean; colour and mono requests of one size share
 * a GIF, scaled smoothly to that size.
 */
package fendato.widget;

import java.awt.Image;
import java.beans.SimpleBeanInfo;

/**
 * Bean info class for <tt>TreeCombo</tt> component.
 */
public class TreeComboBeanInfo extends SimpleBeanInfo {
   /**
    * Get the default icon.
    */
   public Image getIcon(int type) {
      if(type == ICON_COLOR_16x16 || type == ICON_MONO_16x16)
         return loadImage("beans/TreeComboBean.gif").getScaledInstance(16, 16, Image.SCALE_SMOOTH);
     
      if(type == ICON_COLOR_32x32 || type == ICON_MONO_32x32)
         return loadImage("beans/TreeComboBean32.gif").getScaledInstance(32, 32, Image.SCALE_SMOOTH);
 
      // Other icon types return null.
      return null;
   }
}
