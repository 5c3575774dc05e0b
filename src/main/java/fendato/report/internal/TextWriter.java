/*
 * Converts one laid-out report page into plain text by snapping the bounds of its paintables onto
 * a coarse grid of x and y lines. layoutPage must run before writePage: it groups sections and
 * grids with the paintables they enclose in sectionVec, collects merged edge coordinates in xv and
 * yv, and fills matrix, spans and spanmap with the index of the paintable anchored at each cell.
 * writePage then walks the matrix row by row and hands each anchored index to writePaintable,
 * which dispatches by type to the table, painter, text, section and grid writers. Sections and
 * grids go through writeContainer, which rebuilds the same kind of grid locally for their
 * children.
 */
package fendato.report.internal;

import fendato.report.Common;
import fendato.report.Paintable;
import fendato.report.Painter;
import fendato.report.ReportElement;
import fendato.report.StylePage;
import fendato.report.TableLens;
import fendato.report.TextBoxElement;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.PrintWriter;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Convert this print layout to text.
 *
 */
public abstract class TextWriter {
   /**
    * Only stores the page and page number; no layout state exists until layoutPage is called.
    */
   public TextWriter(StylePage page, int pn) {
      this.page = page;
      this.pn = pn;
   }

   protected void layoutPage() {
      // each section or grid gets its own container
      for(int i=0; i<page.getPaintableCount(); i++) {
	 Paintable comp = page.getPaintable(i);

	 if(comp instanceof ShapePaintable) {
	    continue;
	 }

	 if(comp instanceof SectionPaintable || comp instanceof GridPaintable) {
	    Vector vec = new Vector();
	    vec.add(comp);
	    sectionVec.add(vec);
	 }
      }

      // Seeds both coordinate lists with 0 so the page grid always starts at the origin.
      xv.addElement(new Integer(0));
      yv.addElement(new Integer(0));

      for(int i=0; i<page.getPaintableCount(); i++) {
	 if(page.getPaintable(i) instanceof ShapePaintable) {
	    continue;
	 }

	 Rectangle r = page.getPaintable(i).getBounds();

	 if(r.width == 0 || r.height == 0) continue;

	 // With isChild true this call also records the index in the enclosing containers' vectors;
	 // such children add no lines to the page grid because their container lays them out.
	 if(findContainer(i, true) != null) {
	    continue;
	 }

	 int x[] = new int[] {r.x, r.x+r.width};
	 int y[] = new int[] {r.y, r.y+r.height};

	 adjust(xv, yv, x, y);
      }

      // Only the x lines are subdivided here (threshold 5); y lines stay as collected.
      breakCells(xv, yv, 5);

      // construct a matrix
      matrix = new int[yv.size()-1][xv.size()-1];
      spans = new Dimension[yv.size()-1][xv.size()-1];

      for(int r=0; r<matrix.length; r++) {
         for(int c=0; c<matrix[r].length; c++) {
	    matrix[r][c] = -1;
         }
      }

      for(int i=0; i<page.getPaintableCount(); i++) {
	 if(page.getPaintable(i) instanceof ShapePaintable) {
	    continue;
	 }

	 Rectangle r = page.getPaintable(i).getBounds();

	 if(r.width == 0 || r.height == 0) continue;

	 // skip containee
	 if(findContainer(i, false) != null) {
	    continue;
	 }

	 // ex=true keeps the start index below the last line so it is a valid cell; the end search
	 // starts at the start index and may return the last line. Example: yv=[0,20,50,80], y=20,
	 // height=30 gives row 1, end index 2, so h=1.
	 int row = find(yv, r.y, 0, true);
	 int col = find(xv, r.x, 0, true);
	 int h = find(yv, r.y + r.height, row, false) - row;
	 int w = find(xv, r.x + r.width, col, false) - col;

	 // A single-cell paintable gets w=h=1; its span loop only hits (0,0) and records nothing in
	 // spanmap.
	 matrix[row][col] = i;
   // the span info is stored in a separate map. This allows
   // the other cells to remain -1 which indicates these are empty cells
   // that can be printed.

   if(h > 0 || w > 0) {
     spans[row][col] = new Dimension(w, h);
     for(int dr = 0; dr < h; dr++) {
       for(int dc = 0; dc < w; dc++) {
         if(dr <= 0 && dc <= 0) {
           continue;
         }

         // store this info using a map, instead of in the
         // matrix so the matrix cell won't block the normal flow. For example,
         // in this case:
         // ---
         // | |
         // ---
         // /-/|
         // | ||
         // ---
         // having one matrix cell covering both rows will block the flow
         // between them, which is not the original layout.
         spanmap.put(new Point(col + dc, row + dr), "");
       }
     }
   }
      }

      postProcess(matrix);
   }

   /**
    * Rewrites the trailing run of empty cells in each row, scanning from the right, leaving values
    * negative so they still read as empty. Every empty cell whose left neighbour is also empty
    * becomes MIN_VALUE and the leftmost cell of the run gets minus the run length. Example:
    * [3,-1,-1,-1] becomes [3,-3,MIN,MIN]. A row with a non-negative last cell is unchanged, and a
    * row of all empty cells keeps -1 in column 0.
    */
   private static void postProcess(int[][] matrix) {
      for(int r=0; r<matrix.length; r++) {
         int w = 1;

         for(int c=matrix[r].length-1; c>0; c--) {
	    if(matrix[r][c] < 0 && matrix[r][c-1] < 0) {
	       matrix[r][c] = Integer.MIN_VALUE;
	       w++;
	    }
	    else {
	       if(matrix[r][c] < 0) {
		  matrix[r][c] = -w;
	       }
	       break;
	    }
         }
      }
   }

   /**
    * Only BasePaintable entries produce output; for them a newline, space or tab element emits its
    * separator before any content.
    */
   protected void writePaintable(PrintWriter writer, int i) {
      if(!(page.getPaintable(i) instanceof BasePaintable)) {
	 return;
      }

      BasePaintable comp = (BasePaintable)page.getPaintable(i);
      ReportElement elem = comp.getElement();


      // A paintable with no element is written only when it is a grid.
      if(elem == null) {
         if(comp instanceof GridPaintable) {
            writeGrid(writer, (GridPaintable) comp);
         }
	 return;
      }

      if(elem instanceof NewlineElementDef) {
         writer.println("");
      }
      else if(elem instanceof SpaceElementDef) {
         writer.print(" ");
      }
      else if(elem instanceof TabElementDef) {
         writer.print("\t");
      }

      String mapname = null;

      if(comp instanceof PainterPaintable) {
         Painter painter = ((PainterPaintable)comp).getPainter();

         if(painter instanceof TextPainter) {
            // Text painters are written as a text box here, and the same paintable still goes on
            // to writePainter below.
            writeTextBox(writer, (PainterPaintable) comp,
                         (TextPainter) painter, elem, "");
         }

         ((PainterPaintable)comp).getHyperlink();
         ((PainterPaintable)comp).getHyperlinkAreas();
         painter.isScalable();
      }
      else if(comp instanceof TextPaintable) {
         fendato.report.Hyperlink.Ref hyperlink = ((TextPaintable)comp).getHyperlink();
         int alignment = ((TextPaintable)comp).getAlignment();
      }

      if(comp instanceof PainterPaintable) {
	 PainterPaintable painter = (PainterPaintable) comp;
	 Painter p = painter.getPainter();

         writePainter(writer, (PainterPaintable) comp, i, mapname);
      }
      else if(comp instanceof SectionPaintable) {
         writeSection(writer, (SectionPaintable) comp);
      }
      else if(comp instanceof TablePaintable) {
	 TableLens table = (TableLens)
	    ((TablePaintable)comp).getTable();

         writeTable(writer, (TablePaintable) comp, table, i, -1);
      }
      else if(comp instanceof TextPaintable) {
         String str = ((TextPaintable) comp).getText();

         // extended style bit on the element font
         if((elem.getFont().getStyle() & 0x400) != 0) {
            str = str.toUpperCase();
         }

         writeText(writer, str, elem.getFont());
      }

      writer.flush();
   }

   /**
    * Prints text only when the prepared painter is a field painter and specifically a text field
    * or text area, each followed by a line break.
    */
   protected void writePainter(PrintWriter writer, PainterPaintable painter,
                               int i, String mapname)
   {
      Painter pt = painter.preparePainter();

      if(pt instanceof FieldPainter) {
         ReportElement elem = painter.getElement();
         FieldPainter pt2 = (FieldPainter) pt;
         Enumeration fields = pt2.getHiddenFieldNames();

         while(fields.hasMoreElements()) {
            String name = (String) fields.nextElement();
            Object value = pt2.getHiddenField(name);
         }

         if(pt instanceof TextFieldPainter) {
            String text = ((TextFieldPainter)pt).getText();
            writer.println(text);
         }
         else if(pt instanceof TextAreaPainter) {
            String text = ((TextAreaPainter)pt).getText();
            writer.println(text);
         }
      }
   }

   protected void writeTextBox(PrintWriter writer, PainterPaintable comp,
                               TextPainter text, ReportElement elem,
                               String mapname)
   {
      Rectangle r = comp.getBounds();
      // The painter splits its text into lines that fit the box at the paintable's y offset; elem
      // must be a TextBoxElement or the cast below throws.
      String[] arr = text.processText(r.width,
				      r.height, comp.getYOffset());
      boolean justify = ((TextBoxElement) elem).isJustify();
      Font font = text.getFont();

      if(mapname != null && mapname.length() > 0) {
         writer.print(mapname);
      }

      for(int i=0; i<arr.length; i++) {
         // Non-justified text keeps its line breaks, while justified lines are printed back to
         // back with no separator.
         if(i > 0 && !justify) {
            writer.println("");
         }

         writer.print(arr[i]);
      }

      // The trailing space keeps the box from running into whatever is written next.
      writer.print(" ");
   }

   /**
    * Writes header rows and columns, then jumps straight to the table region, so rows and columns
    * between the headers and the region are skipped. Example: 1 header row, region y=10, height 5
    * writes rows 0 and 10 to 14. Each printed cell is followed by a tab and each visited row ends
    * with a line break.
    */
   protected void writeTable(PrintWriter writer, TablePaintable comp,
                             TableLens table, int defalignment, int wcnt)
   {
      Rectangle box = comp.getTableRegion();
      boolean form = comp.getElement().getType().equals("Form");
      int ccount = 0, rcount = 0;
      int maxrows, maxcols;
      Hashtable skips = new Hashtable();

      // current row is next row to layout
      int cr = 0;

      maxrows = box.height;
      maxcols = box.width;

      // rows holding table targets
      BitSet markRows = new BitSet(maxrows);

      TableTarget[] targets = comp.getTableTargets();

      if(targets != null) {
         for(int i=0; i<targets.length; i++) {
            markRows.set(targets[i].getRow());
         }
      }

      comp.getBounds();

      boolean pass1 = true;

      // main loop
      for(int r=0; r<box.y+box.height; r++) {
         // Reassigning r at the top of the body means the body runs for row box.y itself before
         // the loop increments it.
         if(r>=table.getHeaderRowCount() && r<box.y) {
            r = box.y;
         }

	 if(box.y + box.height == r +  1) {
	    pass1 = true;
	 }

	 boolean fheader = true, fend = true;
	 boolean needret = false;

         for(int c=0; c<box.x+box.width; c++) {
            if(c>= table.getHeaderColCount() && c<box.x) {
               c = box.x;
            }

	    if(box.x + box.width == c +  1) {
	       fheader = fend;
	       fend = false;
	    }

	    comp.getBounds();
	    Bounds pb = comp.getPrintBounds(r, c, false);

	    // Cells with no printable width (hidden or collapsed) get neither content nor a tab.
	    if(pb.width <= 0) {
	       continue;
	    }

	    writeCell(writer, comp, table, r, c, skips);

	    writer.print("\t");
	    needret = true;
	    fheader = false;
	 }

	 writer.println("");
	 fend = fheader = needret= false;
      }
   }

   protected void writeCell(PrintWriter writer, TablePaintable comp,
                            TableLens table, int r, int c,
                            Hashtable skips)
   {
      Font font = table.getFont(r, c);
      ReportElement elem = comp.getElement();
      // span.x and span.y are taken as this cell's offset inside its span; the span is kept only
      // at the span's origin or at the first row or column of the region, where a span may
      // continue from outside it, and is then extended by that offset and clipped to the region's
      // right and bottom edges.
      Rectangle span = comp.getSpanMap().get(r, c);
      Rectangle box = comp.getTableRegion();
      int rm = 0;
      int cm = 0;

      if(span != null &&
	 (span.x == 0 || c == box.x) &&
	 (span.y == 0 || r == box.y)) {
	 span.width = Math.min(span.width + span.x, box.x + box.width - c);
	 span.height = Math.min(span.height + span.y, box.y + box.height - r);
      }
      else {
	 span = null;
      }

      // empty hidden cell?
      if(box.x != table.getHeaderColCount()) {
	 cm = table.getHeaderColCount();
      }

      if(box.y != table.getHeaderRowCount()) {
	 rm = table.getHeaderRowCount();
      }

      // A cell already covered by an earlier span prints nothing, so spanned content is written
      // once.
      if(skips.get(new Point(c - cm, r - rm)) != null) {
	 return;
      }

      // Marks every cell of the span, with its remaining size. Example: a 2x2 span at c=3, r=5
      // with no shift marks (3,5), (4,5), (3,6) and (4,6), so (4,5) is skipped next.
      if(span != null && (span.width > 1 || span.height > 1)) {
	 for(int i=0; i<span.height; i++) {
	    for(int j=0; j<span.width; j++) {
	       skips.put(new Point(c - cm + j, r - rm + i),
			 new Dimension(span.width - j, span.height - i));
	    }
	 }
      }

      comp.getBounds();

      if(span != null && span.height - span.y > 1) {
	 comp.getCellClip(r, c, span, comp.getCellBounds(r, c, false),
			  1, 1, false);
      }
      else {
	 comp.getPrintBounds(r, c, false);
      }

      writeCellContent(writer, comp, table, r, c);
   }

   /**
    * Falls back to the element font when the table gives none; a null cell value prints nothing.
    * Cells spanning more than one row are wrapped through getCellText and joined with newlines,
    * others are formatted directly.
    */
   protected void writeCellContent(PrintWriter writer, TablePaintable comp,
                                   TableLens table, int r, int c)
   {
      Object obj = table.getObject(r, c);
      int caln = table.getAlignment(r, c);
      Font font = table.getFont(r, c);
      boolean wrap = table.isLineWrap(r, c);
      Rectangle span = comp.getSpanMap().get(r, c);

      if(font == null) {
	 font = comp.getElement().getFont();
      }

      if(obj == null) {
	 return;
      }

      if(span != null && span.height - span.y > 1) {
	 Bounds cb = comp.getCellBounds(r, c, false);
	 TablePaintable.CellText cell =
	       comp.getCellText(r, c, obj, cb, caln, wrap,
				font, null, span,
				comp.getCellClip(r, c, span, cb, 1, 1, false),
				1, 1);

	 if(cell != null) {
	    writeText(writer, cell.getText("\n"), font);
	 }
      }
      else {
	 writeText(writer, Tool.toString(comp.formatObject(obj)), font);
      }
   }

   /**
    * Upper-cases the text when either extended style bit is set; an empty string prints nothing,
    * otherwise the text is followed by a space separator.
    */
   protected void writeText(PrintWriter writer, Object obj, Font font) {
      if(obj == null) {
	 return;
      }

      String txt = obj.toString();

      // extended style bits on the font
      if(font != null &&
	 ((font.getStyle() & 0x200) != 0 ||
	     (font.getStyle() & 0x400) != 0)) {
	 txt = txt.toUpperCase();
      }

      if(txt.length() != 0) {
	 writer.print(txt + " ");
      }
   }

   /**
    * Write this page as text.
    */
   public void writePage(PrintWriter writer) {
      // Each matrix row ends with a line break; empty cells and cells covered by a span print
      // nothing, and each anchored index is written in column order.
      int h = (int) (page.getPageDimension().height * yratio);
      int w = (int) (page.getPageDimension().width * xratio);

      BitSet markc = new BitSet();
      BitSet markr = new BitSet();

      for(int r=0; r<matrix.length; r++) {
         for(int c=0; c<matrix[r].length; c++) {
	    if(matrix[r][c] < 0) {
               if(spanmap.get(new Point(c, r)) != null) {
	          continue;
               }

	       if(markc.get(c) && markr.get(r)) {
                  continue;
               }

               Dimension dim = getCellSize(xv, yv, r, c);

               markc.set(c);
               markr.set(r);
            }
            else {
               writePaintable(writer, matrix[r][c]);
            }
         }

         writer.println();
      }
   }

   /**
    * Finds the container vector built for this section and writes every band through
    * writeContainer, passing the section as parent so only its direct children are laid out.
    */
   protected void writeSection(PrintWriter writer, SectionPaintable section) {
      for(int i=0; i<sectionVec.size(); i++) {
         Vector vec = (Vector) sectionVec.elementAt(i);

	 if(section != vec.elementAt(0)) {
	    continue;
	 }

         Rectangle r = section.getBounds();

         for(int k=0; k < section.getSectionBandCount(); k++) {
            Rectangle b = section.getSectionBandBounds(k);
            int top = section.getTopBorder(k);
            int left = section.getLeftBorder(k);
            int bottom = section.getBottomBorder(k);
            int right = section.getRightBorder(k);

            writeContainer(writer, b, section, vec,
			   top, left, bottom, right, null, false);
         }
      }
   }

   /**
    * Walks the visible rows from the top row and every column, writing each cell region as its own
    * container with grid=true and no parent.
    */
   protected void writeGrid(PrintWriter writer, GridPaintable gridp) {
      for(int i=0; i<sectionVec.size(); i++) {
         Vector vec = (Vector) sectionVec.elementAt(i);

	 if(gridp != vec.elementAt(0)) {
	    continue;
	 }

         Rectangle r = gridp.getBounds();

	 for(int k = gridp.getTopRow();
             k < gridp.getTopRow() + gridp.getRowCount(); k++)
         {
	    for(int j = 0; j < gridp.getColCount(); j++)
            {
	       Rectangle hspan = gridp.getCellSpan(k, j);

	       // Skips cells that continue a span from the left, or from above unless on the top
	       // visible row, so a span starting above the visible rows is still written once.
	       if(hspan != null && ((hspan.y != 0 && k != gridp.getTopRow()) ||
                                    hspan.x != 0))
               {
		  continue;
	       }

               Rectangle b = gridp.getCellBounds(k, j);
               Insets in = gridp.getCellBorder(k, j);

               // A missing border is treated as zero on every side.
               if(in == null) {
                  in = new Insets(0, 0, 0, 0);
               }

               int left = in.left;
               int top = in.top;
               int right = in.right;

               writeContainer(writer, b, null, vec, top, left,
			      in.bottom, right, hspan, true);
            }
	 }
      }
   }

   /**
    * Finds the innermost enclosing container by scanning sectionVec in order: a container
    * qualifies only if it contains this paintable and lies inside the previous match, so a larger
    * container found after a smaller one is not chosen. With isChild true the index is appended to
    * every qualifying container on the way, not only the final one.
    */
   private Paintable findContainer(int i, boolean isChild) {
      Paintable comp = page.getPaintable(i);
      Rectangle cb = comp.getBounds();
      Paintable parent = null;
      Rectangle pb = new Rectangle(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
      boolean filo = comp instanceof GridPaintable;

      for(int j=0; j<sectionVec.size(); j++) {
	 Vector sec = (Vector) sectionVec.elementAt(j);

	 // A container never counts as its own parent.
	 if(sec.elementAt(0) == comp) {
	    continue;
	 }

	 Paintable iter = (Paintable) sec.elementAt(0);
	 Rectangle br = iter.getBounds();

	 if(contains(br, cb) && contains(pb, br)) {
	    // Paintable 0 with exactly the same bounds as a container is treated as top level.
	    if(br.equals(cb) && i == 0) {
	       return null;
	    }

	    // add the children before seting the new parent
	    if(isChild) {
	       sec.add(new Integer(i));
	    }

	    parent = iter;
	    pb = br;
	 }
      }

      return parent;
   }

   /**
    * Repeats the page layout for one container rectangle: its own edges seed the lines, children
    * inside it add theirs, x lines are subdivided with threshold 20, and the result is printed row
    * by row like writePage. pmap element 0 is the container and the rest are child indices.
    */
   private void writeContainer(PrintWriter writer, Rectangle r,
			   Paintable parent, Vector vec,
				int top, int left, int bottom, int right,
				Rectangle hhr,
                               boolean grid)
   {
      Vector xv2 = new Vector();
      Vector yv2 = new Vector();
      Vector pmap = new Vector();

      xv2.addElement(new Integer(r.x));
      yv2.addElement(new Integer(r.y));
      xv2.addElement(new Integer(r.x + r.width));
      yv2.addElement(new Integer(r.y + r.height));
      pmap.addElement(vec.elementAt(0));

      for(int j=1; j<vec.size(); j++) {
	 int m = ((Integer) vec.elementAt(j)).intValue();
	 Paintable comp = page.getPaintable(m);

	 // Children without an element are dropped unless they are grids, as are zero-sized children.
	 if(comp.getElement() == null && !(comp instanceof GridPaintable)) {
	    continue;
	 }

         Rectangle er = comp.getBounds();

	 if(er.width == 0 || er.height == 0) {
	    continue;
	 }

	 if(contains(r, er)) {
	    // if asked for only sub section of grid,
	    // don't include chidren outside of this section
	    if(grid || parent != null) {
	       // if inside a container (direct), the inner
	       // paintable is filtered out by findContainer()
	       Paintable ref = findContainer(m, false);

	       // in the root container?
	       if(grid && ref instanceof SectionPaintable) {
		  continue;
	       }

	       if(parent != null && parent != ref) {
		  continue;
	       }
	    }

	    int x[] = new int[] {er.x, er.x + er.width};
	    int y[] = new int[] {er.y, er.y + er.height};

	    adjust(xv2, yv2, x, y);
	    pmap.addElement(vec.elementAt(j));
         }
      }

      breakCells(xv2, yv2, 20);

      int[][] map = new int[yv2.size()-1][xv2.size()-1];
      Dimension[][] spans2 = new Dimension[yv2.size()-1][xv2.size()-1];
      Hashtable spanmap2 = new Hashtable();

      for(int k=0; k<map.length; k++) {
	 for(int j=0; j<map[k].length; j++) {
	    map[k][j] = -1;
	 }
      }

      for(int j=1; j<pmap.size(); j++) {
	 int m = ((Integer) pmap.elementAt(j)).intValue();
	 Rectangle er = page.getPaintable(m).getBounds();
	 int row = find(yv2, er.y, 0, true);
	 int col = find(xv2, er.x, 0, true);
	 int h = find(yv2, er.y + er.height, row, false) - row;
	 int w = find(xv2, er.x + er.width, col, false) - col;

	 map[row][col] = m;

	 if(h > 0 || w > 0) {
	    spans2[row][col] = new Dimension(w, h);

	    for(int p=0; p<h; p++) {
	       for(int q=0; q<w; q++) {
		  if(p > 0 || q > 0) {
		     spanmap2.put(new Point(col + q, row + p), "");
		  }
	       }
	    }
	 }
      }

      postProcess(map);

      BitSet markc = new BitSet();
      BitSet markr = new BitSet();

      for(int k=0; k<map.length; k++) {
	 for(int j=0; j<map[k].length; j++) {
            if(map[k][j] < 0) {
               if(spanmap2.get(new Point(j, k)) != null) {
		  continue;
	       }

	       if(markc.get(j) && markr.get(k)) {
                  continue;
               }

               Dimension dim = getCellSize(xv2, yv2, k, j);

               markc.set(j);
               markr.set(k);
            }
            else {
	       writePaintable(writer, map[k][j]);
            }
         }

         writer.println();
      }
   }

   /**
    * Keeps both coordinate lists sorted ascending, merging any edge within 5 units of an existing
    * line. The scan runs from the end and inserts after the first smaller line, or at the front.
    * Example: xv=[0,100]; 103 merges into 100, 50 gives [0,50,100], and -3 merges into 0.
    */
   private static void adjust(Vector xv, Vector yv, int[] x, int[] y) {
      for(int i=0; i<x.length; i++) {
         int idx = 0;

         for(idx=xv.size()-1; idx>=0; idx--) {
            int val = ((Integer) xv.elementAt(idx)).intValue();

	    if(Math.abs(x[i] - val) < 5) {
	       break;
	    }
	    else if(x[i] > val) {
	       xv.insertElementAt(new Integer(x[i]), idx+1);
	       break;
	    }
         }

	 if(idx < 0) {
	    xv.insertElementAt(new Integer(x[i]), 0);
	 }
      }

      for(int i=0; i<y.length; i++) {
         int idx = 0;

         for(idx=yv.size()-1; idx>=0; idx--) {
            int val = ((Integer) yv.elementAt(idx)).intValue();

	    if(Math.abs(y[i] - val) < 5) {
	       break;
	    }
	    else if(y[i] > val) {
	       yv.insertElementAt(new Integer(y[i]), idx+1);
	       break;
	    }
         }

	 if(idx < 0) {
	    yv.insertElementAt(new Integer(y[i]), 0);
	 }
      }
   }

   /**
    * Insert extra column lines where a gap is wider than the
    * previous one.
    */
   private static void breakCells(Vector lns, Vector hor, int thres) {
      int len = lns.size() > 1 ? ((Integer) lns.elementAt(1)).intValue() -
            ((Integer) lns.elementAt(0)).intValue() : 0;

      for(int col=2; col<lns.size(); col++) {
         int etc = ((Integer) lns.elementAt(col - 1)).intValue();

         int dist = ((Integer) lns.elementAt(col)).intValue() - etc;

	 if(dist > len) {
	    /** ensure col size is not less than 'thres' */
	    int ncol = Math.max(thres, dist / (dist / len));
	    int num = (dist - len) / ncol;

	    for(int k=0; k<num - 1; k++) {
	       etc += ncol;

	       lns.insertElementAt(new Integer(etc), col++);
	    }
	 }
	 else {
	    len = dist;
	 }
      }
   }

   /**
    * Converts the width of column c and height of row r into scaled output units, truncating.
    * Example: a 20-unit gap with xratio 1.35 gives 27.
    */
   Dimension getCellSize(Vector x, Vector y, int r, int c) {
      Dimension dim = new Dimension();

      dim.width = ((Integer) x.elementAt(c+1)).intValue() -
	  ((Integer) x.elementAt(c)).intValue();
      dim.width = (int) (dim.width * xratio);
      dim.height = ((Integer) y.elementAt(r+1)).intValue() -
	  ((Integer) y.elementAt(r)).intValue();
      dim.height = (int) (dim.height * yratio);

      return dim;
   }

   /**
    * Returns the index of the line nearest val, searching from min and stopping after the first
    * line greater than val. Example: [0,20,50], val 22 returns 1. With ex true the last line is
    * never returned, so a start lands on a cell.
    */
   private static int find(Vector vec, int val, int min, boolean ex) {
      int mdiff = Integer.MAX_VALUE;
      int idx = min;
      int lim = ex ? vec.size()-1 : vec.size();

      for(int i=min; i<lim; i++) {
         int val1 = ((Number) vec.elementAt(i)).intValue();
         int diff = Math.abs(val1 - val);

         if(diff < mdiff) {
            mdiff = diff;
            idx = i;
         }

	 if(val < val1) {
	    break;
	 }
      }

      return idx;
   }

   /**
    * Shrinks the inner rectangle by 1 in width and 2 in height so a child touching the container's
    * right or bottom edge still counts; per Rectangle.contains, a child of width 0 or height 1 or
    * less is never contained because the size goes negative.
    */
   private static boolean contains(Rectangle r, Rectangle r2) {
      return r.contains(r2.x, r2.y, r2.width - 1, r2.height - 2);
   }

   /**
    * TabPainter paints the fill line of a tab paintable.
    */
   public static class TabPainter implements Painter {
      public TabPainter(TabPaintable pt) {
	 this.pt = pt;
      }

      /**
       * Draws the tab's fill line in white along the bottom of the box, raised by the width of
       * that line type.
       */
      public void paint(Graphics g, int x, int y, int width, int height) {
	 int type = pt.getFill();
	 float tline = y + height - Common.getLineWidth(type);
         g.setColor(Color.white);
         Common.drawHLine(g, tline, x, x + width, type, 0, 0);
      }

      /**
       * The preferred size is simply the tab paintable's own bounds.
       */
      public Dimension getPreferredSize() {
	 Rectangle rect = pt.getBounds();

	 return new Dimension(rect.width, rect.height);
      }

      public boolean isScalable() {
         return true;
      }

      TabPaintable pt;
   }

   /**
    * Get the URI of a resource (an image) written with the page.
    */
   protected String getResourceURI(String uri) {
      // Returns the URI unchanged; subclasses can override it to rewrite resource locations.
      return uri;
   }

   protected double xratio = 1.35; // width ratio between html and pt
   protected double yratio = 1.2;  // height ratio between html and pt
   protected double fontratio = 0.9;
   protected double tableratio = 1.35;
   protected int yoffset = 0;
   protected int xoffset = 0;

   // source page
   protected StylePage page;
   protected Object pagebg = null;
   protected int pn = 0;
   protected String fontPt = "pt";

   // matrix represents layout grid
   int[][] matrix;
   /**
    * Holds the width and height in cells at each anchor cell.
    */
   Dimension[][] spans;
   /**
    * Keys are Point(column,row) of cells covered by a span other than its anchor; only presence
    * matters.
    */
   Hashtable spanmap = new Hashtable();

   // normalized x coords
   Vector xv = new Vector();
   // normalized y coords
   Vector yv = new Vector();
   // boundary of sections
   Vector sectionVec = new Vector();

   private int currmap = 1;

   Hashtable stylecache = new Hashtable();
}
