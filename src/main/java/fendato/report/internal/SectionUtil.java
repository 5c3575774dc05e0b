/*
 * Generates the bands of a section element from its bound table. generateFields reads each option
 * from the element's own property first and from the "section."-prefixed info entry second. It
 * then matches the section's nesting depth to the group count and fills the header with column
 * labels and the detail band with bound fields, a single bound table, or a form (addForm). For
 * summaries it adds per-group header labels and "999.99" aggregate placeholders in footers. The
 * static hgap, vgap and suppressBlank are overwritten by each generateFields call and read by the
 * helpers, so their values persist between calls.
 */
package fendato.report.internal;

import fendato.report.Common;
import fendato.report.Margin;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.SectionLens;
import fendato.report.Size;
import fendato.report.SubreportElement;
import fendato.report.TableElement;
import fendato.report.TableLens;
import fendato.report.TextBoxElement;
import fendato.report.TextElement;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.GroupAttr;
import fendato.report.internal.binding.SectionOption;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.lens.DefaultSectionLens;
import fendato.report.lens.DefaultTableLens;
import fendato.util.Catalog;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * SectionUtil, a utility functions for generation of section elements.<BR>
 */
public class SectionUtil {
    /**
     * Gaps in layout pixels; gen.hgap and gen.vgap overwrite them, and the new values stay in
     * effect for later calls, including fitBand.
     */
    static int hgap = 4, vgap = 2;
    /**
     * Height in layout pixels of the slot that insert reserves for a subreport.
     */
    static final int SUB_H = 16;
    /**
     * Set on every generateFields call from the suppress.blank option and copied into each band it
     * creates or touches.
     */
    static boolean suppressBlank = false;
    
    /**
     * Loaded lazily the first time table mode builds a binding, then reused.
     */
    private static Class tableElementClass = null;

   /**
    * Generate fields for generated section bands.
    * @param sec section to generate.
    * @param info generation info. Can be null.
    * Available informations are:<BR>
    * <pre>
    * Info:<BR>
    * 'section.gen.removeAll': if true, the section is replaced by a new
    *     section with a header, a detail band and a footer band.
    * 'section.gen.layout': 1: fit the fields on one row.
    *    'F': generate in a form style.
    *    default = 1
    * 'section.gen.hgap': horizontal gap.
    * 'section.gen.vgap': vertical gap.
    * </pre>
    */
    public static void generateFields(SectionElementDef sec, Properties info)
	throws Exception
    {
	// A null info is replaced so getSectionProperty can look up fallbacks without a null check.
	if(info == null) {
	    info = new Properties();
	}

	// gen.notGen leaves the section and its bands untouched.
	if(getSectionProperty(sec, info, "gen.notGen", "false").equalsIgnoreCase("true")) {
	    return;
	}
	
	boolean genTable = getSectionProperty(sec, info,
					      "gen.table", "false").equalsIgnoreCase("true");
	ReportSheet report = sec.getReport();
	SectionLens sect = sec.getSection();
	boolean removeAll = getSectionProperty(sec, info,
					       "gen.removeAll", "false").equalsIgnoreCase("true");
	String layout = getSectionProperty(sec, info, "gen.layout", "1");

	// Form layout refills the existing detail band, so the section must not be rebuilt.
	if(layout.equals("F")) {
	    removeAll = false;
	}

	String str;

	// A non-numeric value makes parseInt throw, leaving the earlier static gap in place.
	if((str = getSectionProperty(sec, info, "gen.vgap", null)) != null) {
	    vgap = Integer.parseInt(str);
	}

	if((str = getSectionProperty(sec, info, "gen.hgap", null)) != null) {
	    hgap = Integer.parseInt(str);
	}

	suppressBlank = getSectionProperty(sec, info,
					   "suppress.blank", "false").equalsIgnoreCase("true");

	// if not remove all, expand or shrink the depth of section
	if(!removeAll) {
	    // level is the number of grouping levels wanted; depth counts nested lenses below the top
	    // one, so a lens whose content is a band array gives depth 0 and one extra nested lens
	    // gives depth 1.
	    GroupAttr group = (GroupAttr)sec.getSummaryAttr();
	    int level = group == null ? 0 : group.getGroupCount();
	    int depth = -1;

	    for(Object tmp = sect; tmp instanceof SectionLens;
		tmp = ((SectionLens) tmp).getSectionContent()) {
		depth++;
	    }

	    // new section is deeper, need to append new sections and move the bands
	    if(level > depth) {
		// Deepening: the bands of the innermost lens are wrapped in level - depth new lenses, each
		// with its own header and footer band; for level 2 and depth 0 two lenses are chained.
		DefaultSectionLens sec0 =
		    (DefaultSectionLens) Util.getSection(sect, depth);
		SectionBand[] bands = (SectionBand[]) sec0.getSectionContent();

		for(int i = 0; i < level - depth; i++) {
		    DefaultSectionLens sec1 =
			new DefaultSectionLens(new SectionBand(report),
					       (SectionBand) null,
					       new SectionBand(report));
		    sec1.setSectionContent(bands);
		    sec0.setSectionContent(sec1);
		    sec0 = sec1;
		}
	    }
	    // new section is shallow, move the bands
	    else if(level < depth) {
		((DefaultSectionLens) Util.getSection(sect, level)).
		    setSectionContent((SectionBand[]) Util.getSection(sect, depth).
				      getSectionContent());
	    }
	}

	// removeAll discards the old structure for a fresh header/detail/footer lens whose header
	// repeats.
	if(removeAll) {
	    SectionBand header = new SectionBand(report);
	    SectionBand content = new SectionBand(report);
	    SectionBand footer = new SectionBand(report);

	    header.setRepeatHeader(true);
	    header.setSuppressBlank(suppressBlank);
	    content.setSuppressBlank(suppressBlank);
	    footer.setSuppressBlank(suppressBlank);
	    sec.setSection(sect = new DefaultSectionLens(header, content, footer));
	}
	else {
	    // Otherwise the option is pushed recursively into every existing band.
	    setSuppressBlank(sect, suppressBlank);
	}

	TableLens table = sec.getTable();

	// Without a table only the band structure is adjusted.
	if(table == null) {
	    return;
	}

	SectionBand header = null, content, footer = null;
	// posts maps a column to the bounds of its header label, later used to place aggregates under
	// that column; obis maps each column name to its row 1 value, or "XXXXX" when empty, whose
	// length sets the field width.
	Hashtable posts = new Hashtable();
	Hashtable obis = new Hashtable();
	SectionLens sect1 = sect;

	// Called before row 1 is read as sample data.
	table.moreRows(1);

	for(int i = 0; i < table.getColCount(); i++) {
	    Object col = table.getObject(0, i);
	    Object val = table.getObject(1, i);

	    if(col != null) {
		obis.put(col, val == null ? "XXXXX" : val);
	    }
	}

	Object tmp;

	if((tmp = sect1.getSectionHeader()) != null && ((SectionBand[]) tmp).length > 0) {
	    header = ((SectionBand[]) tmp)[0];
	}

	if((tmp = sect1.getSectionFooter()) != null && ((SectionBand[]) tmp).length > 0) {
	    footer = ((SectionBand[]) tmp)[0];
	}

	// Form layout applies only when the top lens holds bands directly; header and footer are
	// hidden and the form replaces the detail content.
	if(layout.equals("F") && (tmp = sect1.getSectionContent()) instanceof SectionBand[]) {
	    if(header != null) {
		header.setVisible(false);
	    }

	    if(footer != null) {
		footer.setVisible(false);
	    }

	    addForm(sec, ((SectionBand[]) tmp)[0], obis, info);
	    return;
	}

	content = null;

	// Descends through nested lenses to the first band array; its first band receives the detail
	// fields.
	for(tmp = sect1.getSectionContent(); tmp != null;
	    tmp = ((SectionLens) tmp).getSectionContent()) {
	    if(tmp instanceof SectionBand[]) {
		content = ((SectionBand[]) tmp)[0];
		break;
	    }
	}

	String[] fields0 = null;
	Hashtable tobis = new Hashtable();
	BindingAttr attr = sec.getBindingAttr();
	GroupAttr group = attr == null ? null : (GroupAttr) attr.getSummaryAttr();

	// Aggregate columns lose any "::" prefix, and repeats get a numeric suffix recorded in tobis:
	// "q::price" then "price" become "price" and "price.1".
	if(group != null) { // summary table
	    fields0 = new String[group.getAggregateCount()];

	    for(int i = 0; i < fields0.length; i++) {
		fields0[i] = group.getAggregate(i).getAttribute();
	    }

	    Hashtable tabs = new Hashtable();

	    for(int i = 0; i < fields0.length; i++) {
		fields0[i] = fields0[i].indexOf("::") < 0 ?
		    fields0[i] : fields0[i].substring(fields0[i].indexOf("::") + 2);
		Object obj;

		if((obj = tabs.get(fields0[i])) == null) {
		    tabs.put(fields0[i], obj = new Integer(0));
		}
		else {
		    tabs.put(fields0[i], obj = new Integer(((Integer) obj).intValue() + 1));
		}

		if(((Integer) obj).intValue() > 0) {
		    fields0[i] += "." + obj;
		    tobis.put(fields0[i], fields0[i]);
		}
	    }
	}

	// Header labels come first so posts holds each column's bounds before footers are laid out.
	addFields(sec, header, obis, posts, tobis, info);

	// Default width 468 is used when the element has no frame.
	int W = sec.getFrame() != null ? sec.getFrame().width : 468;
	int idx = -1;

	// Finds a table in the detail band whose source is type 2 and names this element, i.e. a
	// previously generated bound table.
	for(int i = 0; i < content.getElementCount(); i++) {
	    ReportElement rept = (ReportElement) content.getElement(i);

	    if(rept instanceof TableElement) {
		SourceAttr attr1 = ((TableElementDef) rept).getSourceAttr();

		if(attr1 != null && attr1.getType() == 2 &&
		   attr1.getSource().equals("element::" + sec.getID())) {
		    idx = i;
		    break;
		}
	    }
	}

	// Table mode clears the band, and field mode drops the bound table.
	if(genTable) {
	    content.removeAllElements();
	}
	else if(idx >= 0) {
	    content.removeElement(idx);
	}

	if(!genTable) {
	    addFields(sec, content, obis, null, tobis, info);
	}
	else {
	    // Table mode adds a 2x2 table inset by 2 pixels and 72 tall, bound back to this section;
	    // the band becomes (72 + 4) / 72 units high.
	    Rectangle bounds = new Rectangle(2, 2, W - 4, 72);
	    TableElementDef table0 =
		(TableElementDef) content.getElement(content.addTable(new DefaultTableLens(2, 2),
								      bounds));
	    table0.setProperty("table.section.inherit", "true");
	    SourceAttr attr1 = new SourceAttr();
	    BindingAttr attr0 =
		new BindingAttr(tableElementClass != null ? tableElementClass :
				(tableElementClass = classForName("fendato.report.TableElement")));

	    attr1.setType(2);
	    attr1.setSource("element::" + sec.getID());
	    attr0.setSourceAttr(attr1);

	    table0.setBindingAttr(attr0);
	    content.setHeight((bounds.height + 4) / 72f);
	}

	if(group != null) {
	    DefaultSectionLens section = (DefaultSectionLens) sect1;
	    Font font = sec.getFont();
	    FontMetrics metrics = Common.getFontMetrics(font);
	    int H = (int) Common.getHeight(font, metrics);
	    // groups[i] holds group i's field names with any "::" prefix removed.
	    String[][] groups = new String[group.getGroupCount()][];

	    for(int i = 0; i < groups.length; i++) {
		groups[i] = new String[group.getGroup(i).getFieldCount()];
		Enumeration enu = group.getGroup(i).getFields();

		for(int j = 0; enu.hasMoreElements(); j++) {
		    Field field = (Field) enu.nextElement();
		    String col = field.getAttribute();
		    col = col.indexOf("::") < 0 ?
			col : col.substring(col.indexOf("::") + 2);
		    groups[i][j] = col;
		}
	    }

	    // Each group level goes one lens deeper: a band array is wrapped in a new lens with fresh
	    // header and footer, while an existing lens gets any missing header or footer band
	    // created.
	    for(int i = 0; i < groups.length; i++) {
		if(!(section.getSectionContent() instanceof SectionLens)) {
		    header = new SectionBand(content.getReport());
		    footer = new SectionBand(content.getReport());
		    DefaultSectionLens section1 =
			new DefaultSectionLens(header, content, footer);
		    section.setSectionContent(section1);
		    section = section1;
		}
		else {
		    section = (DefaultSectionLens) section.getSectionContent();

		    if(section.getSectionHeader() == null ||
		       section.getSectionHeader().length == 0) {
			section.setSectionHeader(new SectionBand(content.getReport()));
		    }

		    if(section.getSectionFooter() == null ||
		       section.getSectionFooter().length == 0) {
			section.setSectionFooter(new SectionBand(content.getReport()));
		    }

		    header = section.getSectionHeader()[0];
		    footer = section.getSectionFooter()[0];
		}

		header.setSuppressBlank(suppressBlank);
		footer.setSuppressBlank(suppressBlank);

		// cleanBand deletes bound elements outside the list and returns the ones kept, so kept
		// columns are not added twice.
		Hashtable oddGroups = cleanBand(header, groups[i]);
		Hashtable ZZZ = cleanBand(footer, fields0);

		// New group labels start right of the rightmost existing header element.
		int xxx = hgap / 2;

		for(int j = 0; j < header.getElementCount(); j++) {
		    Rectangle r = header.getBounds(j);
		    xxx = Math.max(xxx, r.x + r.width + hgap / 2);
		}

		// Each label gets at least W divided by its field count, with the divisor at least 2: W
		// 468 with one field gives 234.
		int wd = W / Math.max(2, groups[i].length);

		for(int j = 0; j < groups[i].length; j++) {
		    if(oddGroups.get(groups[i][j]) != null) {
			continue;
		    }

		    float wdx = Math.max(Common.stringWidth(groups[i][j], font, metrics), wd);
		    Rectangle bounds = new Rectangle(xxx, 0, (int) wdx, H);
		    addText(sec, header, groups[i][j], groups[i][j], bounds, info);
		    xxx += wdx + hgap;
		}

		fitBand(header);

		// Placeholders sit at the column's header label bounds; a suffixed name reuses its base
		// column's bounds moved down H per suffix, so "price.2" is two text heights below "price".
		// Columns without bounds in posts get no placeholder.
		for(int j = 0; j < fields0.length; j++) {
		    if(ZZZ.get(fields0[j]) != null) {
			continue;
		    }

		    Rectangle rr = null;

		    if(tobis.get(fields0[j]) == null) {
			rr = (Rectangle) posts.get(fields0[j]);
		    }
		    else{ // is it duplicated
			int idx0 = fields0[j].lastIndexOf('.');
			String col = fields0[j].substring(0, idx0);
			int idx1 = Integer.parseInt(fields0[j].substring(idx0 + 1));
			rr = (Rectangle) ((Rectangle) posts.get(col)).clone();
			rr.y += H * idx1;
		    }

		    if(rr != null) {
			String str0 = "999.99";
			addText(sec, footer, fields0[j], str0, rr, info);
		    }
		}

		fitBand(footer);
	    }

	    // The outermost footer carries grand totals.
	    footer = sect1.getSectionFooter()[0];
	    boolean gtotal = ((SectionOption) attr.getBindingOption()).isGrandTotal();

	    // Grand totals are only generated into an empty footer, so existing content is kept.
	    if(gtotal && footer.getElementCount() == 0) {
		for(int j = 0; j < fields0.length; j++) {
		    Rectangle rr = null;

		    if(tobis.get(fields0[j]) == null) {
			rr = (Rectangle) posts.get(fields0[j]);
		    }
		    else{ // is it duplicated
			int idx0 = fields0[j].lastIndexOf('.');
			String col = fields0[j].substring(0, idx0);
			int idx1 = Integer.parseInt(fields0[j].substring(idx0 + 1));
			rr = (Rectangle) ((Rectangle) posts.get(col)).clone();
			rr.y += H * idx1;
		    }

		    if(rr != null) {
			String str0 = "999.99";
			addText(sec, footer, fields0[j], str0, rr, info);
		    }
		}

		fitBand(footer);
	    }

	    // Visibility follows the grand total option, overriding addText's setVisible(true).
	    footer.setVisible(((SectionOption) attr.getBindingOption()).isGrandTotal());
	}

	// For every section an empty outer footer is hidden; for summaries, aggregates not yet present
	// are added under their header columns.
	footer = sect1.getSectionFooter()[0];

	if(footer.getElementCount() == 0) {
	    footer.setVisible(false);
	}
	else if(fields0 != null) {
	    Hashtable ZZZ = cleanBand(footer, fields0);

	    for(int i = 0; i < fields0.length; i++) {
		if(ZZZ.get(fields0[i]) != null) {
		    continue;
		}

		Rectangle rr = (Rectangle) posts.get(fields0[i]);

		if(rr != null) {
		    addText(sec, footer, fields0[i], "999.99", rr, info);
		}
	    }

	    fitBand(footer);
	}
    }

    /**
     * Adds one text element per table column: with posts the band is a header and labels are
     * tagged "__column__" with their bounds recorded, without posts each element is bound to its
     * column. Existing elements for columns no longer in the table are removed, and columns
     * already shown are dropped from obis1 so only new ones are added below them.
     */
    private static void addFields(SectionElement sec, SectionBand band,
				  Hashtable obis, Hashtable posts,
				  Hashtable tobis, Properties info) {
	String layout = getSectionProperty((SectionElementDef) sec, info,
					   "gen.layout", "1");
	TableLens table = sec.getTable();
	Hashtable obis1 = (Hashtable) obis.clone();

	int nY = 0;
	int maxH = 0; // max paint position (y)
	SectionElementDef sec0 = (SectionElementDef) sec;
	// W is 1 when the band already had elements; fit-on-one-row only reflows an initially empty
	// band.
	int W = band.getElementCount() > 0 ? 1 : 0; // 1 if the band had elements before
	int W0;

	// Without a frame the width is the printable page width in the same 72-per-unit pixels as the
	// bounds.
	if(sec0.getFrame() != null) {
	    W0 = sec0.getFrame().width;
	}
	else {
	    ReportSheet report = sec0.getReport();
	    Size size = report.getPageSize();
	    Margin margin = report.getMargin();

	    // printable width depends on the page orientation
	    if(report.getOrientation() == 0) {
		W0 = (int)((size.height - margin.left - margin.right) * 72.0);
	    }
	    else {
		W0 = (int)((size.width - margin.left - margin.right) * 72.0);
	    }
	}

	Rectangle bounds;

	for(int i = 0; i < band.getElementCount(); i++) {
	    ReportElement element = (ReportElement) band.getElement(i);
	    bounds = band.getBounds(i);

	    if(posts != null) { // column header
		String col = (String) element.getProperty("__column__");

		if(col != null) {
		    if(obis.get(col) == null) { // column has been removed
			// Decrementing i revisits the element that shifted into the removed slot.
			band.removeElement(i);
			i--;
			continue;
		    }

		    obis1.remove(col);
		    posts.put(col, bounds);
		}
	    }
	    else{ // detail
		String col = band.getBinding(element.getID());

		if(col != null) {
		    if(obis.get(col) == null) { // column has been removed
			band.removeElement(i);
			i--;
			continue;
		    }

		    obis1.remove(col);
		}
	    }

	    // New fields start below the lowest kept element.
	    nY = Math.max(nY, bounds.y + bounds.height);
	}

	maxH = nY;

	Font gfont = sec.getFont();
	FontMetrics gmetrics = Common.getFontMetrics(gfont);
	int gH = (int) Common.getHeight(gfont, gmetrics);
	int nX = hgap / 2;
	int HHH = 0;

	for(int i = 0; i < table.getColCount(); i++) {
	    Object col = table.getObject(0, i);

	    if(col == null || obis1.get(col) == null) {
		continue;
	    }

	    String value = obis1.get(col).toString();

	    // Width comes from the sample value as that many 'X' characters, widened if the column
	    // name is longer.
	    bounds = new Rectangle(nX, nY, xWidth(value, gfont, gmetrics), gH);

	    // label wider than field?
	    bounds.width = Math.max(bounds.width, (int) Common.stringWidth(col.toString(),
									   gfont, gmetrics));

	    // move to the next row if the field doesn't fit
	    if(nX + bounds.width > W0 && nX > hgap / 2) {
		// The first field in a row never wraps, so a single over-wide field stays on its own row.
		bounds.y = nY += gH;
		bounds.x = nX = hgap / 2;
	    }

	    if((HHH = nY + gH) > maxH) {
		maxH = HHH;
	    }

	    String name = null;

	    // Suffixed duplicate aggregate names get no element but still record a position.
	    if(tobis.get(col) == null) {
		name = addText(sec, band, null, col.toString(), bounds, info);

		if(posts != null) {
		    band.getElement(name).setProperty("__column__", col.toString());
		}
		else {
		    band.setBinding(name, col.toString());
		}
	    }

	    if(posts != null) {
		posts.put(col, bounds);
	    }

	    nX += bounds.width + hgap;
	}

	// Widths are scaled to fill W0 minus the gaps: widths 40 and 60 with W0 468 and hgap 4 give
	// total 464 and new widths 185 and 278 after integer division.
	if(layout.equals("1") && W == 0) {
	    int[] WW = new int[band.getElementCount()];
	    int sum = 0; // total length of fields

	    for(int i = 0; i < WW.length; i++) {
		WW[i] = band.getBounds(i).width;
		sum += WW[i];
	    }

	    int total = W0 - (WW.length - 1) * hgap;
	    boolean onerow = true; // can fit in one row

	    for(int i = 0; i < WW.length; i++) {
		WW[i] = WW[i] * total / sum;

		// A scaled width under 5 pixels abandons the one-row reflow and logs a notice.
		if(WW[i] < 5) {
		    onerow = false;
		    break;
		}
	    }

	    if(onerow) {
		int xy = hgap / 2;

		for(int i = 0; i < WW.length; i++) {
		    bounds = band.getBounds(i);
		    HHH = bounds.height;
		    bounds = new Rectangle(xy, 0, WW[i], HHH);
		    band.setBounds(i, bounds);

		    // resize elements and keep the positions
		    if(posts != null) {
			String col = (String) band.getElement(i).getProperty("__column__");

			if(col != null) {
			    posts.put(col, bounds);
			}
		    }

		    xy += hgap + WW[i];
		}

		// On one row the band only needs a single text height.
		maxH = gH;
	    }
	    else {
		ReportLog.print(Catalog.getString("Fields can't fit on one row. 'Fit on One Row' option ignored!"), 3);
	    }
	}

	band.setHeight((maxH + vgap) / 72f);
    }

    /**
     * Rebuilds a form: each column gets a name label followed by its value on its own row. With
     * gen.fixheight set to "T" only values are placed, and when the band's fixed height is used up
     * placement restarts at the top in a new column right of the widest value.
     */
    private static void addForm(SectionElement sec, SectionBand band,
				Hashtable obis, Properties info) {
	band.removeAllElements();

	Hashtable obis1 = (Hashtable) obis.clone();

	int nY = 0;
	// how wide the elements can take
	int W0 = ((SectionElementDef) sec).getFrame() != null ?
	    ((SectionElementDef) sec).getFrame().width : 468;

	// Only the exact value "T" enables fixed height.
	boolean fixh = getSectionProperty((SectionElementDef) sec, info, "gen.fixheight", "F").equals("T");

	for(int i = 0; i < band.getElementCount(); i++) {
	    ReportElement element = band.getElement(i);
	    Rectangle bounds = band.getBounds(i);

	    String col = band.getBinding(element.getID());

	    if(col != null) {
		obis1.remove(col);
	    }

	    nY = Math.max(nY, bounds.y + bounds.height);
	}

	TableLens table = sec.getTable();
	int row = nY;
	Font gfont = sec.getFont();
	FontMetrics gmetrics = Common.getFontMetrics(gfont);
	int gH = (int) Common.getHeight(gfont, gmetrics);
	int nX = hgap / 2;
	obis1.keys();

	int rx0 = 0;
	int wy0 = 0;
	int idx0 = band.getElementCount();
	int row0 = row;
	int dj, xi = nX;

	for(int i = 0; i < table.getColCount(); i++) {
	    Object col = table.getObject(0, i);
	    Object value1 = col == null ? null : obis1.get(col);

	    if(col == null || value1 == null) {
		continue;
	    }

	    String name = null;
	    Rectangle bounds = null;
	    String value = value1.toString();

	    // start a new column when the band height is used up
	    if(fixh) {
		// Wrapping resets the row to the top and x to wy0, the right edge of the widest value so
		// far.
		if(row + gH > band.getHeight() * 72f) {
		    row = row0;
		    xi = wy0;
		    nX = xi;
		}
	    }

	    if(!fixh) {
		// variable name
		bounds = new Rectangle(nX, row, (int) Common.stringWidth(col.toString(), gfont,
									 gmetrics), gH);
		name = addText(sec, band, null, col.toString(), bounds, info);
		nX += bounds.width;
	    }

	    // variable value
	    int width = Math.min(W0 - nX - hgap, xWidth(value, gfont, gmetrics));
	    bounds = new Rectangle(nX + hgap, row, width, gH);
	    // The value element is named by its column.
	    addText(sec, band, col.toString(), value, bounds, info);

	    if(name != null) {
		band.getElement(name).setProperty("__column__", col.toString());
	    }

	    nX = xi;
	    rx0 = Math.max(rx0, bounds.x);
	    wy0 = Math.max(wy0, bounds.x + bounds.width);
	    row += gH;
	}

	// align the values of the fields
	if(!fixh) {
	    // Elements from idx0 come in label/value pairs; each pair shifts right so its value starts
	    // at rx0, the rightmost value x, when the value still fits: values at 34 and 54 give rx0
	    // 54, so the first pair moves 20.
	    for(int i = idx0; i < band.getElementCount() - 1; i += 2) {
		Rectangle r1 = band.getBounds(i);
		Rectangle r2 = band.getBounds(i + 1);

		if(rx0 + r2.width < W0) {
		    dj = rx0 - r2.x;
		    r1.x += dj;
		    r2.x += dj;
		    band.setBounds(i, r1);
		    band.setBounds(i + 1, r2);
		}
	    }
	}

	if(!fixh) {
	    // In fixed-height mode the band keeps its height.
	    band.setHeight((row + vgap) / 72f);
	}
    }

    // assume no border, padding and margin
    public static String addText(SectionElement sec, SectionBand band,
				 String name, String value,
				 Rectangle bounds, Properties info) {
	// gen.textbox chooses a text box with zero padding and margin instead of plain text; either
	// way the section font is applied and the band is made visible. The returned name is the
	// band's handle for the new element.
	boolean textbox = getSectionProperty((SectionElementDef) sec, info,
					     "gen.textbox", "false").equalsIgnoreCase("true");
	Font font = sec.getFont();

	band.setVisible(true);

	if(textbox) {
	    String str0 = band.addTextBox(name, value, 0, 65, bounds);
	    TextBoxElement txt = (TextBoxElement) band.getElement(str0);
	    txt.setPadding(new Insets(0, 0, 0, 0));
	    txt.setMargin(new Insets(0, 0, 0, 0));
	    txt.setFont(font);
	    return str0;
	}
	else{
	    String str0 = band.addText(name, value, bounds);
	    ((TextElement) band.getElement(str0)).setFont(font);
	    return str0;
	}
    }

    public static void fitBand(SectionBand band) {
	// The band height becomes the lowest element edge plus vgap, e.g. bottom 30 with vgap 2 gives
	// 32 / 72.
	float maxH = 0;

	for(int i = 0; i < band.getElementCount(); i++) {
	    Rectangle bounds = band.getBounds(i);
	    maxH = Math.max(maxH, bounds.y + bounds.height);
	}

	// A band without elements, or with all edges at 0, is hidden instead of resized.
	if(maxH == 0) {
	    band.setVisible(false);
	}
	else{
	    band.setHeight((maxH + vgap) / 72f);
	}
    }

    // insert a subreport in a band
    public static boolean insert(SectionBand band, SubreportElement subr, int W) {
	// The subreport goes below the lowest element, full width W and SUB_H tall; the band only
	// grows. The result is always true.
	int maxH = 0;

	for(int i = 0; i < band.getElementCount(); i++) {
	    Rectangle bounds = band.getBounds(i);
	    maxH = Math.max(maxH, bounds.y + bounds.height);
	}

	band.addElement(subr, new Rectangle(0, maxH, W, SUB_H));
	band.setHeight(Math.max(band.getHeight(), (maxH + SUB_H) / 72f));
	return true;
    }

    // return available columns
    public static Hashtable cleanBand(SectionBand band, String[] cols) {
	// Bound elements whose column is not in cols are removed; a null cols removes all bound
	// elements, while unbound elements are left alone.
	Hashtable avails = new Hashtable();

	for(int i = 0; i < band.getElementCount(); i++) {
	    ReportElement element = (ReportElement) band.getElement(i);
	    String col = band.getBinding(element.getID());

	    if(col != null) {
		boolean contains = false;

		if(cols != null) {
		    for(int j = 0; j < cols.length; j++) {
			if(cols[j].equals(col)) {
			    contains = true;
			}
		    }
		}

		if(!contains) {
		    band.removeElement(i);
		    i--;
		}
		else {
		    avails.put(col, col);
		}
	    }
	}

	return avails;
    }

    public static String getString(int size, char val) {
	StringBuffer xxx = new StringBuffer();
	// Output is capped at 300 characters; a zero or negative size gives an empty string.
	int N = Math.min(size, 300);

	for(int i = 0; i < N; i++) {
	    xxx.append(String.valueOf(val));
	}

	return xxx.toString();
    }

    public static String getSectionProperty(SectionElementDef sec, Properties info,
					    String prop, String defVal) {
	// The element's own property wins; otherwise "section." + prop is read from info, and a null
	// defVal returns null when absent.
	String value = sec.getProperty(prop);

	if(value == null) {
	    value = defVal == null ?
		info.getProperty("section." + prop) :
		info.getProperty("section." + prop, defVal);
	}

	return value;
    }

    private static int xWidth(String str, Font font, FontMetrics metrics) {
	// Estimates width as the same number of 'X' characters, at most 300.
	return (int) Common.stringWidth(getString(str.length(), 'X'),
					font, metrics);
    }

    public static boolean rebindingNeeded(SectionBand[] bands, TableLens table) {
	// Returns true when any bound element names a column absent from the table's row 0 headers;
	// empty bindings are ignored.
	if(bands == null) {
	    return false;
	}

	for(int i = 0; i < bands.length; i++) {
	    SectionBand band = bands[i];

	    for(int j = 0; j < band.getElementCount(); j++) {
		ReportElement element = (ReportElement) band.getElement(j);
		String col = band.getBinding(element.getID());

		// field not in original table
		if(col != null && !col.equals("")) {
		    int k;

		    for(k = 0; k < table.getColCount(); k++) {
			if(col.equals((String) table.getObject(0, k))) {
			    break;
			}
		    }

		    if(k == table.getColCount()) {
			return true;
		    }
		}
	    }
	}

	return false;
    }

    // change the suppress option inside the section
    public static void setSuppressBlank(SectionLens ml, boolean suppress) {
	// Recurses through nested lenses so every header, footer and detail band gets the option.
	setSuppressBlank(ml.getSectionHeader(), suppress);
	setSuppressBlank(ml.getSectionFooter(), suppress);
	Object obj = ml.getSectionContent();

	if(obj instanceof SectionLens) {
	    setSuppressBlank((SectionLens) obj, suppress);
	}
	else if(obj instanceof SectionBand[]) {
	    setSuppressBlank((SectionBand[]) obj, suppress);
	}
    }

    private static void setSuppressBlank(SectionBand[] bands, boolean suppress) {
	if(bands == null) {
	    return;
	}

	for(int i = 0; i < bands.length; i++) {
	    bands[i].setSuppressBlank(suppress);
	}
    }

    static Class classForName(String name) {
	// A missing class is turned into an Error so callers need no throws clause.
	try {
	    return Class.forName(name);
	}
	catch(ClassNotFoundException e1) {
	    throw new NoClassDefFoundError(e1.getMessage());
	}
    }
}
