/*
 * Window listener that sends a close request on a CustomDataViewDialog to that dialog's dialogExit
 * method.
 */
package fendato.report.design.dataview;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CustomDataViewDialogClosure extends WindowAdapter {
   CustomDataViewDialogClosure(CustomDataViewDialog dlg) {
      this.dlg = dlg;
   }

   public void windowClosing(WindowEvent evt) {
      dlg.dialogExit();
   }

   private final CustomDataViewDialog dlg;
}
