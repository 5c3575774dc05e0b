package fendato.widget;

import java.awt.Image;
import java.beans.SimpleBeanInfo;

/**
 * Bean info class for the TimeSpinner component.
 *
 * @see fendato.widget.TimeSpinner
 * 
 */
public class TimeSpinnerBeanInfo extends SimpleBeanInfo {
   /**
    * Get the default icon.
    */
   public Image getIcon(int type){
      // Mono requests get the same color image as color ones; both 16x16 kinds share one file,
      // scaled to 16 pixels square.
      if(type == ICON_COLOR_16x16 || type == ICON_MONO_16x16)
         return loadImage("beans/TimeSpinnerBean.gif").getScaledInstance(16, 16, Image.SCALE_SMOOTH);
     
      if(type == ICON_COLOR_32x32 || type == ICON_MONO_32x32)
         return loadImage("beans/TimeSpinnerBean32.gif").getScaledInstance(32, 32, Image.SCALE_SMOOTH);
 
      // Any other icon kind has no image here.
      return null;
   }
}
