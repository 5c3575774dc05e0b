package fendato.uql.builder;

/**
 * Preloads data of the build pane in the background.
 */
class XBuildPanePreloadThread extends Thread {
   XBuildPanePreloadThread(XBuildPane pane) {
      this.pane = pane;
      // Preloading runs at normal priority so it does not starve the UI thread.
      setPriority(Thread.NORM_PRIORITY);
   }

   /**
    * pane.preload runs on this thread, not on the thread that calls start.
    */
   public void run() {
      pane.preload();
   }

   private final XBuildPane pane;
}
