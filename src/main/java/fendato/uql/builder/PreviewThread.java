/*
 * Runs the current query property's preview on its own thread, then clears the action's previewing
 * flag and puts the preview icon back on the button.
 */
package fendato.uql.builder;

class PreviewThread extends Thread {
   PreviewThread(XBuildPanePreviewAction outer) {
      this.outer = outer;
   }

   public void run() {
      ((QueryProperty) this.outer.pane.currpane).preview();
      this.outer.previewing = false;
      this.outer.pane.previewB.setIcon(this.outer.previewIcon);
   }

   private final XBuildPanePreviewAction outer;
}
