package fendato.report.io;

import fendato.report.BeanElement;
import fendato.report.Common;
import fendato.report.Hyperlink;
import fendato.report.Margin;
import fendato.report.Paintable;
import fendato.report.Painter;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.ScaledPainter;
import fendato.report.SectionElement;
import fendato.report.Size;
import fendato.report.StyleFont;
import fendato.report.StylePage;
import fendato.report.SubreportElement;
import fendato.report.TableElement;
import fendato.report.TableLens;
import fendato.report.TextBoxElement;
import fendato.report.internal.BaseElement;
import fendato.report.internal.Bounds;
import fendato.report.internal.ElementIterator;
import fendato.report.internal.GridPaintable;
import fendato.report.internal.PainterPaintable;
import fendato.report.internal.PixelConsumer;
import fendato.report.internal.ReportGenerator;
import fendato.report.internal.SectionPaintable;
import fendato.report.internal.SeparatorPaintable;
import fendato.report.internal.SpanMap;
import fendato.report.internal.TabPaintable;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TablePaintable;
import fendato.report.internal.TextBoxElementDef;
import fendato.report.internal.TextElementDef;
import fendato.report.internal.TextPaintable;
import fendato.report.internal.TextPainter;
import fendato.report.internal.Util;
import fendato.report.painter.ComponentPainter;
import fendato.report.painter.ImagePainter;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * RTFGenerator renders a report as a rich text format (RTF) document.
 */
public class RTFGenerator implements Generator
{
   /**
    * Constructor.
    */
   public RTFGenerator(OutputStream output) {
	   // generate a set of font names
	   fontnames.put("dialog", "Helvetica");
	   fontnames.put("dialoginput", "Courier");
	   fontnames.put("serif", "Times");
	   fontnames.put("sansserif", "Helvetica");
	   fontnames.put("monospaced", "Courier");
	   fontnames.put("timesroman", "Times");
	   fontnames.put("courier", "Courier");
	   fontnames.put("helvetica", "Helvetica");

	   pages = new Vector();
	   inHeader = false;
	   cancelled = false;
	   fontidx = 1;

	   setOutput(output);
   }

   /**
	 * Set the output.
	 */
   public void setOutput(OutputStream output){
       this.output = output;
	   // PrintWriter buffers its output, so nothing reaches the stream before end() flushes it.
	   writer = new PrintWriter(output);
   }

   /**
	* Get the output.
	* @return the output.
	*/
   public OutputStream getOutput() {
       return output;
   }

   /**
    * Render a report sheet.
	* @param sheet report sheet to render.
    */
   public void generate(ReportSheet sheet) throws IOException {
	   write(sheet);
   }

   /**
    * Render a report sheet.
    * @param sheet is ReportSheet object to be rendered.
    */
   public void generate(ReportSheet sheet, Enumeration pages) throws IOException {
	   write(sheet, pages);
   }

   /**
    * Set the page size for the rendered report. This does not apply to this generator.
    * @param width page width.
    * @param height page height.
    */
   public void setPageSize(double width, double height) {
   }

   /**
    * Set the page size for the rendered report. This does not apply to this generator.
	* @param size the size to set to.
    */
   public void setPageSize(Size size) {
   }

   /**
    * Get the current page size for the generated output
	* This does not apply to this generator and returns null.
    */
   public Dimension getPageSize() {
       return null;
   }

   /**
    * Set the resolution for the rendered report. This does not apply to this generator.
    */
   public void setResolution(int dpi) {
   }

   /**
	* Write a report sheet to an RTF file. The entire report is generated
	* and rendered.
	* @param sheet the report sheet to generate.
	*/
   public void write(ReportSheet sheet) throws IOException {
	   write(sheet, ReportGenerator.generateAll(sheet).elements());
   }

   /**
	* Write a report sheet to an RTF file from an enumeration of pages.
	* @param sheet the report sheet to generate.
	* @param pages the enumeration of pages to write as RTF.
	*/
   public void write(ReportSheet sheet, Enumeration pages) throws IOException {
	   cancelled = false;
	   this.sheet = sheet;

	   if(pages == null)
	       pages = ReportGenerator.generateAll(sheet).elements();

	   this.pages.removeAllElements();

	   // Cancelling only stops the collection of pages. The pages collected so far are still
	   // written as a complete document.
	   while(pages.hasMoreElements() && !cancelled) {
		   StylePage page = (StylePage) pages.nextElement();
		   this.pages.addElement(page);
	   }

	   prolog();
	   writeHeaderFooter();
	   writeBody();
	   end();

	   // writeHeaderFooter leaves the sheet's current header and footer switched to other types.
	   // They are reset to 256 and 512 here.
	   sheet.setCurrentHeader(256);
	   sheet.setCurrentFooter(512);
   }

   /**
    * Cancel generating the report.
    */
   public void cancel() {
	   cancelled = true;
   }

   /**
    * Write the prolog section of the RTF file.
    */
    private void prolog() {
		// print header
		writer.print("{\\rtf1\\ansi\\ansicpg1252\\uc1 \\deff0");

		// language code english (US)
		writer.print("\\deflang1033\\deflangfe1033");

		// print font table, the first one is default font
		writer.print("{\\fonttbl");

		// write fonts used in the elements of all headers, footers and the body
		Vector[] v = new Vector[]{sheet.getElements(256),
								  sheet.getElements(257),
								  sheet.getElements(258),
								  sheet.getElements(259),
								  sheet.getElements(512),
								  sheet.getElements(513),
								  sheet.getElements(514),
								  sheet.getElements(515),
								  sheet.getElements(0)};

		// Both tables must be complete before any body output, because every later \f and \cf
		// reference is looked up in fontmap and colormap.
		for(int i = 0; i < v.length; i++) {
			if(v[i] != null) {
				for(int j = 0; j < v[i].size(); j++) {
					ReportElement elem = (ReportElement) v[i].elementAt(j);
					processFont(elem);
				}
			}
		}

		processTexts(true);

		// end font table
		writer.print("}");

		// print color table, the first one is default color
		writer.print("{\\colortbl;");

		for(int i = 0; i < v.length; i++) {
			if(v[i] != null) {
				for(int j = 0; j < v[i].size(); j++) {
					ReportElement elem = (ReportElement) v[i].elementAt(j);
					processColor(elem);
				}
			}
		}

		processTexts(false);

		// end color table
		writer.print("}");

		// page property, page size and margin
		writer.print("\\widowctrl\\ftnbj\\aenddoc\\formshade\\viewkind1\\viewscale100\\pgbrdrhead\\pgbrdrfoot \\fet0\\sectd ");

		if(sheet.isLandscape()) {
			writer.print("\\lndscpsxn");
		}

		writer.print("\\linex0\\endnhere");

		// Sheet page size and margins are in inches. In landscape, the page width and height are
		// swapped for \paperw and \paperh.
		Margin margin = sheet.getMargin();

		// paper size and margins
		writer.print("\\paperw" + getTWIP(sheet.isLandscape() ?
										  sheet.getPageSize().height :
										  sheet.getPageSize().width)
					 + "\\paperh" + getTWIP(sheet.isLandscape() ?
											sheet.getPageSize().width :
											sheet.getPageSize().height) +
					 "\\margl" + getTWIP(margin.left) + "\\margr" +
					 getTWIP(margin.right) + "\\margt" + getTWIP(margin.top) +
					 "\\margb" + getTWIP(margin.bottom));

		writer.print("\\headery" + getTWIP(sheet.getHeaderFromEdge()) +
					 "\\footery" + getTWIP(sheet.getFooterFromEdge()));

		writer.println("");
	}

	// get the page width (ie. page width - left margin - right margin)
    private int getPageWidth() {
		// For letter width with 1-inch margins, this gives 12240 - 1440 - 1440 = 9360 twips.
		return getTWIP(sheet.getPageSize().width) -
			getTWIP(sheet.getMargin().left) -
			getTWIP(sheet.getMargin().right);
	}

	// write all the fonts of report elements
	private void processFont(ReportElement elem) {
		// find all the fonts inside the element and write it into the font table

		// visit the subelements
		Enumeration elems = ElementIterator.elements(elem);

		if(elems != null) {
			while(elems.hasMoreElements()) {
				ReportElement sub_elem = (ReportElement) elems.nextElement();
				processFont(sub_elem);
			}
		}

		// if the element is a table, get font from table lens of every cell
		if(elem instanceof TableElement) {
			TableLens tl = (elem instanceof TableElementDef) ?
				((TableElementDef) elem).getTopTable() : ((TableElement) elem).getTable();

			for(int i = 0; tl.moreRows(i); i++) {
				for(int j = 0; j < tl.getColCount(); j++) {
					writeFontTable(tl.getFont(i, j));
				}
			}
		}

		writeFontTable(elem.getFont());
	}

	// write all the Colors of report elements
	// rich text support rgb model
	private void processColor(ReportElement elem) {
		// find all the colors inside the element and write it into the color table

		// if foreground color is not null, write it into color table
		writeColorTable(elem.getForeground());

		// if background color is not null, write it into color table
		writeColorTable(elem.getBackground());

		// if the element is a table, get color from table lens of every cell
		if(elem instanceof TableElement) {
			TableLens tl = (elem instanceof TableElementDef) ?
				((TableElementDef) elem).getTopTable() : ((TableElement) elem).getTable();

			// The indexes start at -1 so that the outer top border and left border colors are also
			// registered. writeTable reads those borders with row -1 and column -1.
			for(int i = -1; tl.moreRows(i); i++) {
				for(int j = -1; j < tl.getColCount(); j++) {
					writeColorTable(tl.getRowBorderColor(i, j));
					writeColorTable(tl.getColBorderColor(i, j));

					if(i >= 0 && j >= 0) {
						writeColorTable(tl.getForeground(i, j));
						writeColorTable(tl.getBackground(i, j));
					}
				}
			}
		}

		// visit the subelements
		if((elem instanceof SectionElement) || (elem instanceof BeanElement)) {
			Enumeration elems = ElementIterator.elements(elem);

			while(elems.hasMoreElements()) {
				ReportElement sub_elem = (ReportElement) elems.nextElement();

				writeColorTable(sub_elem.getForeground());
				writeColorTable(sub_elem.getBackground());

				// if the element is a table, get color from table lens of every cell
				if(sub_elem instanceof TableElement) {
					TableLens tl = (sub_elem instanceof TableElementDef) ?
						((TableElementDef) sub_elem).getTopTable() :
						((TableElement) sub_elem).getTable();

					for(int i = -1; tl.moreRows(i); i++) {
						for(int j = -1; j < tl.getColCount(); j++) {
							writeColorTable(tl.getRowBorderColor(i, j));
							writeColorTable(tl.getColBorderColor(i, j));

							if(i >= 0 && j >= 0) {
								writeColorTable(tl.getForeground(i, j));
								writeColorTable(tl.getBackground(i, j));
							}
						}
					}
				}
			}
		}
    }

	// write the fonts, or the colors, of the texts and text boxes of the
	// pages, which are those of their highlights where one applies
	private void processTexts(boolean fonts) {
		for(int i = 0; i < pages.size(); i++) {
			StylePage page = (StylePage) pages.elementAt(i);

			for(int j = 0; j < page.getPaintableCount(); j++) {
				Paintable p = page.getPaintable(j);
				Painter painter = (p instanceof PainterPaintable) ?
					((PainterPaintable) p).getPainter() : null;

				if(p instanceof TextPaintable) {
					TextPaintable tp = (TextPaintable) p;

					writeTextTable(fonts, tp.getFont(), tp.getForeground(), tp.getBackground());
				} else if(painter instanceof TextPainter) {
					TextPainter tp = (TextPainter) painter;

					writeTextTable(fonts, tp.getFont(), tp.getForeground(), tp.getBackground());
				}
			}
		}
	}

	// put the font of a text to the font table, or its colors to the color table
	private void writeTextTable(boolean fonts, Font font, Color fg, Color bg) {
		if(fonts) {
			writeFontTable(font);
		} else {
			writeColorTable(fg);
			writeColorTable(bg);
		}
	}

	// the end of RTF generator
	private void end() {
		writer.println("}");
		writer.flush();
	}

	/**
	 * This opens a header or footer group. Types 257 and 513 also set \titlepg, and 258, 259, 514
	 * and 515 set \facingp. inHeader stays set until endHeader, so text placeholders become
	 * fields.
	 */
	private void startHeader(int type) {
		// start a group of header or footer
		switch(type) {
		case 256:
			writer.println("{\\header");
			break;
		case 257:
			writer.println("\\titlepg{\\headerf");
			break;
		case 258:
			writer.println("\\facingp{\\headerl");
			break;
		case 259:
			writer.println("\\facingp{\\headerr");
			break;
		case 512:
			writer.println("{\\footer");
			break;
		case 513:
			writer.println("\\titlepg{\\footerf");
			break;
		case 514:
			writer.println("\\facingp{\\footerl");
			break;
		case 515:
			writer.println("\\facingp{\\footerr");
			break;
		}

		writer.println("\\pard \\widctlpar\\tqc\\tx4320\\tqr\\tx8640");
		inHeader = true;
	}

	private void endHeader() {
		writer.println("{\\par}}");
		inHeader = false;
	}

	// write header and footer
	private void writeHeaderFooter() {
		// switch headers
		int[] ha = {256, 257, 258, 259};
		int[] fa = {512, 513, 514, 515};
		int[] havInt = {0, 0, 0, 0};
		int[] favInt = {0, 0, 0, 0};

		for(int i = 0; i < ha.length; i++) {
			sheet.setCurrentHeader(ha[i]);

			if(sheet.getHeaderElementCount() != 0) {
				havInt[i] = 1;
			}
		}

		for(int i = 0; i < fa.length; i++) {
			sheet.setCurrentFooter(fa[i]);

			if(sheet.getFooterElementCount() != 0) {
				favInt[i] = 1;
			}
		}

		for(int i = 0; i < ha.length; i++) {
			int headerType = ha[i];

			// switch header type
			sheet.setCurrentHeader(ha[i]);

			// if this header is empty but the matching footer is not,
			// fall back to another header
			if(sheet.getHeaderElementCount() == 0) {
				// An empty header type is skipped unless the footer at the same index has
				// elements. In that case its group is still written: for 257 from header 259 if
				// 259 has elements, otherwise from 257 itself; for the other types from 256.
				if(favInt[i] != 1) {
					continue;
				} else {
					if(ha[i] == 257) {
						sheet.setCurrentHeader(259);

						if(sheet.getHeaderElementCount() != 0) {
							headerType = 259;
						} else {
							sheet.setCurrentHeader(ha[i]);
						}
					} else {
						headerType = 256;
					}

					sheet.setCurrentHeader(headerType);
				}
			}

			writeHeaderFooter2(ha[i], headerType);
		}

		for(int i = 0; i < fa.length; i++) {
			int footerType = fa[i];

			// switch footer type
			sheet.setCurrentFooter(fa[i]);

			// if this footer is empty but the matching header is not,
			// fall back to another footer
			if(sheet.getFooterElementCount() == 0) {
				// This mirrors the header rule. An empty footer is written only if the header at
				// the same index has elements, and it falls back to 515 for 513, otherwise to 512.
				if(havInt[i] != 1) {
					continue;
				} else {
					if(fa[i] == 513) {
						sheet.setCurrentFooter(515);

						if(sheet.getFooterElementCount() != 0) {
							footerType = 515;
						} else {
							sheet.setCurrentFooter(fa[i]);
						}
					} else {
						footerType = 512;
					}

					sheet.setCurrentFooter(footerType);
				}
			}

			writeHeaderFooter2(fa[i], footerType);
		}
	}

	/**
	 * headerType selects the RTF group that is opened. thiscurrentheaderType selects whose
	 * elements are written into that group.
	 */
	private void writeHeaderFooter2(int headerType, int thiscurrentheaderType) {
		startHeader(headerType);

		boolean written = false;

		// only the elements of the first page containing header/footer
		// elements are written
		for(int j = 0; j < pages.size() && !written; j++) {
			StylePage page = (StylePage) pages.elementAt(j);

			for(int i = 0; i < page.getPaintableCount(); i++) {
				Paintable p = page.getPaintable(i);
				ReportElement elem = p.getElement();

				// Only the first page holding any paintable of this type is used. All matching
				// paintables on that page are written, and then the search stops.
				if(sheet.getElements(thiscurrentheaderType).contains(elem)) {
					if(elem != null) {
						ReportSheet subreport = ((BaseElement) elem).getReport();

						// an element of another report is only written if its
						// subreport element is in the header
						if((subreport == null) || subreport.equals(sheet)) {
							written = true;
							writePaintable(p);
						} else {
							Vector vec = sheet.getElements(thiscurrentheaderType);
							boolean haveYes = false;

							for(int k = 0; k < vec.size(); k++) {
								if(vec.elementAt(k) instanceof SubreportElement) {
									SubreportElement sb =
										(SubreportElement) vec.elementAt(k);

									if(sb.getSubreport().equals(subreport)) {
										haveYes = true;
										break;
									}
								}
							}

							if(haveYes) {
								written = true;
								writePaintable(p);
							}
						}
					}
				}
			}
		}

		endHeader();
	}

	// write the body of the report
	private void writeBody() {
		Vector prevpages = new Vector();
		Vector curpages = new Vector();

		// the inHeaderSectionList contains all the section elements in the
		// header and footer elements
		inHeaderSectionList = new Vector();

		Vector headerFooter = new Vector();
		headerFooter.addAll(sheet.getAllFooterElements());
		headerFooter.addAll(sheet.getAllHeaderElements());

		for(int i = 0; i < headerFooter.size(); i++) {
			ReportElement hf = (ReportElement) headerFooter.elementAt(i);

			if(hf instanceof SectionElement) {
				inHeaderSectionList.add(hf);
			}
		}

		for(int i = 0; i < pages.size(); i++) {
			StylePage page = (StylePage) pages.elementAt(i);
			Dimension pdim = page.getPageDimension();
			// don't add a paragraph after last table
			boolean lastTable = false;

			// Each page sets its own paper size. The page dimension is multiplied by 20, so it is
			// treated as points.
			writer.print("\\paperw" + (pdim.width * TWIP) + "\\paperh" +
						 (pdim.height * TWIP));

			for(int j = 0; j < page.getPaintableCount(); j++) {
				Paintable p = page.getPaintable(j);
				ReportElement elem = p.getElement();

				if(isBodyElement(elem)) {
					// separate a table from preceding non-table content
					// with a paragraph
					if(!lastTable && (p instanceof TablePaintable)) {
						writer.print("\\par");
					}

					lastTable = (p instanceof TablePaintable);

					writePaintable(p);

					curpages.addElement(elem);

					// A painter element continued from the previous page does not get its element
					// headers and footers written a second time.
					if(i > 0 && (p instanceof PainterPaintable) &&	prevpages.contains(elem)) {
						// continued from the previous page, its header was
						// already written there
					} else {
						writeElementHeader(elem);
					}
				}
			}

			// clean vectors
			prevpages = (Vector) curpages.clone();
			curpages.removeAllElements();

			// no trailing paragraph after a table
			if(!lastTable) {
				writer.print("\\par");
			}

			// do not add a page section for last page
			if(i != pages.size() - 1) {
				// A section break separates pages, and landscape must be set again in each new
				// section.
				writer.print("\\sect\\sectd");

				if(sheet.isLandscape()) {
					writer.print("\\lndscpsxn");
				}
			}
		}

		inHeaderSectionList = null;
	}

	// write the element headers and footers of an element
	private void writeElementHeader(ReportElement rep) {
		if(rep == null) {
			return;
		}

		String id = rep.getID();
		Hashtable headers = sheet.getElementHeaders();
		Hashtable footers = sheet.getElementFooters();

		if(headers.containsKey(id)) {
			Vector v = (Vector) headers.get(id);
			boolean shouldWirte = false;

			// if the header element not on this page then don't write the
			// header
			StylePage jpage = null;

			// find the page is which the element to be written as header
			// is residing
			for(int i = 0; i < pages.size() && !shouldWirte; i++) {
				// All pages are searched, not only the current one. The first page holding any
				// element of this element header supplies the paintables to write.
				jpage = (StylePage) pages.elementAt(i);

				for(int j = 0; j < jpage.getPaintableCount(); j++) {
					Paintable jp = jpage.getPaintable(j);
					ReportElement elem = jp.getElement();

					// got it
					if(v.contains(elem)) {
						shouldWirte = true;
						break;
					}
				}
			}

			if(shouldWirte) {
				// The same paintables are written into each of the groups 256 to 259 opened by
				// startHeader.
				for(int k = 256; k < 260; k++) {
					startHeader(k);

					boolean used = false;

					for(int j = 0; j < jpage.getPaintableCount(); j++) {
						Paintable jp = jpage.getPaintable(j);
						ReportElement elem = jp.getElement();

						if(v.contains(elem)) {
							used = true;
							writePaintable(jp);
						}
					}

					endHeader();
				}
			}
		}

		if(footers.containsKey(id)) {
			Vector v = (Vector) footers.get(id);
			boolean shouldWirte = false;

			// if the footer element not on this page then don't write the
			// footer
			StylePage jpage = null;

			// find the page is which the element to be written as footer
			// is residing
			for(int i = 0; i < pages.size() && !shouldWirte; i++) {
				jpage = (StylePage) pages.elementAt(i);

				for(int j = 0; j < jpage.getPaintableCount(); j++) {
					Paintable jp = jpage.getPaintable(j);
					ReportElement elem = jp.getElement();

					// got it
					if(v.contains(elem)) {
						shouldWirte = true;
						break;
					}
				}
			}

			if(shouldWirte) {
				for(int k = 512; k < 516; k++) {
					startHeader(k);

					boolean used = false;

					for(int j = 0; j < jpage.getPaintableCount(); j++) {
						Paintable jp = jpage.getPaintable(j);
						ReportElement elem = jp.getElement();

						if(v.contains(elem)) {
							used = true;
							writePaintable(jp);
						}
					}

					endHeader();
				}
			}
		}
	}

	// recognize static elements in body
	private boolean isBodyElement(ReportElement paint) {
		// An element is not body content if it is in any of the eight header or footer lists,
		// using the same subreport rule as writeHeaderFooter2. It is also excluded if it is used
		// as an element header or element footer.
		int[] ha = {256, 257, 258, 259, 512, 513, 514, 515};

		for(int i = 0; i < ha.length; i++) {
			if(sheet.getElements(ha[i]).contains(paint)) {
				if(paint instanceof BaseElement) {
					ReportSheet subsheet = ((BaseElement) paint).getReport();

					if((subsheet == null) || subsheet.equals(sheet)) {
						return false;
					} else {
						Vector vec = sheet.getElements(ha[i]);
						boolean haveYes = false;

						for(int k = 0; k < vec.size(); k++) {
							if(vec.elementAt(k) instanceof SubreportElement) {
								SubreportElement sb =
									(SubreportElement) vec.elementAt(k);

								if(sb.getSubreport().equals(subsheet)) {
									haveYes = true;
									break;
								}
							}
						}

						if(haveYes) {
							return false;
						}
					}
				}
			}
		}

		// eliminate the elements used as element headers
		Hashtable headerE = sheet.getElementHeaders();
		Enumeration e = headerE.keys();

		while(e.hasMoreElements()) {
			String idKey = (String) e.nextElement();
			Vector v = (Vector) headerE.get(idKey);

			for(int i = 0; i < v.size(); i++) {
				if(v.contains(paint)) {
					return false;
				}
			}
		}

		// eliminate the elements used as element footers
		Hashtable footerE = sheet.getElementFooters();
		e = footerE.keys();

		while(e.hasMoreElements()) {
			String idKey = (String) e.nextElement();
			Vector v = (Vector) footerE.get(idKey);

			for(int i = 0; i < v.size(); i++) {
				if(v.contains(paint)) {
					return false;
				}
			}
		}

		// is body element
		return true;
	}

	private void writeText(TextPaintable tp, Rectangle bounds) {
		ReportElement elem = tp.getElement();
		Font font = tp.getFont();
		String text = tp.getText();

		// in headers, keep the unresolved page variables of the text
		if(inHeader) {
			if(elem instanceof TextElementDef) {
				String text0 = ((TextElementDef) elem).getText();

				// In headers, text containing {P, {N, {T or {D is taken from the element's raw
				// text instead of the resolved text. This lets getMetaInfo turn the placeholders
				// into RTF fields.
				if((text0.indexOf("{P") >= 0) | (text0.indexOf("{N") >= 0) |
				   (text0.indexOf("{T") >= 0) | (text0.indexOf("{D") >= 0)) {
					text = text0;
				}
			}
		}

		// the paintable has the font and colors of the highlight of the text
		Color fg = tp.getForeground();
		Color bg = tp.getBackground();

		writer.print("\\par \\pard");

		// horizontal position and width
		writer.print(" \\nowrap \\phpg");
		writer.print("\\posx" + (bounds.x * 20) + "\\absw" + (bounds.width * 20));

		// vertical position
		writer.print("\\pvpg\\posy" + (bounds.y * 20));

		// start a group
		writer.print("{");

		// background color
		if(bg != null) {
			writer.print("\\chcbpat" + colormap.get(bg));
		}

		if(tp.isMultiLine()) {
			int alignment = tp.getAlignment();
			FontMetrics fm = Common.getFontMetrics(font);
			Vector ranges = Common.processText(text, new Bounds(bounds),
											   alignment, true, font, new Bounds(), new Vector(), 0, fm);
			StringBuffer buf = new StringBuffer();
			float h = Common.getHeight(font, fm);
			float ypos = 0;

			// keep only the lines that fit in the bounds
			for(int i = 0; i < ranges.size(); i++) {
				int[] i2 = (int[]) ranges.elementAt(i);

				if(i > 0) {
					buf.append("\n");
				}

				buf.append(text.substring(i2[0], i2[1]));
				ypos += h;

				// The line that reaches or crosses the bottom is still kept. With a line height of
				// 12 and a bound height of 30, three lines are written.
				if(ypos >= bounds.height) {
					break;
				}
			}

			text = buf.toString();
		}

		// write the paragraph
		writeParagraph(tp.getHyperlink(), text, font, fg);

		// end group
		writer.print("}");
	}


	private void writeParagraph(Hyperlink.Ref ref, Object text, Font font, Color fcolor) {
		String link = null;

		// Only link type 1 becomes a HYPERLINK field. Its groups are closed after the text.
		if((ref != null) && (ref.getLinkType() == 1)) {
			link = ref.getLink();

			writer.print("\\field {\\*\\fldinst {HYPERLINK " + link + "}}{\\fldrslt {");
		}

		String end = "";

		// font
		if(font != null) {
			// The font index comes from the prolog, followed by the size in half points, so size
			// 12 gives \fs24.
			writer.print("\\f" + fontmap.get(font));

			// font size in half points
			writer.print("\\fs" + 2*font.getSize());

			// font styles
			if((font.getStyle() & Font.BOLD) != 0) {
				writer.print("\\b");
			}

			if((font.getStyle() & Font.ITALIC) != 0) {
				writer.print("\\i");
			}

			// underline, links are underlined by default
			if(((font.getStyle() & 0x10) != 0) &&
									((font instanceof StyleFont))) {
				int ustyle = ((StyleFont) font).getUnderlineStyle();

				switch(ustyle) {
				case 4098:
				case 4099:
					writer.print("\\ulth");
					break;
				case 4113:
					writer.print("\\uld");
					break;
				case 4145:
				case 4193:
				case 4241:
					writer.print("\\uldash");
					break;
				case 8195:
					writer.print("\\uldb");
					break;
				default:
					writer.print("\\ul");
					break;
				}
			} else if(link != null) {
				writer.print("\\ul");
			}

			if(((font.getStyle() & 0x20) != 0) && (font instanceof StyleFont)) {
				int strikeStyle = ((StyleFont) font).getStrikelineStyle();

				switch(strikeStyle) {
				case 8195:
					writer.print("\\striked1");
					break;
				default:
					writer.print("\\strike");
					break;
				}
			}

			if((font.getStyle() & 0x40) != 0) {
				writer.print("\\super");
			}

			if((font.getStyle() & 0x80) != 0) {
				writer.print("\\sub");
			}

			if((font.getStyle() & 0x100) != 0) {
				writer.print("\\shad");
			}

			if((font.getStyle() & 0x200) != 0) {
				writer.print("\\scaps");
			}

			if((font.getStyle() & 0x400) != 0) {
				writer.print("\\caps");
			}

			end = " ";
		}

		// foreground color
		if((fcolor != null) && (fcolor != Color.black)) {
			writer.print("\\cf" + colormap.get(fcolor));
			end = " ";
		}

		writer.print(end);

		String str = text.toString();
		int c;

		// each line becomes a paragraph
		while((c = str.indexOf('\n')) >= 0) {
			// Each '\n' ends a paragraph with \par. The last line gets none.
			printString(getMetaInfo(str.substring(0, c)));
			writer.print("\\par ");
			str = str.substring(c+1);
		}

		printString(getMetaInfo(str));

		if(link != null) {
			writer.print("}}");
		}
	}

	// write non-ASCII characters as unicode control words and group the
	// ASCII runs
	private String getUnicodeString(String str, boolean iunicode) {
		StringBuffer buf = new StringBuffer();
		boolean wasunicode = true;

		for(int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);

			// unicode
			if(c > 127) {
				// When a non-ASCII character follows an ASCII run, the run's brace is closed
				// first. A leading non-ASCII character opens nothing.
				if(wasunicode) {
					if(i != 0) {
						buf.append("}");
					}

					wasunicode = false;
				}

				buf.append("\\u").append((int)c).append("\\b").append(iunicode ? "c" : "");
			} else {
				if(!wasunicode || (i == 0)) {
					buf.append("{");
					wasunicode = true;
				}

				buf.append(c);

				if(i == str.length()-1) {
					buf.append("}");
				}
			}
		}

		return buf.toString();
	}

	private void printString(String str) {
		writer.print(getUnicodeString(str, true) + "\\e2");
	}

	// resolve meta information (i.e. {P}, {N}, etc) to RTF fields in headers
	private String getMetaInfo(String text) {
		// Backslashes are doubled first, so the field codes inserted below are not escaped again.
		String result = Tool.replaceAll(text, "\\", "\\\\");

		if(inHeader) {
			String pformat = "{\\field{\\*\\fldinst {\\cs17  PAGE }}{\\fldrslt {\\cs17\\lang1024 1}}}";
			String nformat = "{\\field{\\*\\fldinst {\\cs17  NUMPAGES }}{\\fldrslt {\\cs17\\lang1024 1}}}";
			String dformat1 = "{\\field{\\*\\fldinst {\\cs17  DATE \\\\@ \"";
			String dformat2 = ((SimpleDateFormat) DateFormat.getDateInstance()).toPattern();
			String dformat3 = "\" }}{\\fldrslt {\\cs17\\lang1024 04/15/99}}}" ;
			String tformat1 = "{\\field{\\*\\fldinst {\\cs17  TIME \\\\@ \"";
			String tformat2 = ((SimpleDateFormat) DateFormat.getTimeInstance()).toPattern();
			String tformat3 = "\"}}{\\fldrslt {\\cs17\\lang1024 12:08 PM}}}";
			int idx = 0;
			int end;

			while((idx = result.indexOf("{P", idx)) >= 0) {
				end = result.indexOf("}", idx);
				result = result.substring(0, idx) + pformat +
					result.substring(end+1);
				// The index skips past the inserted field, so the search resumes after it.
				idx += pformat.length();
			}

			idx = 0;

			while((idx = result.indexOf("{N", idx)) >= 0) {
				end = result.indexOf("}", idx);
				result = result.substring(0, idx) + nformat +
					result.substring(end+1);
				idx += nformat.length();
			}

			idx = 0;

			while((idx = result.indexOf("{D", idx)) >= 0) {
				String format = dformat2;
				int comma = result.indexOf(",", idx);
				end = result.indexOf("}", idx);

				if(comma >= 0) {
					// The text from the first comma after "{D" up to the closing brace becomes the
					// DATE picture. For example, "{D,yyyy}" gives a picture of "yyyy". Without a
					// comma, the default locale date pattern is used.
					format = result.substring(comma+1, end);
				}

				result = result.substring(0, idx) + dformat1 + format +
					dformat3 + result.substring(end+1);
				idx += dformat1.length() + format.length() + dformat3.length();
			}

			idx = 0;

			while((idx = result.indexOf("{T", idx)) >= 0) {
				String format = tformat2;
				int comma = result.indexOf(",", idx);
				end = result.indexOf("}", idx);

				// This follows the same rule as dates, using the TIME field and the locale time
				// pattern.
				if(comma >= 0) {
					format = result.substring(comma+1, end);
				}

				result = result.substring(0, idx) + tformat1 + format +
					tformat3 + result.substring(end+1);
				idx += tformat1.length() + format.length() + tformat3.length();
			}
		}

		return result;
	}

	private void writeSeparator(SeparatorPaintable sep, Rectangle bounds) {
		sep.getElement().getForeground();

		// new paragraph
		writer.print("\\par \\pard");

		// horizontal position
		writer.print(" \\phpg");
		writer.print("\\posx" + (bounds.x * 20));

		// vertical position
		writer.print(" \\pvpg");
		writer.print("\\posy" + (bounds.y * 20));

		// start a group
		writer.print("{");

		// the separator is written as a line shape
		writer.print("{\\par}{\\shp{\\*\\shpinst\\shpleft" + (bounds.x * 20) +
					 "\\shptop" + (bounds.y * 20));
		// The top and bottom are equal, so the shape is a horizontal line across the bounds width.
		writer.print("\\shpright" + ((bounds.x + bounds.width) * 20) +
					 "\\shpbottom" + (bounds.y * 20) + "\\shpwr1");
		writer.print("\\shpbxpage\\shpbypage{\\sp{\\sn shapeType}{\\sv 20}}");
		writer.print("{\\sp{\\sn shapePath}{\\sv 4}}}");

		// line style
		writer.print(getLineProperty(sep.getStyle()));

		writer.print("{\\shprslt{\\*\\do\\dobxcolumn\\dobypara");
		writer.print("\\dodhgt8192\\dpline\\dpptx0\\dppty0");
		writer.print("\\dpx0\\dpy0\\dpxsize" + getPageWidth() + "\\dpysize30");
		writer.print("\\dplinecor0\\dplinecog0\\dplinecob0}}}");

		// end group
		writer.print("}");
	}

	private void writeTextBox(PainterPaintable pp, Rectangle bounds) {
		ReportElement elem = pp.getElement();
		TextPainter tpainter = (TextPainter) pp.getPainter();

		writer.print("{\\shp{\\*\\shpinst");

		// horizontal position
		writer.print("\\shpleft" + (bounds.x * 20));

		// vertical position
		writer.print("\\shptop" + (bounds.y * 20));

		// width and height
		writer.print("\\shpright" + ((bounds.x * 20) + (bounds.width * 20)));
		writer.print("\\shpbottom" + ((bounds.y * 20) + (bounds.height * 20)));
		writer.print("\\shpbxpage\\shpbypage");

		// shape order, the textbox is always behind the document
		writer.print("{\\sp{\\sn fBehindDocument}{\\sv 1}}");

		// text wrapping style
		if(elem instanceof TextBoxElement) {
			// Wrapping values not listed here write no wrap control word, leaving the RTF default.
			switch(((TextBoxElement) elem).getWrapping()) {
			case 0:
				writer.print("\\shpwr3");
				break;
			case 1:
				writer.print("\\shpwr2\\shpwrk1");
				break;
			case 2:
				writer.print("\\shpwr2\\shpwrk2");
				break;
			case 3:
				writer.print("\\shpwr2\\shpwrk0");
				break;
			case 256:
				writer.print("\\shpwr1");
				break;
			}
		}
		// otherwise, do not write anything, choose the default one

		// shapeType
		writer.print("{\\sp{\\sn shapeType}{\\sv 202}}");

		// lineType, for line border
		writer.print("{\\sp{\\sn lineType}{\\sv 0}}");

		// internal padding in EMUs
		Insets padding = tpainter.getPadding();

		// Padding is converted from points to EMUs at 12700 per point.
		if(padding != null) {
			writer.print("{\\sp{\\sn dyTextTop}{\\sv " + (padding.top * 12700)
						 + "}}");
			writer.print("{\\sp{\\sn dxTextLeft}{\\sv " +
						 (padding.left * 12700) + "}}");
			writer.print("{\\sp{\\sn dyTextBottom}{\\sv " +
						 (padding.bottom * 12700) + "}}");
			writer.print("{\\sp{\\sn dxTextRight}{\\sv " +
						 (padding.right * 12700) + "}}");
		}

		// external spaces (around), for text box
		if(elem instanceof TextBoxElement) {
			writeWrapSpace(((TextBoxElement) elem).getMargin());
		}

		// border line style
		writer.print(getLineProperty(tpainter.getBorder()));

		writer.print("{\\shptxt\\pard");

		// print the alignment of the text in the text box
		writeAlignment(tpainter.getTextAlignment());

		Color fg = elem.getForeground();
		Color bg = tpainter.getBackground();

		if(fg != null) {
			writer.print("\\cf" + colormap.get(fg));

			// line color as BGR value
			int code = fg.getBlue() * 256 * 256 + fg.getGreen() * 256 +
				fg.getRed();
			writer.print("{\\sp{\\sn linecolor}{\\sv " + code + "}}");
		}

		if(bg != null) {
			int code = bg.getBlue() * 256 * 256 + bg.getGreen() * 256 +
				bg.getRed();

			writer.print("{\\sp{\\sn fillColor}{\\sv " + code + "}}");
		}

		// start group only for FillColor
		writer.print("{");

		// a text box inside a header/footer section resolves the page
		// variables like header text
		boolean inHeader0 = inHeader;

		if(inHeaderSectionList != null) {
			for(int i = 0; i < inHeaderSectionList.size(); i++) {
				SectionElement sect =
					(SectionElement) inHeaderSectionList.elementAt(i);

				if(sect.getElement(elem.getID()) != null) {
					inHeader = true;
					break;
				}
			}
		}

		String[] lines = tpainter.processText(bounds.width, bounds.height,
											  pp.getYOffset());
		StringBuffer buf = new StringBuffer();

		for(int i = 0; i < lines.length; i++) {
			if(i > 0) {
				buf.append("\n");
			}

			buf.append(lines[i]);
		}

		// write paragraph
		// the painter has the font and colors of the highlight of the text
		writeParagraph(pp.getHyperlink(), buf.toString(), tpainter.getFont(),
					   tpainter.getForeground());

		inHeader = inHeader0;

		// end the fill color group, the text group and the shape groups
		writer.print("}}}}");
	}

	private void writePainter(PainterPaintable pp, Rectangle bounds) {
		ReportElement elem = pp.getElement();
		Painter painter = pp.getPainter();

		if(elem instanceof TextBoxElementDef) {
			writeTextBox(pp, bounds);
		} else {
			// new paragraph
			writer.print("\\par \\pard");
			// horizontal position
			writer.print(" \\phpg");
			writer.print("\\posx" + (bounds.x * 20));
			// vertical position
			writer.print(" \\pvpg");
			writer.print("\\posy" + (bounds.y * 20));
			// start a group
			writer.print("{");
			writePainter(pp.getHyperlink(), pp, painter,
						 new Size(bounds.getSize()),
						 elem.getForeground(), elem.getBackground(), bounds);
			// end group
			writer.print("}");
		}
	}

	private void writeTable(TablePaintable tp, Rectangle bounds) {
		ReportElement elem = tp.getElement();
		Font font = elem.getFont();

		// new paragraph and the group of this table
		writer.print(" \\pard {");

		TableLens lens = tp.getTable();
		Rectangle tableRegion = tp.getTableRegion();
		SpanMap spanmap = tp.getSpanMap();
		Insets padding = tp.getPadding();

		Rectangle bnd = new Rectangle(bounds);

		// shift the table slightly to the right
		bnd.x += 3;

		writer.print("\\f" + fontmap.get(font) + "\\fs" + (2 * font.getSize()));

		// Header rows are always written, and body rows then jump to the region start. With 2
		// header rows and a region starting at row 10, rows 0, 1, 10, 11 and so on are written.
		for(int i = 0; i < tableRegion.y + tableRegion.height; i++) {
			// jump to start of output region
			if(i >= lens.getHeaderRowCount() && i < tableRegion.y) {
				i = tableRegion.y;
			}

			// start a row
			writer.print("\\trowd\\trgaph108");

			// the row height is the smallest cell height of the row
			int rowheight = 10000000;

			for(int j = 0; j < tableRegion.x + tableRegion.width; j++) {
				// Columns follow the same rule as rows: header columns first, then a jump to the
				// region's first column.
				if(j >= lens.getHeaderColCount() && j < tableRegion.x) {
					j = tableRegion.x;
				}

				Rectangle rect = tp.getCellBounds(i, j, false).getRectangle();
				// The row height is the smallest cell height in the row. The value 10000000 is
				// only a start value for the minimum.
				rowheight = (rect.height < rowheight) ? rect.height : rowheight;
			}

			// When the row height minus 2 is divisible by 3, the exact height is reduced by 3
			// twips. For example, a 14-point row is written as \trrh-277 instead of \trrh-280. The
			// minus sign makes the RTF row height exact rather than a minimum.
			if(((rowheight - 2) % 3) == 0) {
				writer.print("\\trrh-" + (rowheight * 20 - 3));
			} else {
				writer.print("\\trrh-" + (rowheight * 20));
			}

			// position
			writer.print("\\tphpg\\tposx" + (bnd.x * 20) + "\\tpvpg\\tposy" +
						 (bnd.y * 20));
			// distance from surrounding text
			writer.print("\\tdfrmtxtLeft187\\tdfrmtxtRight187");

			// padding
			writer.print("\\trpaddfl3\\trpaddfr3");

			if(padding != null) {
				if(padding.top > 0) {
					writer.print("\\trpaddt" + (padding.top * 20));
				}

				if(padding.left > 0) {
					writer.print("\\trpaddl" + (padding.left * 20));
				}

				if(padding.bottom > 0) {
					writer.print("\\trpaddb" + (padding.bottom * 20));
				}

				if(padding.right > 0) {
					writer.print("\\trpaddr" + (padding.right * 20));
				}
			}

			if(i < lens.getHeaderRowCount()) {
				writer.print("\\trhdr");
			}

			int i_pos = bnd.x;
			float newCellWidth = 0;

			for(int j = 0; j < tableRegion.x + tableRegion.width; j++) {
				// cycle through fixed area
				if(j >= lens.getHeaderColCount() && j < tableRegion.x) {
					j = tableRegion.x;
				}

				Rectangle span = spanmap.get(i, j);

				if(span != null) {
					if((i > tableRegion.y || i < lens.getHeaderRowCount()) &&
						   span.y < 0) {
						writer.print("\\clvmrg");
					} else if(span.height > 1) {
						writer.print("\\clvmgf");
					}

					if((j > tableRegion.x || j < lens.getHeaderColCount()) &&
						   span.x < 0) {
						writer.print("\\clmrg");
					} else if(span.width > 1) {
						writer.print("\\clmgf");
					}
				}

				// print the top border
				if(i == 0) {
					// Only the first row writes a top border, read from row -1 of the lens.
					int code = lens.getRowBorder(i - 1, j);

					if(code != 0) {
						Color c = lens.getRowBorderColor(i - 1, j);

						if(c != null) {
							writer.print("\\clbrdrt" + getBorder(code) +
										 "\\brdrcf" +
										 colormap.get(c));
						}
					}
				}

				// print the left border
				if(j == 0 || (lens.getHeaderColCount() == 0 && j == tableRegion.x)) {
					int code = lens.getColBorder(i, -1);

					if(code != 0) {
						Color c = lens.getColBorderColor(i, -1);

						if(c != null) {
							writer.print("\\clbrdrl" + getBorder(code) +
										 "\\brdrcf" +
										 colormap.get(c));
						}
					}
				}

				// print the bottom border
				int code = lens.getRowBorder(i + (span == null ? 0 : span.height - 1), j);

				if(code != 0) {
					Color c = lens.getRowBorderColor(i, j);

					if(c != null) {
						writer.print("\\clbrdrb" + getBorder(code) +
									 "\\brdrcf" +
									 colormap.get(c));
					}
				}
				else if(i == tableRegion.y + tableRegion.height - 1) {
					int lastRow = lens.getRowCount() - 1;
					code = lens.getRowBorder(lastRow, j);

					if(code != 0) {
						Color c = lens.getRowBorderColor(lastRow, j);

						if(c != null) {
							writer.print("\\clbrdrb" + getBorder(code) +
										 "\\brdrcf" +
										 colormap.get(c));
						}
					}
				}

				// print the right border
				code = lens.getColBorder(i, j + (span == null ? 0 : span.width - 1));

				if(code != 0) {
					Color c = lens.getColBorderColor(i, j);

					if(c != null) {
						writer.print("\\clbrdrr" + getBorder(code) +
									 "\\brdrcf" +
									 colormap.get(c));
					}
				}

				// vertical alignment
				int valign = lens.getAlignment(i, j);

				if((valign & 8) != 0) {
					writer.print("\\clvertalt ");
				} else if((valign & 0x10) != 0) {
					writer.print("\\clvertalc ");
				} else if((valign & 0x20) != 0) {
					writer.print("\\clvertalb ");
				}

				// cell shading or fill color
				Color background = null;

				if(span != null) {
					if(span.width > 1) {
						background = lens.getBackground(i, j + span.x);
					} else {
						background = lens.getBackground(i + span.y, j);
					}
				} else {
					background = lens.getBackground(i, j);
				}

				Color bg = (background == null) ?
					elem.getBackground() : background;

				// Only the Color.white instance itself is treated as no fill. An equal Color
				// object is still written as a fill.
				if(bg != null && bg != Color.white) {
					writer.print("\\clcbpat" + colormap.get(bg));
				}

				// text flow left to right, top to bottom
				writer.print("\\cltxlrtb");

				// cell size, a merged area is split evenly over its cells
				Bounds b;

				if(span != null) {
					Rectangle r = spanmap.get(i + span.y, j + span.x);
					b = tp.getCellBounds(i + span.y, j + span.x, false);

					// The merged bounds are split evenly over the cells they cover. An area three
					// cells wide and 90 points wide gives each cell 30 points.
					if((span.x == 0 && span.width > 1) || span.x < 0) {
						b.width /= r.width;
					}

					if((span.y == 0 && span.height > 1) || span.y < 0) {
						b.height /= r.height;
					}
				} else {
					b = tp.getCellBounds(i, j, false);
				}

				// merged continuation cells add no border width
				float border = (span != null && span.x < 0) ? 0 : 1;

				// new cell position
				newCellWidth += b.width + border;

				// set width and right boundary of current cell
				writer.print("\\clftsWidth3\\clwWidth" +
							 (Math.round((b.width + border) * 20)) + "\\cellx" +
							 (Math.round(newCellWidth * 20)));

				writer.print("\\phpg\\posx" + (bnd.x * 20));
				writer.print("\\pvpg\\posy" + (bnd.y * 20));

				// alignment
				writeAlignment(valign);

				// setting the paragraph properties
				writer.print(
				// no left and right indent
				"\\li0" +
				"\\ri0" +
				// widow control
				"\\widctlpar" +
				// the paragraph is inside a table
				"\\intbl" +
				// position relative to the page
				"\\tphpg\\tposx" + (bnd.x * 20) + "\\tpvpg\\tposy" + (bnd.y * 20) +
				// distance from surrounding text
				"\\dxfrtext187" +
				"\\dfrmtxtx187" +
				"\\dfrmtxty0" +
				"\\aspalpha" +
				"\\aspnum" +
				"\\faauto" +
				"\\adjustright" +
				"\\rin0" +
				"\\lin0" +
				" ");

				// start group for the content in current cell
				writer.print("{");

				// write object
				Object obj = lens.getObject(i, j);
				Color fg = lens.getForeground(i, j);
				fg = (fg == null) ? elem.getForeground() : fg;

				Hyperlink.Ref refEx = null;

				if(obj != null) {
					lens.getObject(0, j);
					refEx = tp.getHyperlink(i, j);
				}

				if(obj instanceof Component) {
					writePainter(refEx, null, new ComponentPainter((Component) obj), null, fg, bg, null);
				} else if(obj instanceof Image) {
					writePainter(refEx, null, new ImagePainter((Image) obj), null, fg, bg, null);
				} else if(obj instanceof Painter) {
					writePainter(refEx, null, (Painter) obj, null, fg, bg, null);
				} else if(obj != null) {
					// cell font, or the element font if not set
					Font cellFont = lens.getFont(i, j);
					writeParagraph(refEx, obj, (cellFont == null) ? font : cellFont, fg);
				}

				// end the cell and its group
				writer.print("\\cell}");
			}

			// end the row
			writer.print("\\row");
		}

		// end this group
		writer.print("}");
	}

	private void writeTab(TabPaintable tp, Rectangle bounds) {
		ReportElement elem = tp.getElement();
		int fill = tp.getFill();

		// A fill of 0 writes nothing at all.
		if(fill == 0) {
			return;
		}

		// calculate the vertical position of the line
		FontMetrics fm = Common.getFontMetrics(elem.getFont());
		// For example, with y 100, font height 14 and line width 1, the line sits at (100 + 14 - 1
		// - 1) * 20 = 2240 twips.
		int top = (int) (bounds.y + Common.getHeight(elem.getFont(), fm) -
						 Common.getLineWidth(fill) - 1)*20;
		elem.getForeground();

		// new paragraph
		writer.print("\\par \\pard");
		// horizontal position
		writer.print(" \\phpg");
		writer.print("\\posx" + (bounds.x * 20));
		// vertical position
		writer.print(" \\pvpg");
		writer.print("\\posy" + (bounds.y * 20));
		// start a group
		writer.print("{");

		// the tab fill is written as a line shape
		writer.print("{\\par}{\\shp{\\*\\shpinst\\shpleft" + (bounds.x * 20) +
					 "\\shptop" + top);
		writer.print("\\shpright" + ((bounds.x + bounds.width) * 20) + "\\shpbottom" +
					 top + "\\shpwr1");
		writer.print("\\shpbxpage\\shpbypage{\\sp{\\sn shapeType}{\\sv 20}}");
		writer.print("{\\sp{\\sn shapePath}{\\sv 4}}}");
		// line style
		writer.print(getLineProperty(tp.getFill()));
		writer.print("{\\shprslt{\\*\\do\\dobxcolumn\\dobypara" +
					 "\\dodhgt8192\\dpline\\dpptx0\\dppty0" +
					 "\\dpx0\\dpy0\\dpxsize" + getPageWidth() + "\\dpysize30" +
					 "\\dplinecor0\\dplinecog0\\dplinecob0}}}");
		// end group
		writer.print("}");
	}

	private void writeGrid(GridPaintable grid, Rectangle bounds) {
		Hashtable merged = new Hashtable();

		for(int r = 0; r < grid.getRowCount(); r++) {
			int rw = r + grid.getTopRow();

			for(int c = 0; c < grid.getColCount(); c++) {
				Rectangle span = grid.getCellSpan(rw, c);

				if(span != null) {
					// The key is the anchor cell of the merged area, so each merged area is
					// written only once.
					span = new Rectangle(r + span.y, c + span.x);
				}

				// already rendered?
				Rectangle key = (span == null) ? new Rectangle(r, c) : span;

				if(merged.get(key) != null) {
					continue;
				}

				// The key is recorded before the null checks, so a cell without bounds or border
				// is not tried again.
				merged.put(key, key);

				Rectangle box = grid.getCellBounds(rw, c);
				Insets border = grid.getCellBorder(rw, c);
				Color bcolor = grid.getCellBorderColor(rw, c);
				Object bg = grid.getCellBackground(rw, c);

				if(box == null || border == null) {
					continue;
				}

				writeGridCell(border.top, box.x, box.width, box.y,
							  box.height, bcolor, bg);
			}
		}
	}

	private void writeGridCell(int border, int x, int width, int y, int height,
							   Color bcolor, Object bg) {
		writer.print("{\\shp{\\*\\shpinst");
		writer.print("\\shpleft" + (x * 20) + "\\shptop" + (y * 20));
		writer.print("\\shpright" + (x * 20 + width * 20) + "\\shpbottom" +
					 (y * 20 + height * 20));
		writer.print("\\shpbxpage\\shpbypage");
		// shape order
		writer.print("{\\sp{\\sn fBehindDocument}{\\sv 1}}");
		// text wrap
		writer.print("\\shpwr2\\shpwrk0");
		writer.print("{\\sp{\\sn shapeType}{\\sv 202}}");

		//print line style
		writer.print("{\\sp{\\sn lineType}{\\sv 0}}");
		writer.print(getLineProperty(border));
		//print the content
		writer.print("{\\shptxt\\pard");

		if(bcolor != null) {
			writer.print("\\cf" + colormap.get(bcolor));
			int code = bcolor.getBlue() * 256 * 256 + bcolor.getGreen() * 256 +
				bcolor.getRed();
			writer.print("{\\sp{\\sn linecolor}{\\sv " + code + "}}");
		}

		if(bg instanceof Color) {
			int code = ((Color)bg).getBlue() * 256 * 256 + ((Color)bg).getGreen() * 256 + ((Color)bg).getRed();
			// fill color - fill
			writer.print("{\\sp{\\sn fillColor}{\\sv " + code + "}}");
		}

		// empty content group, then end the text and shape groups
		writer.print("{");
		writer.print("}}}}");
	}

	private void writeSection(SectionPaintable sp, Rectangle bounds) {
		int bandcount = sp.getSectionBandCount();
		int y = bounds.y;

		for(int band = 0; band < bandcount; band++) {
			// Bands are stacked downward from the paintable's top, each at its own height.
			int bandh = (int) sp.getHeight(band);
			int htop = Util.mergeLineStyle(sp.getTopBorder(band),
										   sp.getLeftBorder(band));
			Color bcolor = sp.getTopBorderColor(band);
			int hbottom = Util.mergeLineStyle(Util.mergeLineStyle(htop,
					sp.getBottomBorder(band)),
												sp.getRightBorder(band));

			if(bcolor == null) {
				bcolor = sp.getLeftBorderColor(band);
			}

			if(bcolor == null) {
				bcolor = sp.getBottomBorderColor(band);
			}

			if(bcolor == null) {
				bcolor = sp.getRightBorderColor(band);
			}

			// the band background and border first, then its separators
			if((bcolor != null && hbottom != 0) || sp.getBackground(band) != null) {
				// A band is drawn only if it has a border that also has a color, or if it has a
				// background.
				writeGridCell(hbottom, bounds.x, bounds.width, y, bandh,
							  bcolor, sp.getBackground(band));
			}

			int x = bounds.x;
			int lastx = 0;

			for(int i = 0; i < sp.getSeparatorCount(band); i++) {
				int szradd = sp.getSeparatorPosition(band, i) - lastx;

				// Separators in Color.white or with border 0 are not drawn, but x still advances
				// past them.
				if(sp.getSeparatorColor(band, i) != Color.white &&
				   sp.getSeparatorBorder(band, i) != 0) {
					writeGridCell(sp.getSeparatorBorder(band, i), x, szradd, y, bandh,
								  sp.getSeparatorColor(band, i),
								  sp.getBackground(band));
				}

				x += szradd;

				lastx = sp.getSeparatorPosition(band, i);
			}

			y += bandh;
		}
	}

	/**
	 * Paintable types not listed here are not written.
	 */
	private void writePaintable(Paintable p) {
		Rectangle bounds = p.getBounds();

		if(p instanceof TextPaintable) {
			writeText((TextPaintable) p, bounds);
		} else if(p instanceof SeparatorPaintable) {
			writeSeparator((SeparatorPaintable) p, bounds);
		} else if(p instanceof PainterPaintable) {
			writePainter((PainterPaintable) p, bounds);
			writer.print("\\par \\pard \\phpg\\posx0\\pvpg\\posy0{}");
		} else if(p instanceof TabPaintable) {
			writeTab((TabPaintable) p, bounds);
		} else if(p instanceof TablePaintable) {
			writeTable((TablePaintable) p, bounds);
		} else if(p instanceof SectionPaintable) {
			writeSection((SectionPaintable) p, bounds);
		} else if(p instanceof GridPaintable) {
			writeGrid((GridPaintable) p, bounds);
		}
	}

	private void writeAlignment(int alignment) {
		// horizontal alignment, vertical alignment is ignored
		if((alignment & 1) != 0) {
			writer.print("\\ql ");
		} else if((alignment & 2) != 0) {
			writer.print("\\qc ");
		} else if((alignment & 4) != 0) {
			writer.print("\\qr ");
		}
	}

	// write the text box wrap distances in EMUs (1 point = 12700 EMUs)
	private void writeWrapSpace(Insets margin) {
		// A null margin writes no wrap distances. Points become EMUs, so a margin of 2 gives
		// 25400.
		if(margin == null) {
			return;
		}

		writer.print("{\\sp{\\sn dyWrapDistTop}{\\sv " + (margin.top * 12700) + "}}");
		writer.print("{\\sp{\\sn dxWrapDistLeft}{\\sv " + (margin.left * 12700) + "}}");
		writer.print("{\\sp{\\sn dyWrapDistBottom}{\\sv " + (margin.bottom * 12700) + "}}");
		writer.print("{\\sp{\\sn dxWrapDistRight}{\\sv " + (margin.right * 12700) + "}}");
	}

	/**
	 * This writes a painter as a \pict group, wrapped in a HYPERLINK field when the link type is
	 * 1.
	 */
	private void writePainter(Hyperlink.Ref ref, PainterPaintable pp, Painter painter, Size dim, Color fcolor, Color bg, Rectangle bounds) {
		String link = null;

		if((ref != null) && (ref.getLinkType() == 1)) {
			link = ref.getLink();

			writer.print("\\field {\\*\\fldinst {HYPERLINK " + link + "}}{\\fldrslt {");
		}

		// Positioned painters use their bounds. Table cell painters have no bounds, so they use
		// the painter's preferred size.
		Dimension size = (bounds != null) ? new Dimension(bounds.width, bounds.height) : painter.getPreferredSize();
		// target size in twips for scaled painters
		Dimension wsize = null;

		if(painter instanceof ScaledPainter) {
			// The ScaledPainter size is converted from inches to twips by getTWIP.
			wsize = new Dimension(getTWIP(((ScaledPainter) painter).getSize().width), getTWIP(((ScaledPainter) painter).getSize().height));
		}

		boolean skipscale = false;

		// negative sizes are relative to the page width
		if(size.width < 0) {
			// A negative width is read as thousandths of the printable page width, converted from
			// twips to points. With 6.5 printable inches (9360 twips), -500 gives 500 * 9360 / 20
			// / 1000 = 234. A result wider than a positive bound is clipped to it, and the scale
			// is then forced to 100 percent.
			size.width = (-size.width) * getPageWidth() / 20 / 1000;

			// exceed the boundary we should clip them off
			if((bounds != null) && (size.width > bounds.width) && (bounds.width > 0)) {
				size.width = bounds.width;
				skipscale = true;
			}
		}

		if(size.height < 0) {
			size.height = (-size.height) * getPageWidth() / 20 / 1000;

			// exceed the boundary we should clip them off
			if((bounds != null) && (size.height > bounds.height) && (bounds.height > 0)) {
				size.height = bounds.height;
				skipscale = true;
			}
		}

		// A positive explicit size replaces the computed one, unless the size was clipped above.
		if((dim != null) && (dim.width > 0) && (dim.height > 0) && !skipscale) {
			size.width = (int) dim.width;
			size.height = (int) dim.height;
		}

		Image img = null;
		boolean png = false;

		// images are written in PNG format
		if(painter instanceof ImagePainter) {
			// Image painters are written as PNG data, so no bitmap header or rasterizing is
			// needed.
			png = true;
		}
		// other painters are rendered to a bitmap
		else {
			// Other painters are drawn into a bitmap that is filled with the background first. A
			// paintable is translated so that its bounds start at the bitmap origin.
			img = Common.createImage(size.width, size.height);

			Graphics g = img.getGraphics();

			g.setColor(bg);
			g.fillRect(0, 0, size.width, size.height);
			g.setColor(fcolor);

			if(pp != null) {
				g.translate(-bounds.x, -bounds.y);
				pp.paint(g);
			} else {
				painter.paint(g, 0, 0, size.width, size.height);
			}

			g.dispose();
		}

		// picture header
		writer.println("{\\pict\\" + (png ? "pngblip" : "dibitmap0") +
					   "\\wbmbitspixel24\\wbmplanes1" +
					   "\\wbmwidthbytes" + ((int)Math.ceil(size.width * 3 / 2.0) * 2));
		writer.print("\\picw" + size.width + "\\pich" + size.height);

		if(skipscale) {
			writer.print("\\picscalex100\\picscaley100");
		} else if((dim != null) && (dim.width > 0) && (dim.height > 0)) {
			writer.print("\\picscalex" +
						 ((int)(dim.width * 100 / size.width)) + "\\picscaley" +
						 ((int)(dim.height * 100 / size.height)));
		}

		if(wsize != null) {
			writer.print("\\picwgoal" + wsize.width + "\\pichgoal" + wsize.height);
		} else {
			// Without a scaled painter's own size, the goal size is 20 twips per pixel, i.e. one
			// pixel per point.
			writer.print("\\picwgoal" + (size.width * 20) + "\\pichgoal" + (size.height * 20));
		}

		// write image data
		ByteArrayOutputStream b = new ByteArrayOutputStream();

		// write bitmap info header
		if(!png) {
			// A non-PNG picture is preceded by a 40-byte little-endian bitmap info header. The
			// fields must keep this order and these sizes.
			write(b, 40, 4); // header size
			write(b, size.width, 4);
			write(b, size.height, 4); // bottom up
			write(b, 1, 2);
			write(b, 24, 2); // 24 bits per pixel
			write(b, 0, 4); // BI_RGB
			write(b, 0, 4); // image size
			write(b, 2835, 4); // 2835 pixels/meter = 72 dpi
			write(b, 2835, 4);
			write(b, 0, 4);
			write(b, 0, 4);
		}

		// write image data
		try {
			if(png) {
				Common.writePNG(((ImagePainter)painter).getImage(), b, true);
			}
			else {
				b.write(Util.getImageBytesRGB(new PixelConsumer(img), Color.white));
			}
		} catch(Exception e) {
			ReportLog.print(e, 4);
		}

		byte[] bytes = b.toByteArray();

		StringBuffer buf = new StringBuffer();

		// hex-encode the image bytes
		for(int j = 0; j < bytes.length; j++) {
			int k = 0xf0;

			for(int i = 0; i < 2; i++) {
				// Each byte becomes two lowercase hex digits, high nibble first, so byte 0xA7
				// becomes "a7".
				int hex = (bytes[j] & k) >> ((1-i)*4);
				buf.append((char)(hex < 10 ? '0' + hex : 'a' + hex-10));
				k >>= 4;
			}
		}

		String result = buf.toString();

		// write the hex data in lines of 80 characters
		int put0 = 80;

		// The hex data is written in lines of at most 80 characters, each starting on a new line.
		// For example, 200 characters give lines of 80, 80 and 40.
		for(int start = 0; start < result.length(); start += put0) {
			try {
				writer.println("");
				writer.print(result.substring(start, start + Math.min(result.length() - start, put0)));
			} catch(Exception e) {
				ReportLog.print(e, 4);
			}
		}

		if(link != null) {
			writer.print("}}");
		}

		// end of painter
		writer.println("}");
	}

	// write a little-endian value of the given number of bytes
	private void write(OutputStream output, int value, int size) {
		int k = 0xff;

		for(int i = 0; i < size; i++) {
			try {
				// The low byte is written first. Value 40 with size 4 gives the hex bytes 28 00 00
				// 00.
				output.write((value & k) >> (i*8));
			} catch(Exception e) {
				ReportLog.print(e, 4);
			}

			k <<= 8;
		}
	}

	/**
	 * Styles not listed return an empty string, leaving the shape's default line. Line widths are
	 * in EMUs, where 12700 is one point.
	 */
	private String getLineProperty(int style) {
		switch(style) {
		case 0:
			return "{\\sp{\\sn fLine}{\\sv 0}}";
		case 4097:
			return "{\\sp{\\sn lineWidth}{\\sv 12700}}" +
				   "{\\sp{\\sn lineStyle}{\\sv 0}}";
		case 4098:
			return "{\\sp{\\sn lineWidth}{\\sv 25400}}" +
				   "{\\sp{\\sn lineStyle}{\\sv 0}}";
		case 4099:
			return "{\\sp{\\sn lineWidth}{\\sv 38100}}" +
				   "{\\sp{\\sn lineStyle}{\\sv 0}}";
		case 4113:
			return "{\\sp{\\sn lineWidth}{\\sv 12700}}" +
				   "{\\sp{\\sn lineStyle}{\\sv 0}}" +
				   "{\\sp{\\sn lineDashing}{\\sv 2}}";
		case 4145:
			return "{\\sp{\\sn lineWidth}{\\sv 12700}}" +
				   "{\\sp{\\sn lineStyle}{\\sv 0}}" +
				   "{\\sp{\\sn lineDashing}{\\sv 1}}";
		case 4193:
			return "{\\sp{\\sn lineWidth}{\\sv 12700}}" +
				   "{\\sp{\\sn lineStyle}{\\sv 0}}" +
				   "{\\sp{\\sn lineDashing}{\\sv 10}}";
		case 4241:
			return "{\\sp{\\sn lineWidth}{\\sv 12700}}" +
				   "{\\sp{\\sn lineStyle}{\\sv 0}}" +
				   "{\\sp{\\sn lineDashing}{\\sv 8}}";
		case 8195:
			return "{\\sp{\\sn lineWidth}{\\sv 38100}}" +
				   "{\\sp{\\sn lineStyle}{\\sv 1}}";
		case 24578:
			return "{\\sp{\\sn lineWidth}{\\sv 25400}}" +
				   "{\\sp{\\sn lineStyle}{\\sv 3}}";
		case 24579:
			return "{\\sp{\\sn lineWidth}{\\sv 38100}}" +
				   "{\\sp{\\sn lineStyle}{\\sv 3}}";
		case 40962:
			return "{\\sp{\\sn lineWidth}{\\sv 25400}}" +
				   "{\\sp{\\sn lineStyle}{\\sv 2}}";
		case 40963:
			return "{\\sp{\\sn lineWidth}{\\sv 38100}}" +
				   "{\\sp{\\sn lineStyle}{\\sv 2}}";
		case 266240:
			return "{\\sp{\\sn lineWidth}{\\sv 3275}}" +
				   "{\\sp{\\sn lineStyle}{\\sv 0}}";
		case 528384:
			return "{\\sp{\\sn lineWidth}{\\sv 6350}}" +
				   "{\\sp{\\sn lineStyle}{\\sv 0}}";
		default:
			return "";
		}
	}

	/**
	 * Styles not listed fall back to a hairline.
	 */
	private String getBorder(int border) {
		switch(border) {
		case 4097:
		case 266240:
		case 528384:
			return "\\brdrhair";
		case 4098:
		case 4099:
			return "\\brdrth";
		case 4113:
			return "\\brdrdot";
		case 4145:
		case 4193:
		case 4241:
			return "\\brdrdash";
		case 8195:
			return "\\brdrdb";
		case 24578:
		case 24579:
		case 40962:
		case 40963:
			return "\\brdrsh";
		default:
			// hairline for default
			return "\\brdrhair";
		}
	}

	// put a font to the font table
	private void writeFontTable(Font font) {
		if(font != null && fontmap.get(font) == null) {
			// Each distinct font is given the next index exactly once. writeParagraph and
			// writeTable look fonts up in fontmap, so every font drawn later must be registered
			// here during the prolog.
			fontmap.put(font, new Integer(fontidx));
			writer.print("{\\f" + fontidx + "\\fcharset0\\fprq2 " +
						 getFontName(font) + ";}");
			fontidx++;
		}
	}

	// put a color to color table (and current table)
	private void writeColorTable(Color color) {
		if(color != null && colormap.get(color) == null) {
			// Color indexes start at 1 because the table opens with an empty entry, the leading
			// ";" after \colortbl. The first color added is referenced as \cf1.
			colormap.put(color, new Integer(colormap.size() + 1));
			writer.print("\\red" + color.getRed() + "\\green" +
						 color.getGreen() + "\\blue" + color.getBlue() +
						 ";");
		}
	}

	// get the font's name
	private String getFontName(Font font) {
		String name = font.getName();
		// Font names are matched case-insensitively against the Java logical names, so "SansSerif"
		// becomes "Helvetica". Other names are kept unchanged. The name is written as it is: a group
		// around it would hide it from the reader.
		String newname = (String) fontnames.get(name.toLowerCase());

		return (newname == null) ? name : newname;
	}

	// convert inches to TWIP (1/20 of a pt)
	private int getTWIP(double aSize) {
		// For example, 8.5 inches gives 8.5 * 72 * 20 = 12240 twips. The result is truncated to an
		// int.
		return (int) ((aSize * resolution) * TWIP);
	}

	Hashtable fontmap = new Hashtable();
	Hashtable colormap = new Hashtable();
	// section elements of the headers and footers
	private Vector inHeaderSectionList = null;

	/**
	 * This map is static and is refilled with the same entries by every constructor.
	 */
	private static Hashtable fontnames = new Hashtable();

	protected ReportSheet sheet;

	protected PrintWriter writer;

	protected OutputStream output;
	/**
	 * All pages are held in memory before any output is written.
	 */
	Vector pages;
	boolean inHeader;
	boolean cancelled;
	private int fontidx; // font table

	// twips per point
	private static final int TWIP = 20;
	// points per inch
	private static final int resolution = 72;
	// EMUs per point
	private static final int EMU = 12700;
}
