/*
 * Toggles query preview. Triggered on a QueryProperty pane, it sets previewing, puts the cancel
 * icon on the button and starts a PreviewThread. Triggered again while previewing, it cancels the
 * pane's query and restores the preview icon. PreviewThread also clears the flag and restores the
 * icon when the preview ends, which is why previewing and previewIcon are package-visible.
 */
package fendato.uql.builder;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The preview action.
 */
class XBuildPanePreviewAction extends AbstractAction {
   XBuildPanePreviewAction(XBuildPane pane, String name) {
      super(name);
      this.pane = pane;
      previewing = false;

      putValue(SMALL_ICON, "images/preview.gif");
      // Both icons are loaded from resources relative to this class so the button can switch
      // between them.
      previewIcon = new ImageIcon(getClass().getResource("images/preview.gif"));
      cancelIcon = new ImageIcon(getClass().getResource("images/cancel.gif"));
   }

   public void actionPerformed(ActionEvent evt) {
      if(previewing) {
         pane.cancelQuery();
         previewing = false;
         pane.previewB.setIcon(this.previewIcon);

         return;
      }

      if(pane.currpane instanceof QueryProperty) {
         previewing = true;
         pane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         pane.previewB.setIcon(cancelIcon);

         synchronized("LOCK") {
            try {
               (new PreviewThread(this)).start();
            }
            catch(Exception ex) {
               // ignore it
            }
         }

         // start() returns at once, so the wait cursor is reset right after the thread launches,
         // not when the preview finishes.
         pane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
   }

   boolean previewing;
   Icon previewIcon;
   private Icon cancelIcon;
   final XBuildPane pane;
}
