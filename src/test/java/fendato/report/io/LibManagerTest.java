/*
 * Loads a library file, changes its table styles and scripts, saves it to bytes and loads those
 * bytes into a second LibManager, which must show the changed content. createLibraryFile zips the
 * test library folders into a temporary file, and names sorts an enumeration so results can be
 * compared as strings. The listener collects each change event as its id and command, and the test
 * checks them in the order they were made.
 */
package fendato.report.io;

import fendato.report.BeanSheet;
import fendato.report.LibManager;
import fendato.report.ReportSheet;
import fendato.report.TabularSheet;
import fendato.report.internal.TextElementDef;
import fendato.report.internal.TextFieldElementDef;
import fendato.report.style.XTableStyle;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.TreeSet;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The report library: loading a library file, changing its table styles
 * and scripts, saving it and loading it again.
 */
public class LibManagerTest {
   /**
    * A relative path, so the tests must run from the project's root folder.
    */
   static final String LIB = "src/test/resources/fendato/report/io/library/";

   /**
    * A library file is loaded, a table style and a script are added,
    * renamed and removed, and the saved library loads again with the same
    * content; the listeners hear each change.
    */
   @Test
   public void loadsChangesSavesAndReloadsALibrary() throws Exception {
      LibManager lib = new LibManager();
      // Final so the anonymous listener can add to it.
      final Vector events = new Vector();

      lib.loadLibrary(createLibraryFile().getPath());

      assertEquals("[Blue]", names(lib.getTableStyles()));
      assertEquals("[hello]", names(lib.getScripts(1)));
      assertEquals("[Logo]", names(lib.getBeans()));
      assertEquals("[Params]", names(lib.getParameterSheets()));
      assertEquals("[Meta]", names(lib.getMetaReports()));
      // Color(255) packs the RGB value 0x0000FF, which is pure blue.
      assertEquals(new Color(255),
                   lib.getTableStyle("Blue").getRegionAttribute(0, "Background"));
      assertTrue(lib.getScript("hello", 1).contains("return \"Hello \" + name;"));

      BeanSheet bean = lib.getBean("Logo");

      assertEquals("Fendato Fruit Co.",
                   ((TextElementDef) bean.getElement(0)).getText());
      assertEquals("Text1", bean.getBeanPropertyDefinition("title").getElementID());

      TabularSheet params = lib.getParameterSheet("Params");

      assertEquals("region",
                   ((TextFieldElementDef) params.getElement(0, 1, 0)).getName());

      // The listener is added after loading, so only the later changes are recorded.
      lib.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            events.addElement(evt.getID() + " " + evt.getActionCommand());
         }
      });

      // A second copy of Blue is read from its file, so making it red leaves the loaded Blue
      // unchanged.
      XTableStyle red = XTableStyle.getXTableStyle(null,
         new FileInputStream(LIB + "style/Blue"));
      red.setRegionAttribute(0, "Background", Color.red);

      lib.setTableStyle("Red", red);
      lib.setScript("bye", "function bye() {\n}\n", 1);
      lib.renameScript("bye", "farewell", 1);
      // a table style is renamed by storing it under its new name
      lib.setTableStyle("Crimson", lib.getTableStyle("Red"));
      lib.setTableStyleComment("Crimson", "Dark red");
      lib.removeTableStyle("Red");
      lib.removeTableStyle("Blue");
      lib.removeScript("hello", 1);

      // Renaming a script is reported as SCRIPT_MODIFIED under the new name, and setting a style
      // comment adds no event.
      assertEquals("[" + LibManager.STYLE_ADDED + " Red, " +
                   LibManager.SCRIPT_ADDED + " bye, " +
                   LibManager.SCRIPT_MODIFIED + " farewell, " +
                   LibManager.STYLE_ADDED + " Crimson, " +
                   LibManager.STYLE_REMOVED + " Red, " +
                   LibManager.STYLE_REMOVED + " Blue, " +
                   LibManager.SCRIPT_REMOVED + " hello]", events.toString());

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      lib.save(out);

      LibManager lib2 = new LibManager();
      // Loads the saved bytes into a second manager, so every check below reads what save wrote.
      lib2.loadLibrary(new ByteArrayInputStream(out.toByteArray()));

      assertEquals("[Crimson]", names(lib2.getTableStyles()));
      assertEquals("Dark red", lib2.getTableStyleComment("Crimson"));
      assertEquals(Color.red,
                   lib2.getTableStyle("Crimson").getRegionAttribute(0, "Background"));
      assertEquals("[farewell]", names(lib2.getScripts(1)));
      assertEquals("function bye() {\n}\n", lib2.getScript("farewell", 1));
      assertNull(lib2.getScript("hello", 1));
      assertEquals("[Logo]", names(lib2.getBeans()));
      assertEquals("Fendato Fruit Co.",
         ((TextElementDef) lib2.getBean("Logo").getElement(0)).getText());
      assertEquals("ElementProperty", "Text",
         lib2.getBean("Logo").getBeanPropertyDefinition("title").getElementProperty());
      assertEquals("East", ((TextFieldElementDef) lib2.getParameterSheet("Params")
         .getElement(0, 1, 0)).getText());

      ReportSheet meta = (ReportSheet) lib2.getMetaReport("Meta");

      meta.setCurrentHeader(256);
      assertEquals("Company report",
                   ((TextElementDef) meta.getHeaderElement(0)).getText());
      assertEquals(1, meta.getAllElements().size());
   }

   /**
    * Zip the entries of the library folder into a library file.
    */
   static File createLibraryFile() throws Exception {
      // The temporary file is removed when the JVM exits.
      File srl = File.createTempFile("library", ".srl");
      ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(srl));
      String[] folders = {"style", "script", "bean", "parameterSheet",
                          "metaReport"};

      for(int i = 0; i < folders.length; i++) {
         File[] files = new File(LIB + folders[i]).listFiles();

         for(int j = 0; j < files.length; j++) {
            FileInputStream in = new FileInputStream(files[j]);

            // Each entry is named folder/file, so the zip keeps the library's folder layout.
            zip.putNextEntry(new ZipEntry(folders[i] + "/" + files[j].getName()));
            in.transferTo(zip);
            in.close();
         }
      }

      zip.close();
      srl.deleteOnExit();
      return srl;
   }

   static String names(java.util.Enumeration names) {
      // The TreeSet sorts the names and drops duplicates, so the result does not depend on the
      // enumeration's order and prints as [a, b].
      return new TreeSet(Collections.list(names)).toString();
   }
}
