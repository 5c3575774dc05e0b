package fendato.report.io;

import fendato.report.Paintable;
import fendato.report.ReportElement;
import fendato.report.StylePage;
import fendato.report.TableLens;
import fendato.report.internal.Bounds;
import fendato.report.internal.TablePaintable;
import fendato.report.io.excel.BiffConstants;
import fendato.report.io.excel.CellPaintableInfo;
import fendato.report.io.excel.PaintableContainer;
import fendato.report.io.excel.PaintableDataContainer;
import fendato.report.io.excel.TablePosInfo;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * ExcelDataGenerator writes the data of a report to an Excel sheet: the
 * cells of its tables, each table cell in one Excel cell, without the page
 * layout. A table starts in the first column, below the tables before it
 * with an empty row between them; its rows go on in the same columns when
 * the table goes on over pages, with the header rows written once. The
 * columns are as wide as the widest cell printed in them. Texts, pictures
 * and charts are layout, not data, and are left out.
 */
public class ExcelDataGenerator extends ExcelGenerator {
	/**
	 * Constructor of ExcelDataGenerator with a given version.
	 * @param version the type defined in public constants, as:
	 * <pre>EXCEL2000
	 * EXCEL95</pre>
	 * @see #EXCEL2000
	 * @see #EXCEL95
	 */
	protected ExcelDataGenerator(OutputStream output, String version) {
		super(output, version);
		// The generate type is set as soon as this generator is made, before any page is read.
		BiffConstants.setGenerateType(EXCEL_DATA);
	}

	/**
	 * Collect the cells of the tables on the pages and give each one its
	 * Excel cell.
	 * @param pages the pages of the report (StylePage).
	 * @return a container of the cells.
	 */
	PaintableContainer createPaintableContainer(Enumeration pages) {
		PaintableDataContainer container = new PaintableDataContainer();
		// cells: {TablePaintable, table row, table column, Excel row,
		// span} in the order they are met
		Vector cells = new Vector();
		Hashtable written = new Hashtable(); // "id:row:col" of cells placed
		Hashtable colW = new Hashtable(); // Excel column -> width
		Hashtable rowH = new Hashtable(); // Excel row -> height
		int nextRow = 0; // the first Excel row free for a new table

		while(pages.hasMoreElements() && !cancelled) {
			StylePage page = (StylePage) pages.nextElement();

			// Once a page is wider than it is high, the sheet stays landscape.
			if((page.getPageDimension().width > page.getPageDimension().height) &&
				!isLandscape())
			{
				setLandscape(true);
			}

			for(int pc = 0; pc < page.getPaintableCount(); pc++) {
				Paintable pt = page.getPaintable(pc);

				if(!(pt instanceof TablePaintable)) {
					continue;
				}

				TablePaintable tp = (TablePaintable) pt;
				TableLens table = tp.getTable();
				ReportElement elem = tp.getElement();
				String id = elem.getID();
				TablePosInfo tpi = container.getTablePosInfo(id);

				// Only the first page of a table places it; later pages with the same element ID
				// keep its start row.
				if(tpi == null) {
					tpi = new TablePosInfo(id);
					tpi.setStartXInExcel(0);
					tpi.setStartYInExcel(nextRow);
					// The end is set one row above the start, so a table with no cells still takes
					// one empty row: with nextRow 5, the next table starts at row 6.
					tpi.setEndYInExcel(nextRow - 1);
					container.addTablePosInfo(tpi);
				}

				container.addColor(elem.getForeground());
				container.addColor(elem.getBackground());

				Rectangle region = tp.getTableRegion();
				// Header rows are clipped to the rows above the region, so a region that starts at
				// row 0 holds its headers itself. With 2 header rows and a region from row 10 of
				// height 5, the rows met are 0, 1 and 10 to 14.
				int hrows = Math.min(table.getHeaderRowCount(), region.y);
				int hcols = Math.min(table.getHeaderColCount(), region.x);

				for(int r = 0; r < region.y + region.height; r++) {
					if(r >= hrows && r < region.y) {
						r = region.y;
					}

					for(int c = 0; c < region.x + region.width; c++) {
						if(c >= hcols && c < region.x) {
							c = region.x;
						}

						String key = id + ":" + r + ":" + c;

						// A cell met before is placed once only, whether it is a header repeated
						// on a later page or a cell under a span.
						if(written.get(key) != null) {
							continue;
						}

						Dimension span = table.getSpan(r, c);
						int sw = (span == null) ? 1 : Math.max(1, span.width);
						int sh = (span == null) ? 1 : Math.max(1, span.height);

						// the cells under a span belong to the spanning cell
						for(int i = 0; i < sh; i++) {
							for(int j = 0; j < sw; j++) {
								written.put(id + ":" + (r + i) + ":" + (c + j), key);
							}
						}

						// The Excel row follows the table row, so the rows of the same table on
						// later pages go on below those of earlier pages.
						int row = tpi.getStartYInExcel() + r;
						Bounds b = tp.getPrintBounds(r, c, false);
						// A cell without print bounds counts as 64 by 14.
						Rectangle box = (b == null) ? new Rectangle(0, 0, 64, 14) :
							b.round().getRectangle();

						cells.addElement(new Object[] {tp, new Integer(r),
							new Integer(c), new Integer(row), new Dimension(sw, sh)});

						// a spanning cell gives its size to its first column
						// and row only
						if(sw == 1) {
							// All tables start in column 0, so a column is as wide as the widest
							// cell of that index in any table.
							setMax(colW, c, box.width);
						}

						if(sh == 1) {
							setMax(rowH, row, box.height);
						}

						container.addColor(table.getForeground(r, c));
						container.addColor(table.getBackground(r, c));
						container.addColor(table.getRowBorderColor(r - 1, c - 1));
						container.addColor(table.getColBorderColor(r - 1, c - 1));
						container.addColor(table.getRowBorderColor(r, c));
						container.addColor(table.getColBorderColor(r, c));

						tpi.setEndXInExcel(Math.max(tpi.getEndXInExcel(), c + sw - 1));
						tpi.setEndYInExcel(Math.max(tpi.getEndYInExcel(), row + sh - 1));
					}
				}

				// an empty row after the table
				nextRow = Math.max(nextRow, tpi.getEndYInExcel() + 2);
			}
		}

		pages = null;

		// the place of the cells in pixels, from the widths and heights
		int[] xs = getPositions(colW);
		int[] ys = getPositions(rowH);

		// The places are worked out in a second pass, once the sizes of all columns and rows are
		// known.
		for(int i = 0; i < cells.size(); i++) {
			Object[] cell = (Object[]) cells.elementAt(i);
			TablePaintable tp = (TablePaintable) cell[0];
			int r = ((Integer) cell[1]).intValue();
			int c = ((Integer) cell[2]).intValue();
			int row = ((Integer) cell[3]).intValue();
			Dimension span = (Dimension) cell[4];
			// A cell reaches from the start of its first column and row to the start of the one
			// after its span. With column starts 0, 40, 80, a cell at column 0 that spans 2 is 80
			// wide.
			int x = getPosition(xs, c);
			int y = getPosition(ys, row);
			Rectangle pos = addToContainer(container, tp, x, y,
				getPosition(xs, c + span.width) - x,
				getPosition(ys, row + span.height) - y);

			container.addPaintable(new CellPaintableInfo(tp, pos.x, pos.y,
				pos.width, pos.height, r, c, 0));
		}

		container.adjust();

		return container;
	}

	/**
	 * Keep the largest size of a column or row.
	 */
	private static void setMax(Hashtable sizes, int idx, int size) {
		Integer key = new Integer(idx);
		Integer old = (Integer) sizes.get(key);

		if(old == null || old.intValue() < size) {
			sizes.put(key, new Integer(size));
		}
	}

	/**
	 * The start of each column or row in pixels: the sum of the sizes
	 * before it. Sizes are at least MINSIZE, so that no two starts are
	 * close enough to be merged into one Excel column or row.
	 */
	private static int[] getPositions(Hashtable sizes) {
		// With no sizes the result is {0}.
		int max = -1;

		for(Enumeration e = sizes.keys(); e.hasMoreElements();) {
			max = Math.max(max, ((Integer) e.nextElement()).intValue());
		}

		// The array has one entry more than the largest index, for the end of the last one. Sizes
		// {0: 40, 2: 5} give {0, 40, 54, 64}: index 1 has no size and takes 14, and 5 is raised to
		// 10.
		int[] pos = new int[max + 2];

		for(int i = 1; i < pos.length; i++) {
			Integer size = (Integer) sizes.get(new Integer(i - 1));

			pos[i] = pos[i - 1] + Math.max(MINSIZE,
				(size == null) ? DEFAULT_SIZE : size.intValue());
		}

		return pos;
	}

	/**
	 * The start of a column or row, past the last one sized for a row or
	 * column that is only the end of a span.
	 */
	private static int getPosition(int[] pos, int idx) {
		if(idx < pos.length) {
			return pos[idx];
		}

		// Past the array, each index adds DEFAULT_SIZE: with the last entry 64 at index 3, index 5
		// starts at 92.
		return pos[pos.length - 1] + (idx - pos.length + 1) * DEFAULT_SIZE;
	}

	// no column or row is narrower, so each stays an Excel column or row
	private static final int MINSIZE = 10;
	// the size of an empty row or of a column with spanning cells only
	private static final int DEFAULT_SIZE = 14;
}
