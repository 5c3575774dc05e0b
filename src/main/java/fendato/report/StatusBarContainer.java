package fendato.report;

import java.awt.Container;

/**
 * Container tied to a status scroll bar of the preview pane.
 */
class StatusBarContainer extends Container {
   /**
    * The scroll bar is kept for the life of this container.
    */
   StatusBarContainer(PreviewPane.StatusScrollBar sbar) {
      this.sbar = sbar;
   }

   private final PreviewPane.StatusScrollBar sbar;
}
