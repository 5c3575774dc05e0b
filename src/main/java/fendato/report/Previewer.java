package fendato.report;

/**
 * Previewer creates the windows that preview reports.
 *
 * @see PreviewView
 */
public class Previewer {
   /**
    * Create a preview window that shows the pages of a report one at a
    * time, with buttons and a page number field to page through them.
    */
   public static PreviewView createPreviewer() {
      // Each call makes a new window with its own pane, and nothing is shared between previews.
      return new PreviewView(new PagedPreviewPane());
   }
}
