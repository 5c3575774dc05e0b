/*
 * Tests XNodeTableLens over query results of three kinds. One is a generated XTableNode large
 * enough to cross PagedTableLens.threshold; its rows go to one file in the cache directory and are
 * read back out of order. The others are an XSequenceNode tree and an empty result, which are
 * checked for counts, names and values. In each case lens row 0 holds the column names, so data
 * row i sits at lens row i + 1.
 */
package fendato.report.lens;

import static org.junit.Assert.*;

import fendato.report.ReportEnv;
import fendato.report.lens.xnode.XNodeTableLens;
import fendato.uql.XNode;
import fendato.uql.XSequenceNode;
import fendato.uql.XTableNode;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A query result read into XNodeTableLens: past the paging threshold the
 * rows of PagedTableLens go to a file and are read back from it.
 */
public class PagedTableLensTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * A query result of n rows: (i, "row i").
    */
   static XTableNode result(final int n) {
      // A cursor over n generated rows. row starts at -1, and next advances it and reports whether
      // it is still below n, so rows 0 to n - 1 are seen. getObject reads the current row, and
      // rewind goes back before the first row.
      return new XTableNode() {
         public boolean next() {
            return ++row < n;
         }

         public int getColCount() {
            return 2;
         }

         public String getName(int col) {
            return (col == 0) ? "id" : "name";
         }

         public Class getType(int col) {
            return (col == 0) ? Integer.class : String.class;
         }

         public Object getObject(int col) {
            return (col == 0) ? (Object) new Integer(row) : "row " + row;
         }

         public boolean rewind() {
            row = -1;
            return true;
         }

         public boolean isRewindable() {
            return true;
         }

         int row = -1;
      };
   }

   @Test
   public void largeResultIsPagedThroughItsFile() throws Exception {
      // Points the cache directory at the temporary folder, so the file count below sees only this
      // lens's file.
      ReportEnv.setProperty("replet.cache.directory", tmp.getRoot().getPath());
      // Twice the threshold plus 5 makes sure rows run past the threshold.
      int n = PagedTableLens.threshold * 2 + 5;
      XNodeTableLens lens = new XNodeTableLens(result(n));

      assertEquals(n + 1, lens.getRowCount());
      assertEquals(1, lens.getHeaderRowCount());
      assertEquals("name", lens.getObject(0, 1));
      assertEquals(Integer.class, lens.getColType(0));

      // wait for the rows past the threshold to be written
      for(int i = 0; i < 600 && lens.getPendingRows() != 0; i++) {
         // Polls every 50 ms, at most 600 times (about 30 seconds), until no rows are pending.
         Thread.sleep(50);
      }

      assertEquals(0, lens.getPendingRows());
      File[] files = tmp.getRoot().listFiles();
      assertEquals(1, files.length);
      assertTrue(files[0].length() > 0);

      // read back from the file, in any order
      for(int r = n; r > 0; r -= 997) {
         // Walks down from the last row in steps of 997, touching rows spread through the file;
         // lens row r holds generated row r - 1.
         assertEquals(new Integer(r - 1), lens.getObject(r, 0));
         assertEquals("row " + (r - 1), lens.getObject(r, 1));
      }

      // With n + 1 rows, n is the last index, so moreRows(n) holds and moreRows(n + 1) does not.
      assertTrue(lens.moreRows(n));
      assertFalse(lens.moreRows(n + 1));

      // a cell set on the lens overrides the row
      lens.setObject(n, 1, "last");
      assertEquals("last", lens.getObject(n, 1));
   }

   @Test
   public void smallAndEmptyResults() {
      // Three person nodes, each with a name and an age child, become three rows with columns
      // named after the children.
      XSequenceNode seq = new XSequenceNode("people");

      for(int i = 0; i < 3; i++) {
         XNode person = new XNode("person");
         XNode name = new XNode("name");
         XNode age = new XNode("age");

         name.setValue("p" + i);
         age.setValue(new Integer(20 + i));
         person.addChild(name);
         person.addChild(age);
         seq.addChild(person);
      }

      XNodeTableLens lens = new XNodeTableLens(seq);

      assertEquals(4, lens.getRowCount());
      assertEquals(2, lens.getColCount());
      assertEquals("age", lens.getObject(0, 1));
      assertEquals("p2", lens.getObject(3, 0));
      assertEquals(new Integer(21), lens.getObject(2, 1));
      // This small result reports -1 pending rows, unlike the 0 the paged lens reaches once its
      // file is written.
      assertEquals(-1, lens.getPendingRows());

      // A result with no rows still yields the header row of its column names.
      XNodeTableLens empty = new XNodeTableLens(result(0));

      assertEquals(1, empty.getRowCount());
      assertFalse(empty.moreRows(1));
      assertEquals("id", empty.getObject(0, 0));
   }
}
