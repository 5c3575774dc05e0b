package fendato.widget;

import java.awt.Image;
import java.beans.SimpleBeanInfo;

public class DateTimeComboBeanInfo extends SimpleBeanInfo {
  /**
   * This method returns images for this JavaBean.
   * @param kind value can be: ICON_COLOR_16x16, ICON_COLOR_32x32 ,
   * ICON_MONO_16x16 or ICON_MONO_32x32.
   */
  public Image getIcon(int kind) {
    switch (kind) {
    case ICON_COLOR_16x16:
    case ICON_MONO_16x16:
      // Color and mono requests share one image, scaled to exactly 16x16 whatever the file's size.
      return loadImage("beans/DateTimeComboBean.gif").
        getScaledInstance(16, 16, Image.SCALE_SMOOTH);
    case ICON_COLOR_32x32:
    case ICON_MONO_32x32:
      return loadImage("beans/DateTimeComboBean32.gif").
        getScaledInstance(32, 32, Image.SCALE_SMOOTH);
    }

    // Any kind other than the four icon constants falls through to here, so callers get null
    // rather than an image.
    return null;
  }
}
