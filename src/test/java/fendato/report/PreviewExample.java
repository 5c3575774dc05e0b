package fendato.report;

/**
 * Shows the preview window of a report of 200 rows (PreviewTest's report),
 * opened as Migrator's main opens it. With -Dprint=true the pages are
 * printed too; with -Dprint.image.dir=DIR they are printed into image files
 * in DIR instead of on a printer.
 */
public class PreviewExample {
   public static void main(String[] args) {
      PreviewView view = Previewer.createPreviewer();

      view.setExitOnClose(true);
      view.zoom(-1);
      view.pack();
      view.setVisible(true);
      view.print(PreviewTest.createReport());

      if("true".equals(ReportEnv.getProperty("print"))) {
         view.printAction();
      }
   }
}
