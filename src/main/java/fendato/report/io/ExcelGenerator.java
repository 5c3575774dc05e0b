package fendato.report.io;

import fendato.report.ChartElement;
import fendato.report.ChartLens;
import fendato.report.Paintable;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.StylePage;
import fendato.report.TableLens;
import fendato.report.chart.ChartDescriptor;
import fendato.report.internal.Bounds;
import fendato.report.internal.PainterPaintable;
import fendato.report.internal.ReportGenerator;
import fendato.report.internal.SectionPaintable;
import fendato.report.internal.TablePaintable;
import fendato.report.io.excel.BiffConstants;
import fendato.report.io.excel.CellPaintableInfo;
import fendato.report.io.excel.ChartBiffElement8;
import fendato.report.io.excel.ExcelBuilder;
import fendato.report.io.excel.PaintableContainer;
import fendato.report.io.excel.PaintableInfo;
import fendato.report.io.excel.SectionPaintableInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * ExcelGenerator class, that creates Excel sheet from a report sheet.
 * Possible options for this generator include:
 * <pre>EXCEL2000 : generate the result in Excel 2000 format(default).
 * EXCEL95   : generate the result in Excel 95 format.</pre>
 */
public class ExcelGenerator implements Generator {
	/**
	 * The version name of Excel 2000 format (default).
	 */
	public static final String EXCEL2000 = "EXCEL2000";

	/**
	 * The version name of Excel 95 format.
	 */
	public static final String EXCEL95 = "EXCEL95";

	/**
	 * The name for generating each sheet for every report sheet.
	 */
	public static final String EXCEL_SHEET = "EXCEL_SHEET";
	public static final String EXCEL_DATA = "EXCEL_DATA";

	/**
	 * Create an ExcelGenerator.
	 */
	public static ExcelGenerator createExcelGenerator(OutputStream output) {
		return new ExcelGenerator(output);
	}

	/**
	 * Create an ExcelGenerator with a given version defined in public
	 * constants.
	 * @param version the type defined in public constants, as:
	 * <pre>EXCEL2000
	 * EXCEL95</pre>
	 * @see #EXCEL2000
	 * @see #EXCEL95
	 */
	public static ExcelGenerator createExcelGenerator(OutputStream output,
		String version) {
		// EXCEL_SHEET and EXCEL_DATA choose a subclass; any other string, unknown ones included,
		// gives the plain generator and BIFF8.
		if(version.equals(EXCEL_SHEET)) { // one report sheet page map to a excel sheet page
			return new ExcelSheetGenerator(output, version);
		}
		else if(version.equals(EXCEL_DATA)) {
			return new ExcelDataGenerator(output, version);
		}

		return new ExcelGenerator(output, version);
	}

	/**
	 * Constructor of ExcelGenerator.
	 */
	protected ExcelGenerator(OutputStream output) {
		this(output, EXCEL2000);
	}

	/**
	 * Constructor of ExcelGenerator with a given version.
	 * @param version the type defined in public constants, as:
	 * <pre>EXCEL2000
	 * EXCEL95</pre>
	 * @see #EXCEL2000
	 * @see #EXCEL95
	 */
	protected ExcelGenerator(OutputStream output, String version) {
		this.output = output;
		this.ver = version;

		// BIFF5 for Excel 95, BIFF8 otherwise
		if (ver.equals(EXCEL95)) {
			BiffConstants.setVersion(5);
		}
		else {
			BiffConstants.setVersion(8);
		}
	}

	/**
	 * Set the page size. Not used by this generator.
	 */
	public void setPageSize(Dimension size) {
	}

	/**
	 * Get the page size. Always null for this generator.
	 */
	public Dimension getPageSize() {
		return null;
	}

	/**
	 * Set the stream to generate Excel sheet to.
	 */
	public void setOutput(OutputStream output) {
		this.output = output;
	}

	/**
	 * Get the output stream of the generator.
	 */
	public OutputStream getOutput() {
		return output;
	}

	/**
	 * Generate a report sheet in the form of the implementated format. If this
	 * is page oriented format, pages can be specified and only the specified
	 * pages will be generated.
	 * @param sheet a report sheet.
	 * @param pages the pages need to be generated, null for all pages.
	 */
	public void generate(ReportSheet sheet, Enumeration pages)
		throws IOException
	{
		// When pages are given, the sheet is not used and the landscape flag is not taken from it.
		if(pages != null) {
			generate(pages);
		}
		else {
			generate(sheet);
		}
	}

	/**
	 * Generate all pages of a report sheet in the form of the implementated
	 * format.
	 * @param sheet a report sheet.
	 */
	public void generate(ReportSheet sheet) throws IOException {
		setLandscape(sheet.isLandscape());
		pageSize = sheet.getPageDimension();

		generate(ReportGenerator.generateAll(sheet).elements());
	}

	/**
	 * Generate the specified pages into Excel format.
	 * The enumeration of StylePage instances.
	 * @param pages the pages to generate.
	 */
	public void generate(Enumeration pages) throws IOException {
		ReportLog.print("Start generate excel at:" + new Date(), 0);
		// Reset so that one cancel only stops the current run; cancel only stops between pages.
		cancelled = false;

		// fisrt, paint all the pages, including charts
		PaintableContainer container = createPaintableContainer(pages);
		ExcelBuilder builder = ExcelBuilder.createExcelBuilder(container);

		// deliver some necessary information to builder, then the builder
		// knows what format should it generate excel file
		builder.setLandscape(isLandscape());
		builder.setPageSize(pageSize);
		builder.build(output);
		// The generator closes the stream it was given, so it cannot be written to again
		// afterwards.
		output.close();

		ReportLog.print("Finish generate excel at:" + new Date(), 0);
	}

	/**
	 * Go through a enumeration of pages and paint all the table paintables,
	 * then collect the information of these paintables, such as: what column
	 * and row should it go to, and what cell(s) should it use.
	 * @param pages containing pages to collect the information from the
	 * paintables.
	 * @return a paintable container which contains all the paintables and
	 * some important information, such as the columns for every page.
	 */
	@SuppressWarnings("unchecked")
	PaintableContainer createPaintableContainer(Enumeration pages) {
		PaintableContainer paintableContainer = new PaintableContainer();
		int dy = 0;

		// fisrt, paint all the pages, including charts
		while (pages.hasMoreElements() && !cancelled) {
			StylePage page = (StylePage) pages.nextElement();

			// make the output landscape
			if((page.getPageDimension().width > page.getPageDimension().height) &&
				!isLandscape())
			{
				setLandscape(true);
			}

			// paint all the paintables into image, having colspan handled if this
			// is a table paintable
			for (int pc = 0; pc < page.getPaintableCount(); pc++) {
				Paintable pt = page.getPaintable(pc);
				ReportElement elem = pt.getElement();

				if (elem != null) {
					paintableContainer.addColor(elem.getForeground());
					paintableContainer.addColor(elem.getBackground());
				}

				// handle with colspan of a table paintable
				if (pt instanceof TablePaintable) {
					TableLens table = ((TablePaintable) pt).getTable();
					Rectangle region =
						((TablePaintable) pt).getTableRegion();
					Hashtable buffer = new Hashtable();
					int headRow = CellPaintableInfo.HEADROW;

					// Head and tail flags are bit masks; headRow starts as HEADROW so only cells
					// of the first emitted row carry it, and it is cleared at the end of each row.
					for (int r = 0; r < region.y + region.height; r++) {
						// make all headers of the origin table should be added no
						// matter in this region or not
						if (r >= table.getHeaderRowCount()) {
							// Header rows are always emitted; once past them, rows above the
							// visible region are skipped by jumping r straight to region.y.
							if (r < region.y) {
								r = region.y;
							}
						}

						// The last row of the region gets TAILROW, which then rides into every
						// cell flag of that row through headCol.
						if (region.y + region.height == r + 1) {
							headRow |= CellPaintableInfo.TAILROW;
						}

						// Each row starts with HEADCOL set and TAILCOL cleared, so only the first
						// cell placed in the row is marked as the head column.
						int headCol = headRow | CellPaintableInfo.HEADCOL;
						headCol &= ~CellPaintableInfo.TAILCOL;

						for (int c = 0; c < region.x + region.width; c++) {
							// make sure the headers of the origin table should be added
							// no matter in this region or not
							if (c >= table.getHeaderColCount()) {
								// Same as rows: header columns are kept, and other columns left of
								// the region are skipped by jumping c to region.x.
								if (c < region.x) {
									c = region.x;
								}
							}

							if (region.x + region.width == c + 1) {
								headCol |= CellPaintableInfo.TAILCOL;
							}

							// render the table cell
							Dimension dim = table.getSpan(r, c);

							// here, assume the same column should have the same columnwidth
							if (dim != null && (dim.width > 1 || dim.height > 1)) { // span
								// buffer to record the content is replaced by top cell
								int r0 = r;
								// Every grid covered by the span is stored with its offset back to
								// the top-left cell, e.g. a 2x3 span puts (-1,-2,1,1) at its
								// bottom-right grid, so later cells in that area are skipped.
								int c0 = c;
								int height = dim.height;
								int width = dim.width;

								// mark down which grids are covered by top cell
								for (int j = 0; j < height; j++) {
									for (int i = 0; i < width; i++) {
										buffer.put(new Point(c0 + i, r0 + j),
											new Rectangle(-i, -j, width - i,
											height - j));
									}
								}

								// render measures of this table cell
								Bounds b = ((TablePaintable) pt).getPrintBounds(r0, c0, false);
								int x = b.getRectangle().x;
								int y = b.getRectangle().y + dy;
								int width1 = b.getRectangle().width;
								int height1 = b.getRectangle().height;

								// get color info of the table cell
								paintableContainer.addColor(table.getForeground(r0, c0));
								paintableContainer.addColor(table.getBackground(r0, c0));
								// Border colors are read with row and column minus one, so the
								// top-left cell asks for index -1.
								paintableContainer.addColor(table.getRowBorderColor(r0 - 1, c0 - 1));
								paintableContainer.addColor(table.getColBorderColor(r0 - 1, c0 - 1));

								// now, store the content and the info into paintableContainer
								Rectangle pos = this.addToContainer(paintableContainer,
									pt, x, y, width1, height1);

								// now store the cell info into the paintableContainer
								CellPaintableInfo cell = new CellPaintableInfo(pt, pos.x,
									pos.y, pos.width, pos.height, r0, c0, headCol);
								// A spanning cell does not clear HEADCOL, so the next plain cell
								// in the row is still flagged as the head column.
								paintableContainer.addPaintable(cell);
							}
							else if (buffer.get(new Point(c, r)) == null) {
								// normal cell, add the table cell to container,
								Bounds bounds = ((TablePaintable) pt).getPrintBounds(r, c, false);

								// round up all the bounds
								bounds = bounds.round();

								int x = bounds.getRectangle().x;
								int y = bounds.getRectangle().y + dy;
								int width = bounds.getRectangle().width;
								int height = bounds.getRectangle().height;

								// get color info of the table cell
								paintableContainer.addColor(table.getForeground(r, c));
								paintableContainer.addColor(table.getBackground(r, c));
								paintableContainer.addColor(table.getRowBorderColor(r - 1, c - 1));
								paintableContainer.addColor(table.getColBorderColor(r - 1, c - 1));

								// now, store the content and the info into paintableContainer
								Rectangle pos = this.addToContainer(paintableContainer,
									pt, x, y, width, height);

								// now store the cell info into the paintableContainer
								CellPaintableInfo cell = new CellPaintableInfo(pt, pos.x,
									pos.y, pos.width, pos.height, r, c, headCol);
								paintableContainer.addPaintable(cell);

								// Only the first plain cell of a row keeps HEADCOL.
								headCol &= ~CellPaintableInfo.HEADCOL;
							}
							// else, do nothing, the grid is occupied by some cell
						}

						// Carries TAILROW/TAILCOL away for the next row; HEADROW is dropped so
						// only the first row is the head row.
						headRow = headCol & ~CellPaintableInfo.HEADROW &
							~CellPaintableInfo.TAILROW;
					}
				}
			}

			// deal with rest of the paintables.
			for (int pc = 0; pc < page.getPaintableCount(); pc++) {
				Paintable pt = page.getPaintable(pc);
				ReportElement elem = pt.getElement();

				if (pt instanceof TablePaintable) {
					// Table cells were already added in the first pass.
					continue;
				}
				else if (pt instanceof PainterPaintable &&
					(elem instanceof ChartElement)) {
					ChartLens chart =
						((ChartElement) elem).getChart();
					ChartDescriptor descriptor =
						((ChartElement) elem).getChartDescriptor();
					int datasetC = chart.getDatasetCount();
					int categoryC = chart.getDatasetSize();

					// Series colors are taken by index for both the category count and the dataset
					// count, so the same indices can be added twice; a color that is not a Color
					// falls back to the default palette, wrapping with modulo.
					for (int i = 0; i < categoryC; i++) {
						Object color = descriptor.getPlotDescriptor().
							getColor(i);

						if (color != null) {
							if (color instanceof Color) {
								paintableContainer.addColor((Color) color, true);
							}
							else {
								paintableContainer.
									addColor(ChartBiffElement8.defaultCols[
									i % ChartBiffElement8.defaultCols.length], true);
							}
						}
					}

					for (int i = 0; i < datasetC; i++) {
						Object color = descriptor.getPlotDescriptor().
							getColor(i);

						if (color != null) {
							if (color instanceof Color) {
								paintableContainer.addColor((Color) color, true);
							}
							else {
								paintableContainer.addColor(ChartBiffElement8.defaultCols[ i % ChartBiffElement8.defaultCols.length], true);
							}
						}
					}
				}

				// Page-local y is shifted by dy, the sum of heights of earlier pages, so all pages
				// stack on one vertical axis.
				int x = pt.getBounds().x;
				int y = pt.getBounds().y + dy;
				int width = pt.getBounds().width;
				int height = pt.getBounds().height;

				// now, store the content and the info into paintableContainer
				if (pt instanceof SectionPaintable) {
					addSectionPaintable((SectionPaintable) pt,
						paintableContainer, dy);
				}
				else {
					this.addToContainer(paintableContainer,
						pt, x, y, width, height);
					PaintableInfo pminfo = new PaintableInfo(pt, x, y, width, height);
					paintableContainer.addPaintable(pminfo);
				}
			}

			// The running page offset becomes both a row boundary and a page break at the top of
			// the next page.
			dy += page.getPageDimension().height;
			int adjy = dy;
			paintableContainer.addY(adjy);
			paintableContainer.addPageBreak(adjy);
		}

		pages = null;
		// Called once after all pages, so it sees every recorded x and y boundary.
		paintableContainer.adjust();

		return paintableContainer;
	}

	/**
	 * Handle this sectionPaintable specially, since this paintable may be
	 * several paintables nested together.
	 */
	protected void addSectionPaintable(SectionPaintable sectionPaintable,
		PaintableContainer paintableContainer, int dy)
	{
		int x = sectionPaintable.getBounds().x;
		int y = sectionPaintable.getBounds().y + dy;
		int width = sectionPaintable.getBounds().width;

		for (int s = 0; s < sectionPaintable.getSectionBandCount(); s++) {
			// Each band moves down by its advance first; its height adds to y only when the band
			// is not an underlay, so an underlay shares space with the next band.
			float hh = sectionPaintable.getHeight(s);
			float aa = sectionPaintable.getAdvance(s);
			y += aa;
			// The fractional part of the band height is dropped.
			int height = (int)hh;

			// get the background and border if we have them
			Color bg = sectionPaintable.getBackground(s);
			int top = sectionPaintable.getTopBorder(s);
			int left = sectionPaintable.getLeftBorder(s);
			int bottom = sectionPaintable.getBottomBorder(s);
			int right = sectionPaintable.getRightBorder(s);
			Color topc = sectionPaintable.getTopBorderColor(s);
			Color leftc = sectionPaintable.getLeftBorderColor(s);
			Color bottomc = sectionPaintable.getBottomBorderColor(s);
			Color rightc = sectionPaintable.getRightBorderColor(s);
			paintableContainer.addColor(bg);
			paintableContainer.addColor(topc);
			paintableContainer.addColor(leftc);
			paintableContainer.addColor(bottomc);
			paintableContainer.addColor(rightc);

			this.addToContainer(paintableContainer, sectionPaintable,
				x, y, width, height);
			SectionPaintableInfo rect = new SectionPaintableInfo(sectionPaintable,
				x, y, width, height);
			rect.setBackground(bg);
			rect.setTopBorder(top);
			rect.setLeftBorder(left);
			rect.setBottomBorder(bottom);
			rect.setRightBorder(right);
			rect.setTopBorderColor(topc);
			rect.setLeftBorderColor(leftc);
			rect.setBottomBorderColor(bottomc);
			rect.setRightBorderColor(rightc);
			paintableContainer.addPaintable(rect);

			if (!sectionPaintable.isUnderlay(s)) {
				y += hh;
			}
		}
	}

	/**
	 * Add a paintable to the paintableContainer.
	 */
	Rectangle addToContainer(PaintableContainer paintableContainer,
		 Paintable pt, int x, int y, int width, int height)
	{
		// record the position and the bounds value
		paintableContainer.addX(x);
		// Both edges of every item are recorded as column and row boundaries for the sheet grid.
		paintableContainer.addY(y);
		paintableContainer.addX(x + width);
		paintableContainer.addY(y + height);

		return new Rectangle(x, y, width, height);
	}

	/**
	 * Cancel the operation. This method can be invoked from a different thread
	 * to abort the painting and conversion. Once this method is invoked,
	 * the result of the generator is undefined.
	 */
	public void cancel() {
		this.cancelled = true;
	}

	/**
	 * Set the landscape attribute of this generator, default is portrait mode,
	 * by passing false to this method.
	 * @param landscape if the sheet pages are landscape mode.
	 */
	protected void setLandscape(boolean landscape) {
		this.isLandscape = landscape;
	}

	/**
	 * Return the landscape attribute of this generator.
	 */
	protected boolean isLandscape() {
		return isLandscape;
	}

	// the stream to generate Excel to
	OutputStream output;

	// specify if the sheet and pages are landscape mode
	boolean isLandscape = false;

	// the page size of the sheet, for the paper of the page setup
	Dimension pageSize;

	// flag for operation which should be cancelled
	boolean cancelled = false;

	// the version of generated Excel file, check the public type declaration
	// defined upper
	String ver = EXCEL2000;

	// the default resolution
	static final int RES = 72;
}
