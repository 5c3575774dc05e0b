package fendato.report.design.action;

import fendato.report.Common;

import java.awt.Image;
import java.awt.event.ActionListener;

/**
 * A designer action: a command shown as a tool bar button or menu item,
 * with a label (also its tool tip and cursor name), an icon resource and a
 * mnemonic. Subclasses perform the command in actionPerformed.
 */
public abstract class DesignAction implements ActionListener {
   /**
    * Create an action.
    * @param label the label of the action.
    * @param icon the resource path of the action's icon, null for none.
    * @param mnemonic the mnemonic key.
    */
   public DesignAction(String label, String icon, char mnemonic) {
      this.label = label;
      this.icon = icon;
      this.mnemonic = mnemonic;
   }

   /**
    * Get the label of the action.
    */
   public String getLabel() {
      return label;
   }

   /**
    * Get the resource path of the icon.
    * @return the path, null if the action has no icon.
    */
   public String getIconResource() {
      return icon;
   }

   /**
    * Get the icon image, loaded from the icon resource.
    * @return the image, null if the action has no icon or it can't be read.
    */
   public Image getIconImage() {
      // The image is loaded again on every call; nothing is cached here.
      return icon == null ? null : Common.getImage(this, icon);
   }

   private String label;
   private String icon;
   private char mnemonic;
}
