/*
 * Converts a report read through a native library into a StyleSheet, writes it as a template file,
 * and registers a JDBC data source and query for it. The native methods work as a cursor: a getX
 * call starts a list, getXCount gives its length, getNextX moves to the next item, and the
 * attribute getters read the current item, so every add and set helper reads whatever item its
 * caller last moved to. migrate opens the file and calls parseReport, which builds the data source
 * and query first, then walks each area, section and object, placing elements into section bands
 * and collecting group, formula and summary columns in one GroupAttrOld, and finally nests the
 * bands into section lenses. Subreports recurse through parseReport on a new sheet, and the
 * linkMap and linkOrder fields carry link fields from the parent into the nested
 * createDatasourceQuery call. saveReport writes each sheet and saves both registries.
 */
package fendato.report.io;

import fendato.report.ChartLens;
import fendato.report.Margin;
import fendato.report.PageLayout;
import fendato.report.PreviewView;
import fendato.report.Previewer;
import fendato.report.ReportElement;
import fendato.report.ReportEnv;
import fendato.report.ReportLog;
import fendato.report.SectionBand;
import fendato.report.SectionLens;
import fendato.report.Size;
import fendato.report.StyleFont;
import fendato.report.StyleSheet;
import fendato.report.XSessionManager;
import fendato.report.chart.ChartDescriptor;
import fendato.report.internal.ChartElementDef;
import fendato.report.internal.RunningTotalAttr;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.SubreportElementDef;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TextBoxElementDef;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.OrderInfo;
import fendato.report.internal.binding.old.CrosstabAttrOld;
import fendato.report.internal.binding.old.DatasetAttrOld;
import fendato.report.internal.binding.old.FilterAttrOld;
import fendato.report.internal.binding.old.GroupAttrOld;
import fendato.report.internal.binding.old.GroupableFilterAttr4_4;
import fendato.report.io.crystal.MigratorLog;
import fendato.report.io.helper.old.ElementFilterAttrHelper4_4;
import fendato.report.lens.DefaultSectionLens;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.jdbc.JDBCQuery;
import fendato.uql.jdbc.JDBCSelection;
import fendato.uql.jdbc.UniformSQL;
import fendato.uql.jdbc.XBinaryCondition;
import fendato.uql.jdbc.XExpression;
import fendato.uql.jdbc.XJoin;
import fendato.uql.path.XSelection;
import fendato.uql.service.DataSourceRegistry;
import fendato.uql.service.QueryRegistry;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Migrator migrates a Crystal Report file into a StyleReport file
 * (*.srt).
 */
public class Migrator {
    static
    {
	// Loads the native library MigratorVc when the class is initialized; if it cannot be found,
	// System.loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
	System.loadLibrary("MigratorVc");
    }

    /**
     * The main report must be opened with openMainreport before any other native call, and migrate
     * closes it only after saving; openSubreport and closeSubreport are called around the parse of
     * the subreport object the object cursor is on.
     */
    public native void closeMainreport();
    public native void openMainreport();
    public native boolean openMainreport(String filename);
    public native boolean openReport(String filename);

    /**
     * Every list below is read the same way: call the getX method to start it, read getXCount for
     * its length, then call getNextX once per item before reading attributes with the matching
     * getter. Values come back as strings, so callers parse numbers and flags themselves and fall
     * back to defaults when parsing fails.
     */
    public native String getReportAttr(String reportAttrName);
    public native boolean getAreas();
    public native long getAreaCount();
    public native long getNextArea();
    public native String getAreaAttr(String areaAttrName);
    public native boolean getSections();
    public native long getSectionCount();
    public native boolean getNextSection();
    public native String getSectionAttr(String sectionAttrName);
    public native boolean getDatabase();
    public native boolean getDatabaseTables();
    public native long getDatabaseTableCount();
    public native boolean getNextDatabaseTable();
    public native String getDatabaseTableAttr(String TableAttrName);
    public native boolean getDatabaseFieldDefinitions();
    public native long getDatabaseFieldDefinitionCount();
    public native boolean getNextDatabaseFieldDefinition();
    public native String getDatabaseFieldDefinitionAttr(String FieldAttrName);

    public native boolean getTableLinks();
    public native long getTableLinkCount();
    public native boolean getNextTableLink();
    public native String getTableLinkAttr(String LinkAttrName);
    /**
     * Starts the field list of one side of the current table link, selected by the side string
     * ("Source" or "Destination" as called here), and returns its length; each field is reached
     * with getNextTableLinkField and its name is read through getDatabaseFieldDefinitionAttr.
     */
    public native long getTableLinkFields(String side);
    public native String getNextTableLinkField();

    public native boolean getReportObjects();
    public native long getReportObjectCount();
    /**
     * Returns the type code of the object it moves to; parseReport dispatches on this code, and
     * objects of code 1 are split further by the code from getFieldDefinition.
     */
    public native long getNextReportObject();
    public native String getReportObjectAttr(String objectAttrName);
    public native String getFieldObjectAttr(String objectAttrName);
    public native String getTextObjectAttr(String objectAttrName);
    public native long getFieldDefinition();
    public native String getFieldDefinitionAttr(String fieldAttrName);
    public native String getSQLExpressionFieldDefinitionAttr(String fieldAttrName);
    public native String getFormulaFieldDefinitionAttr(String fieldAttrName);
    public native String getParameterFieldDefinitionAttr(String fieldAttrName);
    public native boolean getRunningTotalFieldDefinitions();
    public native long getRunningTotalFieldDefinitionCount();
    public native boolean getNextRunningTotalFieldDefinition();
    public native String getRunningTotalFieldDefinitionAttr(String fieldAttrName);
    public native boolean getGroupNameFieldDefinitions();
    public native long getGroupNameFieldDefinitionCount();
    public native boolean getNextGroupNameFieldDefinition();
    public native String getGroupNameFieldDefinitionAttr(String fieldAttrName);
    public native boolean getSummaryFieldDefinitions();
    public native long getSummaryFieldDefinitionCount();
    public native boolean getNextSummaryFieldDefinition();
    public native String getSummaryFieldDefinitionAttr(String fieldAttrName);
    public native String getBoxObjectAttr(String objectAttrName);
    public native String getLineObjectAttr(String objectAttrName);
    public native String getSpecialVarFieldDefinitionAttr(String objectAttrName);
    public native String getGraphObjectAttr(String objectAttrName);
    public native boolean getGraphConditionFields();
    public native long getGraphConditionFieldCount();
    public native long getNextGraphConditionField();
    public native String getCurGraphConditionFieldName();
    public native boolean getGraphSummaryFields();
    public native long getGraphSummaryFieldCount();
    public native String getNextGraphSummaryField();
    public native String getCrossTabObjectAttr(String objectAttrName);
    public native boolean getCrossTabGroups(String attrName);
    public native long getCrossTabGroupCount();
    public native boolean getNextCrossTabGroup();
    public native String getCrossTabGroupAttr(String objectAttrName);
    public native boolean getCrossTabSummaryFields();
    public native String getBlobFieldObjectAttr(String objectAttrName);
    public native String getMapObjectAttr(String objectAttrName);
    public native String getOleObjectAttr(String objectAttrName);
    public native String getOlapGridObjectAttr(String objectAttrName);
    public native String getSubreportObjectAttr(String objectAttrName);
    public native boolean getSubreportLinks();
    public native long getSubreportLinkCount();
    public native boolean getNextSubreportLink();
    public native String getSubreportLinkAttr(String attrName);

   public native void openSubreport();
   public native void closeSubreport();

    /**
     * Added to the height of a box whose object has a drop shadow, in getBounds.
     */
    int SHADOWSIZE = 5;
    /**
     * Divisor used with 20 to turn band heights and margins into page units: a band total of 1440
     * gives 1440 / 20 / 72 = 1.0.
     */
    public static int RESOLUTION = 72;
    /**
     * Extra space added to the running top after each section; with 0 the sections of an area
     * stack directly on each other.
     */
    public static int BAND_SPACE = 0;
    /**
     * Vertical scale applied to every source height and top coordinate, so a section height of 400
     * becomes Math.round(400 * 1.3) = 520.
     */
    public static float HRATE = 1.3f;
    /**
     * Prefix of generated data source names, which take the form prefix + report name + "_" +
     * dsNum, e.g. "_CR_sales_0". It is static, so setEnv changes it for every instance.
     */
    public static String dsPrefix = "_CR_";
    /**
     * Counter appended to data source names; createDatasourceQuery raises it until the name is
     * free in the registry and never resets it, so later calls on the same instance start from the
     * last value.
     */
    public int dsNum = 0;
    public String DSName;
    /**
     * Prefix of generated query names, static like dsPrefix and combined with qNum in the same
     * way.
     */
    public static String qPrefix = "_CR_";
    public int qNum = 0;
    /**
     * Joined with subNum into each subreport's file name by parseReport, giving "_SUB0", then
     * "_SUB1" and so on.
     */
    public static String subSuffix = "_SUB";
    public int subNum = 0;
    public String subName;

    /**
     * Kind and name of the item being converted; they only label warning messages and are
     * overwritten as the loops move from area to section to object.
     */
    String currentType = "";
    String currentName = "";
    /**
     * Registry file paths set by setEnv; when non-empty, createDatasourceQuery puts them into
     * ReportEnv before it fetches the registries.
     */
    String queryFile = "";
    String datasourceFile = "";
    /**
     * When true, objects that cannot be converted are dropped without a warning instead of being
     * added as labelled placeholder text boxes.
     */
    boolean discardUnsupport = false;
    /**
     * When true, createDatasourceQuery reuses an already registered data source or query equal to
     * the one it built instead of saving a new one.
     */
    boolean mergeEqual = false;
    /**
     * Name given to a data source or query that equals one already registered; saveReport skips
     * registering any object carrying this name.
     */
    static String DO_NOT_SAVE = "ThisDsOrQurShouldNotBeSaved";
    /**
     * Stored in linkMap, followed by the link index, for a subreport link that matched none of the
     * subreport's selected columns; addSubreportObject looks for this prefix to try the link's
     * subreport-side field instead.
     */
    public static String NO_AUTO_LINK = "........";

    /**
     * Migrate the Crystal Report source file to destination file.
     * @param source the path of source Crystal Report file.
     * If the Report file to be migrated doesn't exist,
     * or the RDC 8 environment isn't installed,
     * migrate() will return null.
     * @param dest the path of destination StyleReport file.
     */
    public StyleSheet migrate(String source, String dest)
    {
	// A failed open ends the run at once with null; nothing is written and no registry is touched.
	if(!openMainreport(source))
	{
	    MigratorLog.print("");
	    MigratorLog.print("Fatal Error: Open Crystal Report " +
               source + " Failed! The reason may be the following:", true);
	    MigratorLog.print("  1. The Report file to be migrated doesn't exist.", true);
            MigratorLog.print("  2. Crystal Reports RDC 8 is not installed.", true);
	    return null;
	}

	StyleSheet stylesheet = new StyleSheet();
	// The sheet's directory is the destination's parent folder, resolved through the absolute
	// path, so a relative dest is taken against the working directory.
	stylesheet.setDirectory(new File(dest).getAbsoluteFile().getParent());
	MigratorLog.print("");
	MigratorLog.print("----- Migrating from " + source + " to "+ dest + " -----");
	// Empty query and data source that parseReport fills in; the same objects must reach
	// saveReport so it can register them.
	JDBCQuery qry = new JDBCQuery();
	JDBCDataSource dsource = new JDBCDataSource();
	stylesheet = this.parseReport(stylesheet, dest, dsource, qry);
	this.saveReport(stylesheet, dest, dsource, qry);
	// The report stays open through saveReport and is closed only after the file and the
	// registries are written.
	this.closeMainreport();

	return stylesheet;
    }

    /**
     * Parse the Crystal Report file.
     */
    public StyleSheet parseReport(StyleSheet stylesheet, String filename, JDBCDataSource ds, JDBCQuery qry)
    {
	// set the reportname
	File srt_file = new File(filename);
	// Report name used to build data source and query names: lower-cased with a trailing ".srt"
	// removed, so "Sales.SRT" becomes "sales". It is stored per sheet in reportNames and must be
	// stored before createDatasourceQuery reads it.
	String reportname = srt_file.getName().toLowerCase();
	if(reportname.endsWith(".srt"))
	{
	    reportname = reportname.substring(0, reportname.length() - ".srt".length());
	}
	reportNames.put(stylesheet, reportname);

	// set page size
	this.setPageSize(stylesheet, getReportAttr("PaperSize"));

	// parse area information
	SectionBand rsect = new SectionBand(stylesheet);
	// Bands filled by area code: code 1 uses rsect, 2 psect, 4 osect, 7 last_fsect and 8 fsect,
	// while each group header (code 3) and group footer (code 5) gets a new band kept in area
	// order in gsects and vec.
	SectionBand psect = new SectionBand(stylesheet);
	Vector gsects = new Vector();
	SectionBand osect = new SectionBand(stylesheet);
	Vector vec = new Vector();
	SectionBand fsect = new SectionBand(stylesheet);
	SectionBand last_fsect = new SectionBand(stylesheet);
	// Running top of the area with code 7; setReportAttr later adds it to the bottom margin.
	int footer_height = 0;

	// Built before any area is read so graph and crosstab elements can name the query; when a
	// subreport is being parsed, this call also resolves the links waiting in linkMap.
	String dsName = createDatasourceQuery(stylesheet, ds, qry);

	this.getAreas();
	long area_count = this.getAreaCount();
	// Names already registered as formula columns, so addFormulaField binds to an existing formula
	// instead of adding it twice.
	Vector fnames = new Vector();
	// One grouping attribute shared by the whole report: group headers add group columns, formula
	// fields add formula columns and summary fields add summary columns, and it is bound to the
	// main section element only after all areas are read.
	GroupAttrOld gattr = new GroupAttrOld();

	for(int i = 0; i < area_count; i++)
	{
	    Vector vec_tmp = null;
	    SectionBand area = null;
	    // Area type code; codes 1, 2, 4, 7 and 8 reuse the fixed bands and codes 3 and 5 create a
	    // new band for each area.
	    int tmp = (int)this.getNextArea();
	    currentType = "Area";
	    currentName = getAreaAttr("Name");

	    switch(tmp)
	    {
	    case 1:
		area = rsect;
		break;
	    case 2:
		area = psect;
		break;
	    // group header
	    case 3:
	    // The group condition field decides the group column; a name of type 2 is treated as a
	    // formula, given formula text and recorded in fnames so a formula field with the same name
	    // reuses it.
	    String ss = this.getAreaAttr("GroupConditionField");
	    String formula_text = "";
	    String f = "";
	    int st;
	    switch (MigratorUtil.getNameFieldType(ss))
	    {
	    case 1:
		f = MigratorUtil.getGroupName(ss);
		break;
	    case 2:
		f = MigratorUtil.getFormulaName(ss);
		formula_text = MigratorUtil.genFormulaText(f);
		gattr.addFormulaCol(f, formula_text);
		fnames.addElement(f);
		break;
	    default:
		f = MigratorUtil.getGroupName(ss);
	    }
	    // The group column is still added after this warning, with the empty name.
	    if(f.length() <= 0)
	    {
		MigratorUtil.Warning(currentType + " " + currentName +
			": section group method not supported by StyleReport.");
	    }

	    // make the group column name unique
	    String f_tmp = f;
	    // Appends _0, _1 and so on until the name is not yet a group column of gattr, so a second
	    // group on "region" becomes "region_0"; a renamed column is then registered as a formula
	    // column under its new name.
	    int i_tmp = 0;
	    while(MigratorUtil.hasGroupColumn(gattr, f))
	    {
		f = f_tmp + "_" + (i_tmp++);
	    }
	    if(!f_tmp.equals(f))
	    {
		formula_text = MigratorUtil.genFormulaText(f);
		gattr.addFormulaCol(f, formula_text);
		fnames.addElement(f);
	    }
	    String[] fields = {f};
	    gattr.addGroupCol(fields);
	    // Sort direction of this group, stored as an OrderInfo on its column.
	    st = MigratorUtil.GetSortingMethod(this.getAreaAttr("SortDirection"),
			currentType, currentName);
	    gattr.setGroupOrder(fields, new OrderInfo(st));

	    // Group headers are collected in area order; getSectionLens nests them so the first one is
	    // outermost after the page header.
	    vec_tmp = gsects;
	    area = new SectionBand(stylesheet);
	    break;
	    // group footer
	    case 5:
		// Group footers are collected in area order, and getSectionLens pairs the first of them
		// with the innermost group header.
		vec_tmp = vec;
		area = new SectionBand(stylesheet);
		break;
	    case 4:
		area = osect;
		break;
	    case 7:
		area = last_fsect;
		break;
	    case 8:
		area = fsect;
		break;
	    default:
		break;
	    }

	    // Areas hidden for drill-down or suppressed become invisible bands, but their contents are
	    // still converted.
	    if(getAreaAttr("HideForDrillDown").equalsIgnoreCase("true") ||
	       getAreaAttr("Suppress").equalsIgnoreCase("true"))
	    {
		area.setVisible(false);
	    }

	    // Tracks whether every section of the area has the same background colour; only then is
	    // that colour applied to the whole band.
	    Color back_color = null;
	    boolean bk_color_is_all_the_same = true;
	    this.getSections();
	    long count = this.getSectionCount();
	    // Offset of the current section within the area, already scaled by HRATE, passed to each
	    // object so each section's objects are placed below the previous section.
	    int top = 0;
	    for(int j = 0; j < count; j++)
	    {
		this.getNextSection();
		currentType = "Section";
		currentName = this.getSectionAttr("Name");

		// Starts the object list after getNextSection, so the count and objects read below belong
		// to this section.
		this.getReportObjects();
		String s = getSectionAttr("height");
		int height = 0;
		try {
		    // An unparsable height counts as 0, so the section adds only BAND_SPACE to top.
		    height = Math.round(Integer.parseInt(s) * HRATE);
		} catch (NumberFormatException nfe) {}

		Color back_color2 = MigratorUtil.getJavaColor(this.getSectionAttr("BackColor"));
		if(back_color == null)
		{
		    back_color = back_color2;
		}
		else if(!back_color.equals(back_color2))
		{
		    bk_color_is_all_the_same = false;
		}

		long c = this.getReportObjectCount();
		for(int k = 0; k < c; k++)
		{
		    // Object type code; a code with no branch is skipped. Code 1 is a field object whose
		    // bounds are computed once here from the field object attributes and passed to
		    // whichever field helper the definition code selects.
		    long tt = this.getNextReportObject();

		    if(tt == 1)
		    {
			boolean hasShadow = this.getFieldObjectAttr("HasDropShadow").equals("true");
			Rectangle rect = this.getBounds(this.getFieldObjectAttr("left"),
				this.getFieldObjectAttr("top"),
				this.getFieldObjectAttr("width"),
				this.getFieldObjectAttr("height"), top, hasShadow);

			// get field definition
			long fdef = this.getFieldDefinition();
			currentType = this.getFieldObjectAttr("Name");

			// The field definition code selects the helper; an unknown code adds nothing for this
			// object.
			if(fdef == 1)
			{
			    currentType = "DatabaseField";
			    this.addDatabaseFieldDefinition(area, rect);
			}
			else if(fdef == 5)
			{
			    currentType = "GroupNameField";
			    this.addGroupNameField(area, rect);
			}
			else if(fdef == 3)
			{
			    currentType = "SummaryField";
			    this.addSummaryField(gattr, area, rect);
			}
			else if(fdef == 4)
			{
			    currentType = "SpecialVarField";
			    this.addSpecialVarField(area, rect, stylesheet);
			}
			else if(fdef == 2)
			{
			    currentType = "FormulaField";
			    this.addFormulaField(gattr, area, rect, fnames);
			}
			else if(fdef == 6)
			{
			    currentType = "ParameterField";
			    this.addParameterField(area, rect);
			}
			else if(fdef == 7)
			{
			    currentType = "RunningTotalField";
			    this.addRunningTotalField(area, rect, stylesheet);
			}
			else if(fdef == 8)
			{
			    currentType = "SQLExpressionField";
			    this.addSQLExpressionField(area, rect);
			}
		    }
		    else if(tt == 7)
		    {
			currentType = "GraphObject";
			currentName = this.getGraphObjectAttr("Name");
			this.addGraphObject(stylesheet, area, top, dsName);
		    }
		    else if(tt == 8)
		    {
			currentType = "CrossTabObject";
			currentName = this.getCrossTabObjectAttr("Name");
			this.addCrossTabObject(stylesheet, area, top, dsName);
		    }
		    else if(tt == 3)
		    {
			currentType = "LineObject";
			currentName = this.getLineObjectAttr("Name");
			this.addLineObject(area, top);
		    }
		    else if(tt == 4)
		    {
			currentType = "BoxObject";
			currentName = this.getBoxObjectAttr("Name");
			this.addBoxObject(area, top);
		    }
		    else if(tt == 2)
		    {
			currentType = "TextObject";
			currentName = this.getTextObjectAttr("Name");
			this.addTextObject(area, top);
		    }
		    else if(tt == 9)
		    {
			currentType = "BlobObject";
			currentName = this.getBlobFieldObjectAttr("Name");
			this.addBlobFieldObject(area, top);
		    }
		    else if(tt == 10)
		    {
			currentType = "MapObject";
			currentName = this.getMapObjectAttr("Name");
			this.addMapObject(area, top);
		    }
		    else if(tt == 11)
		    {
			currentType = "OlapObject";
			currentName = this.getOlapGridObjectAttr("Name");
			this.addOlapGridObject(area, top);
		    }
		    else if(tt == 6)
		    {
			currentType = "OleObject";
			currentName = this.getOleObjectAttr("Name");
			this.addOleObject(area, top);
		    }
		    else if(tt == 5)
		    {
			currentType = "SubreportObject";
			currentName = this.getSubreportObjectAttr("Name");
			// Each subreport is written to its own file, named from this report's path plus
			// subSuffix and an increasing subNum.
			this.addSubreportObject(stylesheet, area, top,
				MigratorUtil.genSubFileName(filename, subSuffix + (subNum++)));
		    }
		}
		// top grows by the scaled section height so the next section's objects land below this
		// one.
		top += height + BAND_SPACE;
	    }

	    // Only the area with code 7 records its height, which setReportAttr adds to the bottom
	    // margin so last_fsect fits in the page footer.
	    if(tmp == 7)
	    {
		footer_height = top;
	    }

	    // Checked again after the sections: an area whose only section is suppressed is hidden
	    // too. getSectionAttr here reads the last section visited.
	    if(getAreaAttr("Suppress").equals("true") ||
	       (count == 1 && getSectionAttr("Suppress").equals("true")))
	    {
		area.setVisible(false);
	    }

	    // Height in page units, e.g. top 2160 gives 2160 / 20 / 72 = 1.5.
	    area.setHeight(top * 1.0f / 20f / RESOLUTION);
	    if (vec_tmp != null)
	    {
		vec_tmp.addElement(area);
	    }

	    // use the sections' background color if all of them share it
	    if(back_color != null && bk_color_is_all_the_same)
	    {
		area.setBackground(back_color);
	    }
	}   // area

	// hidden band used as header and footer of the standalone sections
	SectionBand detail = new SectionBand(stylesheet);
	detail.setVisible(false);
	// rsect is added ahead of the main section only when at least one element was placed in it.
	if(rsect.getElementCount() != 0)
	{
	    SectionElementDef nrsect = new SectionElementDef(stylesheet);
	    nrsect.setSection(new DefaultSectionLens(detail, rsect, detail));
    	    stylesheet.addElement(nrsect);
	}

	// build the group sections, work from inside out; the page header prints on every page
	psect.setRepeatHeader(true);
	// fsect is appended last so it pairs with psect at the outermost level, keeping the header and
	// footer lists aligned for getSectionLens.
	gsects.insertElementAt(psect, 0);
	vec.addElement(fsect);

	// The main section element holds the nested group lenses with osect as the innermost content,
	// and is bound to the generated query and to gattr. Its ID is later given to each running
	// total.
	SectionElementDef seclem = new SectionElementDef(stylesheet);
	DefaultSectionLens dsect = this.getSectionLens(gsects, osect, vec);
	seclem.setSection(dsect);
	seclem.setProperty("query", dsName);
	seclem.setBindingAttr(getBindingAttr(seclem, gattr));
	String eid = stylesheet.addElement(seclem);

	// last_fsect goes to the sheet's footer elements rather than the body, and only when it holds
	// elements.
	if(last_fsect.getElementCount() != 0)
	{
    	    SectionElementDef ffeb = new SectionElementDef(stylesheet);
	    ffeb.setSection(new DefaultSectionLens(detail, last_fsect, detail));
	    stylesheet.addFooterElement(ffeb);
	}

	// save running total field references
	saveRunningTotalField(stylesheet, eid, dsect);

	// set page margins and orientation
	setReportAttr(stylesheet, footer_height);

	return stylesheet;
    }

    /**
     * add SpecialVarField's info to area
     */
    void addSpecialVarField(SectionBand area, Rectangle rect, StyleSheet sheet)
    {
	String name = getSpecialVarFieldDefinitionAttr("Name");
	int tt = 0;
	int fd = 0;
	// The box starts with the definition's name as its text; the switch below may replace it with
	// a script or fixed text.
	TextBoxElementDef txt2 = (TextBoxElementDef)area.getElement(area.addTextBox(name, tt, fd, rect));

	// Styles the box from the field object the cursor is still on.
	setFieldObjectAttr(txt2, area);

	// get Special Var Field Definition info
	String datasource = null;
	String key = null;
	int value = 7;
	try {
	    value = Integer.parseInt(getSpecialVarFieldDefinitionAttr("SpecialVarType"));
	} catch(NumberFormatException e) {}

	// Type codes come from SpecialVarType. Codes 0, 1, 4 and 5 script the current date, and 2 and
	// 3 the modified date. Title, comments and author are first copied into sheet properties so
	// docInfo can supply them. An unparsable type defaults to 7, which gives "{P}". Codes not
	// listed leave the box with its name text only.
	switch (value)
	{
	case 0:
	    txt2.setScript("d = new Date();" + "\ntext = d.toString();");
	    break;
	case 1:
	    txt2.setScript("d = new Date();" + "\ntext = d.toString();");
	    break;
	case 2:
	    txt2.setScript("text = docInfo['report.modified'];");
	    break;
	case 3:
	    txt2.setScript("text = docInfo['report.modified'];");
	    break;
	case 4:
	    txt2.setScript("d = new Date();" + "\ntext = d.toString();");
	    break;
	case 5:
	    txt2.setScript("d = new Date();" + "\ntext = d.toString();");
	    break;
	case 7:
	    txt2.setText("{P}");
	    break;
	case 10:
	    sheet.setProperty("report.title", getReportAttr("ReportTitle"));
	    txt2.setScript("text = docInfo['report.title'];");
	    break;
	case 11:
	    sheet.setProperty("report.comments", getReportAttr("ReportComments"));
	    txt2.setScript("text = docInfo['report.comments'];");
	    break;
	case 15:
	    sheet.setProperty("report.author", getReportAttr("ReportAuthor"));
	    txt2.setScript("text = docInfo['report.author'];");
	    break;
	case 16:
	    txt2.setScript("text = docInfo['report.created'];");
	    break;
	default:
	    break;
	}
    }

    /**
     * add summary to area
     */
    void addSummaryField(GroupAttrOld gattr, SectionBand area, Rectangle rect)
    {
	int tt = 0;
	int fd = 0;
	String summary_field_def = getSummaryFieldDefinitionAttr("Name");
	// Binding name derived from the summary definition; an empty result keeps the text box but
	// leaves it unbound and logs a warning.
	String name = MigratorUtil.getSummaryName(summary_field_def);
	String objname = area.addTextBox(name, tt, fd, rect);
	setFieldObjectAttr((TextBoxElementDef)area.getElement(objname), area);

	if (name.length() <= 0)
	{
	    MigratorUtil.Warning(currentType + " " + currentName +
	    ": summary field definition " + summary_field_def + " is not supported " +
	    "by Style Report.");
	}
	else
	{
	    area.setBinding(objname, name);
	}

	// gattr
	String summary_cols[] = gattr.getSummaryCols();
	// A summary column already in gattr is not added again, so only the first field with a given
	// name sets its formula.
	for(int w = 0; w < summary_cols.length; w++)
	{
	    if(summary_cols[w].equals(name))
	    {
		return;
	    }
	}

	gattr.addSummaryCol(name);

	String st_tmp = getSummaryFieldDefinitionAttr("SummaryType");
	String ff = getFormula(st_tmp);
	// The new column is the last one, so its index is count - 1: with [total] already present,
	// adding avg sets the formula at index 1.
	gattr.setFormula(gattr.getSummaryColCount() - 1, ff);
    }

    /**
     * add GroupNameField to area
     */
    void addGroupNameField(SectionBand area, Rectangle rect)
    {
	String name = getGroupNameFieldDefinitionAttr("Name");
	// The name that getGroupName derives is both the box label and its binding; an empty name
	// leaves the box unbound and logs a warning.
	String tmpname = MigratorUtil.getGroupName(name);
	int tt = 0;
	int fd = 0;
	String objname = area.addTextBox(tmpname, tt, fd, rect);
	setFieldObjectAttr((TextBoxElementDef)area.getElement(objname), area);

	if(tmpname.length() <= 0)
	{
	    MigratorUtil.Warning(currentType + " " + currentName +
	    ": group field definition " + tmpname + " is not supported " +
	    "by Style Report.");
	}
	else
	{
	    area.setBinding(objname, tmpname);
	}
    }

    /**
     * add DatabaseFieldDefinition to area
     */
    void addDatabaseFieldDefinition(SectionBand area, Rectangle rect)
    {
	// The database field name serves both as the box label and as its binding column; styling
	// comes from the current field object.
	String objname = this.getDatabaseFieldDefinitionAttr("databaseFieldName");
	String name = area.addTextBox(objname, 0, 0, rect);
	setFieldObjectAttr((TextBoxElementDef)area.getElement(name), area);
	area.setBinding(name, objname);
    }

    /**
     * add CrossTabObject to area.
     */
    void addCrossTabObject(StyleSheet sheet, SectionBand area, int top, String dsName)
    {
	// Placed from the crosstab's own attributes, with no shadow height.
	Rectangle rect = this.getBounds(this.getCrossTabObjectAttr("left"),
					this.getCrossTabObjectAttr("top"),
					this.getCrossTabObjectAttr("width"),
					this.getCrossTabObjectAttr("height"), top, false);
	int cc;
	String st_tmp;
	int st;
	Color bk_color;
	// cross tab attribute
	CrosstabAttrOld cattr = new CrosstabAttrOld();
	String formula_text = "";
	String fname = "";
	int t_type;

	// row group
	this.getCrossTabGroups("Row");
	// Each row group whose field gives a name becomes a row header, and a name of type 2 also gets
	// a formula column.
	cc = (int)this.getCrossTabGroupCount();
	for(int i = 0; i < cc; i++)
	{
	    this.getNextCrossTabGroup();
	    st_tmp = this.getCrossTabGroupAttr("Field");
	    t_type = MigratorUtil.getNameFieldType(st_tmp);
	    fname = MigratorUtil.getGroupName(st_tmp);

	    if(fname.length() == 0)
	    {
		MigratorUtil.Warning(currentType + " " + currentName +
		": can't be supported by StyleReport because only datasource fields can" +
		" be used as row definition!");
	    }
	    else
	    {
		cattr.addRowHeader(fname);
		if(t_type == 2)
		{
		    formula_text = MigratorUtil.genFormulaText(fname);
		    cattr.addFormulaCol(fname, formula_text);
		}
	    }

	    // Only the first row group's sort direction is used, as the order for all rows.
	    if(i == 0)
	    {
		st = MigratorUtil.GetSortingMethod(this.getCrossTabGroupAttr("SortDirection"),
			    currentType, currentName);
		cattr.setRowOrder(st);
	    }

	    // get row background color
	    bk_color = MigratorUtil.getJavaColor(this.getCrossTabGroupAttr("BackColor"));
	    // A row background is set only when the colour attribute converts to a colour.
	    if(bk_color != null)
	    {
		cattr.setRowBackground(fname, bk_color);
	    }
	}

	// column group
	this.getCrossTabGroups("Column");
	// Column groups get the same handling as row groups, with the first group's sort direction
	// applied to the columns.
	cc = (int)this.getCrossTabGroupCount();
	for(int i = 0; i < cc; i++)
	{
	    this.getNextCrossTabGroup();
	    st_tmp = this.getCrossTabGroupAttr("Field");
	    t_type = MigratorUtil.getNameFieldType(st_tmp);
	    fname = MigratorUtil.getGroupName(st_tmp);

	    if(fname.length() == 0)
	    {
		MigratorUtil.Warning(currentType + " " + currentName +
    		": can't be supported by StyleReport because only datasource fields can" +
		" be used as column definition!");
	    }
	    else
	    {
		cattr.addColHeader(fname);
		if(t_type == 2)
		{
		    formula_text = MigratorUtil.genFormulaText(fname);
		    cattr.addFormulaCol(fname, formula_text);
		}
	    }

	    if(i == 0)
	    {
		st = MigratorUtil.GetSortingMethod(this.getCrossTabGroupAttr("SortDirection"),
			currentType, currentName);
		cattr.setColOrder(st);
	    }

	    // get column background color
	    bk_color = MigratorUtil.getJavaColor(this.getCrossTabGroupAttr("BackColor"));
	    if(bk_color != null)
	    {
		cattr.setColBackground(fname, bk_color);
	    }
	}

	// summary field
	this.getCrossTabSummaryFields();
	// Each summary definition of the crosstab in turn sets the summary column and its formula.
	// SummarizedFieldKind defaults to 1 when unparsable, and only 2 adds a formula column.
	cc = (int)this.getSummaryFieldDefinitionCount();
	for(int i = 0; i < cc; i++)
	{
	    this.getNextSummaryFieldDefinition();
	    int t = 1;
	    try {
		t = Integer.parseInt(this.getSummaryFieldDefinitionAttr("SummarizedFieldKind"));
	    } catch(NumberFormatException e) {}

	    fname = MigratorUtil.getSummaryName(this.getSummaryFieldDefinitionAttr("SummarizedField"));
	    cattr.setSummaryCol(fname);

	    if(t == 2)
	    {
		formula_text = MigratorUtil.genFormulaText(fname);
		cattr.addFormulaCol(fname, formula_text);
	    }

	    st_tmp = this.getSummaryFieldDefinitionAttr("SummaryType");
	    formula_text = getFormula(st_tmp);
	    cattr.setFormula(formula_text);
	}

	// repeat_row_label
	boolean repeat_row_label = this.getCrossTabObjectAttr("EnableRepeatRowLabels").equals("true");
	cattr.setRepeatRowLabels(repeat_row_label);

	// suppress row grand total
	boolean row_grand_total_sup = this.getCrossTabObjectAttr("EnableSuppressRowGrandTotals").equals("true");
	cattr.setSuppressRowGrandTotal(row_grand_total_sup);

	// suppress column grand total
	boolean col_grand_total_sup = this.getCrossTabObjectAttr("EnableSuppressColumnGrandTotals").equals("true");
	cattr.setSuppressColumnGrandTotal(col_grand_total_sup);

	MigratorUtil.Warning(currentType + " " + currentName +
	": Due to Crystal's bug, GrandTotal background color" +
	" may be lost.");

	// The query property is set before getBindingAttr so it can be moved into the binding.
	TableElementDef xtabelem = new TableElementDef(sheet);
	xtabelem.setProperty("query", dsName);
	xtabelem.setLayout(4);

	xtabelem.setBindingAttr(getBindingAttr(xtabelem, cattr));

	// add element
	Size sz = sheet.getPageSize();
	Margin margin = sheet.getMargin();
	// Width is stretched to the printable width: (page width - left and right margins) * 72 - x.
	// For a page 8.5 wide with margins of 1 and x of 36 this gives 6.5 * 72 - 36 = 432. The
	// margins read here are those the sheet holds before setReportAttr runs at the end of
	// parseReport.
	rect.width = (int)((sz.width - margin.right - margin.left) * 72. - rect.x);
	area.addElement(xtabelem, rect);
    }

    /**
     * add LineObject to area.
     */
    void addLineObject(SectionBand area, int top)
    {
	// -10 marks a coordinate that failed to parse.
	double x1 = -10, y1 = -10, x2 = -10, y2 = -10;
	try {
	    // x values are divided by 20; y values are scaled by HRATE, offset by top and then divided
	    // by 20, so a top of 200 in a section at offset 400 gives about (260 + 400) / 20 = 33.
	    x1 = Double.valueOf(this.getLineObjectAttr("left")).doubleValue() / 20;
	} catch(NumberFormatException e) {}

	try {
	    x2 = Double.valueOf(this.getLineObjectAttr("right")).doubleValue() / 20;
	} catch(NumberFormatException e) {}

	try {
	    y1 = (Double.valueOf(this.getLineObjectAttr("top")).doubleValue() * HRATE + top) / 20;
	} catch(NumberFormatException e) {}

	try {
	    y2 = (Double.valueOf(this.getLineObjectAttr("bottom")).doubleValue() * HRATE + top) / 20;
	} catch(NumberFormatException e) {}

	// in case some attribute can not be converted to number
	if(x1 == -10)
	{
	    // A failed x1 takes x2 and so on for each pair, keeping the line straight; if both values
	    // of a pair fail, both stay -10.
	    x1 = x2;
	}
	if(x2 == -10)
	{
	    x2 = x1;
	}
	if(y1 == -10)
	{
	    y1 = y2;
	}
	if(y2 == -10)
	{
	    y2 = y1;
	}

	PageLayout.Shape line = new PageLayout.Line(x1, y1, x2, y2);
	// getLineStyle combines the line style and thickness attributes into one style value.
	line.setColor(MigratorUtil.getJavaColor(this.getLineObjectAttr("LineColor")));
	line.setStyle(MigratorUtil.getLineStyle(this.getLineObjectAttr("LineStyle"),
	    this.getLineObjectAttr("LineThickness"), currentType, currentName));
	area.addShape(line);
    }

    /**
     * add BoxObject to area.
     */
    void addBoxObject(SectionBand area, int top)
    {
	double left = 0, y = 0, width = 0, height = 0;
	// All four values share one try, so a parse failure keeps the values computed before it and
	// leaves the rest at 0. Width and height come from the right and bottom edges: right 3000 and
	// left 1000 give 150 - 50 = 100.
	try {
	    left = Double.valueOf(this.getBoxObjectAttr("left")).doubleValue() / 20;
	    y = (Double.valueOf(this.getBoxObjectAttr("top")).doubleValue() * HRATE + top) / 20;
	    width = Double.valueOf(this.getBoxObjectAttr("right")).doubleValue() / 20 - left;
	    height = (Double.valueOf(this.getBoxObjectAttr("bottom")).doubleValue() * HRATE + top) / 20 - y;
	} catch(NumberFormatException e) {}

	PageLayout.Rectangle box = new PageLayout.Rectangle(left, y, width, height);
	box.setColor(MigratorUtil.getJavaColor(this.getBoxObjectAttr("LineColor")));
	box.setFillColor(MigratorUtil.getJavaColor(this.getBoxObjectAttr("FillColor")));
	box.setStyle(MigratorUtil.getLineStyle(this.getBoxObjectAttr("LineStyle"),
	    this.getBoxObjectAttr("LineThickness"), currentType, currentName));
	area.addShape(box);

	MigratorUtil.Warning(currentType + " " + currentName +
	    ": fill color & rounding are not supported in Style Report");
    }

    /**
     * add TextObject to area.
     */
    void addTextObject(SectionBand area, int Top)
    {
	int tt = 0;
	int fd = 0;
	boolean hasShadow = false;
	// The shadow flag is also passed to getBounds, which adds SHADOWSIZE to the height.
	hasShadow = this.getTextObjectAttr("HasDropShadow").equals("true");

	Rectangle rect = this.getBounds(this.getTextObjectAttr("left"),
					this.getTextObjectAttr("top"),
					this.getTextObjectAttr("width"),
					this.getTextObjectAttr("height"), Top,  hasShadow);

	TextBoxElementDef txt2 = (TextBoxElementDef)area.getElement(
	     area.addTextBox(this.getTextObjectAttr("text"), tt, fd, rect));

	txt2.setShadow(hasShadow);

	txt2.setForeground(MigratorUtil.getJavaColor(this.getTextObjectAttr("TextColor")));
	txt2.setBackground(MigratorUtil.getJavaColor(this.getTextObjectAttr("BackColor")));
	String tmptop = this.getTextObjectAttr("TopLineStyle");
	String tmpleft = this.getTextObjectAttr("LeftLineStyle");
	String tmpbottom = this.getTextObjectAttr("BottomLineStyle");
	String tmpright = this.getTextObjectAttr("RightLineStyle");
	// Insets take top, left, bottom and right in that order, each from the line style of the
	// matching side.
	txt2.setBorders(new Insets(MigratorUtil.getLineStyle(tmptop, currentType, currentName),
		        MigratorUtil.getLineStyle(tmpleft, currentType, currentName),
		        MigratorUtil.getLineStyle(tmpbottom, currentType, currentName),
		        MigratorUtil.getLineStyle(tmpright, currentType, currentName)));

	String st = this.getTextObjectAttr("HorAlignment");
	int tt2 = 0;
	try {
	    tt2 = Integer.parseInt(st);
	    tt2 = MigratorUtil.getTextAlignment(tt2);
	    // The mapped alignment is OR-ed with 8 before being set; an unparsable HorAlignment leaves
	    // the box's alignment unchanged.
	    tt2 |= 8;
	    txt2.setTextAlignment(tt2);
	} catch(NumberFormatException e) {}

	// Font from the text object's attributes through getTextFont.
	txt2.setFont(getTextFont());
	// set padding - align vertically with crystal report output
	txt2.setPadding(new Insets(-3, 0, 0, 0));
    }

    /**
     * add SQLExpressionField to area
     */
    void addSQLExpressionField(SectionBand area, Rectangle rect)
    {
	    // With discardUnsupport the field is dropped without a warning; otherwise a placeholder
	    // box labelled with the field name is added and a warning logged. The parameter, blob,
	    // map, OLAP grid and OLE helpers below follow the same pattern.
	    if(discardUnsupport)
		return;
	    String objname = this.getSQLExpressionFieldDefinitionAttr("name");
	    area.addTextBox("SQLExpressionFieldDefinition: " + objname,
		    4099, 0, rect);
	    MigratorUtil.Warning(currentType + " " + currentName +
		(": is not supported in StyleReport."));
    }

    /**
     * add RunningTotalField to area
     */
    void addRunningTotalField(SectionBand area, Rectangle rect, StyleSheet sheet)
    {
	String rtName = getRunningTotalFieldDefinitionAttr("name");
	// getRunningTotalName is the same conversion saveRunningTotalField applies, so the script and
	// the runningTotal property name the RunningTotalAttr created there.
	String tmpname = MigratorUtil.getRunningTotalName(rtName);
	int tt = 0, fd = 0;

	// add text box
	String objname = area.addTextBox(tmpname, tt, fd, rect);
	TextBoxElementDef txt = (TextBoxElementDef)area.getElement(objname);
	setFieldObjectAttr(txt, area);

	// The box shows the running total through a script at run time rather than through a bound
	// column.
	txt.setScript("text = runningTotal['" + tmpname + "'];");
	txt.setProperty("runningTotal", tmpname);
    }

    /**
     * add ParameterField to area
     */
    void addParameterField(SectionBand area, Rectangle rect)
    {
	    if(discardUnsupport)
		return;
	    String objname = this.getParameterFieldDefinitionAttr("name");
	    area.addTextBox("ParameterFieldDefinition: " + objname, 4099, 0, rect);
	    MigratorUtil.Warning(currentType + " " + currentName +
		    ": is not supported in StyleReport.");
    }

    /**
     * add FormulaField to area
     */
    void addFormulaField(GroupAttrOld gattr, SectionBand area, Rectangle rect, Vector fnames)
    {
	// With discardUnsupport, formula fields are dropped entirely.
	if(discardUnsupport)
	    return;

	int tt = 0;
	int fd = 0;
	String name = getFormulaFieldDefinitionAttr("name");
	String f = MigratorUtil.getFormulaName(name);
	String objname = area.addTextBox(f, tt, fd, rect);
	setFieldObjectAttr((TextBoxElementDef)area.getElement(objname), area);

	String formula_text = this.getFormulaFieldDefinitionAttr("Text");
	String py_formula_text = MigratorUtil.getFormulaText(formula_text);
	boolean isnew = true;
	// A formula name already in fnames, from a group on that formula or an earlier formula field,
	// is only bound; otherwise a formula column with genFormulaText text is added to gattr and
	// recorded before binding.
	if(fnames.contains(f))
	{
	    isnew = false;
	    area.setBinding(objname, f);
	}

	if(isnew)
	{
	    gattr.addFormulaCol(f, MigratorUtil.genFormulaText(f));
	    area.setBinding(objname, f);
	    fnames.addElement(f);
	}
    }

    /**
     * add BlobFieldObject to area.
     */
    void addBlobFieldObject(SectionBand area, int top)
    {
	    if(discardUnsupport)
		return;
	    Rectangle rect = this.getBounds(this.getBlobFieldObjectAttr("left"),
				    this.getBlobFieldObjectAttr("top"),
				    this.getBlobFieldObjectAttr("width"),
				    this.getBlobFieldObjectAttr("height"), top, false);
	    String name = this.getBlobFieldObjectAttr("name");
	    area.addTextBox("BlobFieldObject: " + name, 4099, 0, rect);
	    MigratorUtil.Warning(currentType + " " + currentName +
		(": is not supported in StyleReport."));
    }

    /**
     * add MapObject to area.
     */
    void addMapObject(SectionBand area, int top)
    {
	    if(discardUnsupport)
		return;
	    Rectangle rect = this.getBounds(this.getMapObjectAttr("left"),
				    this.getMapObjectAttr("top"),
				    this.getMapObjectAttr("width"),
				    this.getMapObjectAttr("height"), top, false);
	    String name = this.getMapObjectAttr("name");
	    area.addTextBox("MapObject: " + name, 4099, 0, rect);
	    MigratorUtil.Warning(currentType + " " + currentName +
		(": is not supported in StyleReport."));
    }

    /**
     * add OlapGridObject to area.
     */
    void addOlapGridObject(SectionBand area, int top)
    {
	    if(discardUnsupport)
		return;
	    Rectangle rect = this.getBounds(this.getOlapGridObjectAttr("left"),
				    this.getOlapGridObjectAttr("top"),
				    this.getOlapGridObjectAttr("width"),
				    this.getOlapGridObjectAttr("height"), top, false);
	    String name = this.getOlapGridObjectAttr("name");
	    area.addTextBox("OlapGridObject: " + name, 4099, 0, rect);
	    MigratorUtil.Warning(currentType + " " + currentName +
		(": is not supported in StyleReport."));
    }

    /**
     * add OleObject to area.
     */
    void addOleObject(SectionBand area, int top)
    {
	    if(discardUnsupport)
		return;
	    Rectangle rect = this.getBounds(this.getOleObjectAttr("left"),
				    this.getOleObjectAttr("top"),
				    this.getOleObjectAttr("width"),
				    this.getOleObjectAttr("height"), top, false);
	    String name = this.getOleObjectAttr("name");
	    area.addTextBox("OleObject: " + name, 4099, 0, rect);
	    MigratorUtil.Warning(currentType + " " + currentName +
		(": is not supported in StyleReport."));
    }

    /**
     * add GraphObject to area.
     */
    void addGraphObject(StyleSheet sheet, SectionBand area, int top, String dsName)
    {
	Rectangle rect = this.getBounds(this.getGraphObjectAttr("left"),
				    this.getGraphObjectAttr("top"),
				    this.getGraphObjectAttr("width"),
				    this.getGraphObjectAttr("height"), top, false);

	ChartElementDef cd = new ChartElementDef(sheet);
	cd.setProperty("query", dsName);

	DatasetAttrOld cattr = new DatasetAttrOld();
	ChartLens chart = cd.getChart();
	ChartDescriptor chart_desc = cd.getChartDescriptor();
	// A missing descriptor is replaced by a new one, which is set back on the element at the end.
	if (chart_desc == null)
	{
	    chart_desc = new ChartDescriptor();
	}

	// group condition
	this.getGraphConditionFields();
	// Condition fields become the category names in xconds; names of type 2 also get formula
	// columns on cattr.
	long l = this.getGraphConditionFieldCount();
	Vector xconds = new Vector();
	for(int i = 0; i < l; i++)
	{
	    long j = this.getNextGraphConditionField();
	    String field = this.getCurGraphConditionFieldName();
	    int nameft = MigratorUtil.getNameFieldType(field);
	    String name = MigratorUtil.getConditionName(field);
	    if (nameft == 2)
	    {
		String formula_text = MigratorUtil.genFormulaText(name);
		cattr.addFormulaCol(name, formula_text);
	    }
	    xconds.addElement(name);
	}

	// summary
	Vector ycols = new Vector();
	// ycols and formulas stay in step: item i of formulas is the summary formula for item i of
	// ycols, both read from the summary definition the native side makes current.
	Vector formulas = new Vector();
	this.getGraphSummaryFields();
	l = this.getGraphSummaryFieldCount();
	for(int i = 0; i < l; i++)
	{
	    this.getNextGraphSummaryField();
	    String field = this.getSummaryFieldDefinitionAttr("SummarizedField");
	    int nameft = MigratorUtil.getNameFieldType(field);
	    String name = MigratorUtil.getSummaryName(field);
	    if (nameft == 2)
	    {
		String formula_text = MigratorUtil.genFormulaText(name);
		cattr.addFormulaCol(name, formula_text);
	    }
	    ycols.addElement(name);

	    String tttt = this.getSummaryFieldDefinitionAttr("SummaryType");
	    formulas.addElement(getFormula(tttt));
	}

	// setChartAttr fills cattr according to the chart type before cattr is passed to
	// getBindingAttr.
	setChartAttr(chart, chart_desc, cattr, xconds, ycols, formulas);
	cd.setBindingAttr(getBindingAttr(cd, cattr));
	cd.setChartDescriptor(chart_desc);
	// add chart
	area.addElement(cd, rect);
    }

    /**
     * Builds an element binding through GroupableFilterAttr4_4: the element's "query",
     * "__HINT_MAX_ROWS__" and "__HINT_TIMEOUT__" properties are moved over with
     * ElementFilterAttrHelper4_4, the filter is attached, and createBindingAttr produces the
     * result. Callers set "query" on the element first.
     */
    private BindingAttr getBindingAttr(ReportElement elem, FilterAttrOld fatt)
    {
	GroupableFilterAttr4_4 attr = new GroupableFilterAttr4_4();
	ElementFilterAttrHelper4_4.moveProperty("query", elem, attr);
	ElementFilterAttrHelper4_4.moveProperty("__HINT_MAX_ROWS__", elem, attr);
	ElementFilterAttrHelper4_4.moveProperty("__HINT_TIMEOUT__", elem, attr);
	attr.setFilter(fatt);
	return attr.createBindingAttr(elem);
    }

    /**
     * Maps each subreport link name to how it was resolved: empty before the subreport's query is
     * built, then a column name, or NO_AUTO_LINK plus the link's index. linkOrder keeps the names
     * in link order so that index can be recovered.
     */
    private Hashtable linkMap = new Hashtable();
    private Vector linkOrder = new Vector();

    /**
     * add SubreportObject to area.
     */
    void addSubreportObject(StyleSheet sheet, SectionBand area, int top, String filename)
    {
	subreportNum++;
	Rectangle rect = this.getBounds(
					this.getSubreportObjectAttr("left"),
					this.getSubreportObjectAttr("top"),
					this.getSubreportObjectAttr("width"),
					this.getSubreportObjectAttr("height"), top, false);

	// Cleared first so the nested createDatasourceQuery sees only this subreport's links.
	linkMap.clear();
	linkOrder.clear();
	this.getSubreportLinks();
	int l = (int)this.getSubreportLinkCount();
	String str = "";
	// One row per link: row j holds "var" + j and the main report field, later turned into
	// parameter links, so two links give var0 and var1.
	String[][] linktmp = new String[l][2];
	for(int j = 0; j < l; j++)
	{
	    this.getNextSubreportLink();
	    String attr = this.getSubreportLinkAttr("MainReportField");
	    str = MigratorUtil.getGroupName(attr);

	    String tmp = MigratorUtil.getLinkName(attr);
	    // A link name repeated keeps a single map entry, and linkOrder.indexOf later yields its
	    // first position.
	    linkMap.put(tmp, "");
	    linkOrder.addElement(tmp);

	    linktmp[j][0] = "var" + j;
	    linktmp[j][1] = str;
	}

	// Switches the native side to the subreport and parses it onto a new sheet with its own data
	// source and query; createDatasourceQuery runs inside and resolves the links it can.
	this.openSubreport();
	StyleSheet stylesheet = new StyleSheet();

	JDBCQuery qry = new JDBCQuery();
	JDBCDataSource dsource = new JDBCDataSource();
	this.parseReport(stylesheet, filename, dsource, qry);

	// modify SQL definition
	Enumeration keys = linkMap.keys();
	UniformSQL sql = (UniformSQL)qry.getSQLDefinition();
	XSelection sel = sql.getSelection();
	// Short names of the subreport's selected columns, with everything up to the last dot removed,
	// so "orders.ID" becomes "ID".
	Vector vec = new Vector();
	for(int s = 0; s < sel.getColumnCount(); s++)
	{
	    String tmpname = sel.getColumn(s);
	    int t = tmpname.lastIndexOf('.');
	    if(t >= 0)
		tmpname = tmpname.substring(t + 1);
	    vec.addElement(tmpname);
	}

	while(keys.hasMoreElements())
	{
	    String key = (String)keys.nextElement();
	    String value = (String)linkMap.get(key);
	    int varn = -1;
	    String ttt = "";
	    // Only links that the nested parse could not match are retried here, using the
	    // subreport-side field of the same link.
	    if(value.startsWith(NO_AUTO_LINK))
	    {
		ttt = value.substring(NO_AUTO_LINK.length());
		try {
		    varn = Integer.parseInt(ttt);
		} catch(NumberFormatException e) {}
		if(varn >= 0)
		{
		    // Restarts the link list and moves varn + 1 times to land on link varn again.
		    this.getSubreportLinks();
		    for(int i = 0; i <= varn; i++)
		    {
			this.getNextSubreportLink();
		    }

		    String fieldname = this.getSubreportLinkAttr("SubReportField");
		    if(vec.contains(fieldname))
		    {
			// Adds "field = $(varN)" to the subreport's WHERE clause with AND, and makes the
			// parameter for varN carry this field name.
			XBinaryCondition bcond = new XBinaryCondition(
			    new XExpression(fieldname, "Field"),
			    new XExpression("$(var" + ttt + ")", "Other"),
			    "=");
			sql.combineWhereByAnd(bcond);
			linktmp[varn][1] = fieldname;
		    }
		    else
		    {
			MigratorUtil.Warning("Subreport " + currentName + " has a link other than DatabaseFieldDefinitions "+
				"named " + fieldname + ", which is not supported by Style Report.");
		    }
		}
	    }
	}

	// The subreport is saved only after the WHERE changes, so the query it registers includes
	// them.
	this.saveReport(stylesheet, filename, dsource, qry);

	File file = new File(filename);
	SubreportElementDef srd = new SubreportElementDef(sheet);
	try {
	    // The resource is "/" plus the file name; a failure is logged at level 4 and the element
	    // is still added.
	    srd.setResource("/" + file.getName());
	} catch(Exception e) {
	    ReportLog.print(e, 4);
	}

	for(int k = 0; k < linktmp.length; k++)
	{
	    // A link whose field name is empty gets no parameter link.
	    if(linktmp[k].length == 2)
	    {
		if(linktmp[k][1].length() > 0)
		    srd.setParameterLink(linktmp[k][0], linktmp[k][1]);
	    }
	}

	area.addElement(srd, rect);

	// Returns the native side to the parent report.
	this.closeSubreport();
    }

    Rectangle getBounds2(String left, String top, String width, String height, int fixed_top, boolean hasShadow)
    {
	int x = 0, y = 0, w = 0, h = 0;
	try {
	    x = Math.round(Integer.parseInt(left) * 1.0f / 20f);
	    y = Math.round(Integer.parseInt(top) * 1.0f / 20f);
	    w = Math.round((Integer.parseInt(width) - Integer.parseInt(left))
		* 1.0f / 20f);
	    h = Math.round((Integer.parseInt(height) - Integer.parseInt(top))
		* 1.0f / 20f);
	    y = Math.round((Integer.parseInt(top) + fixed_top) * 1.0f / 20f);
    	    if(hasShadow)
	    {
		h += SHADOWSIZE;
	    }
	} catch(NumberFormatException e) {}

	return new Rectangle(x, y, w, h);
    }

    /**
     * Turns object coordinates into a Rectangle: x and width are divided by 20, while height and
     * top are first scaled by HRATE, and top is offset by fixed_top before dividing. Left 200, top
     * 200, width 2000, height 200 and fixed_top 400 give x 10, y 33, width 100 and height 13. One
     * try covers all four, so a parse failure keeps earlier values and leaves later ones 0; a
     * shadow adds SHADOWSIZE.
     */
    Rectangle getBounds(String left, String top, String width, String height,
	int fixed_top, boolean hasShadow)
    {
	int x = 0, y = 0, w = 0, h = 0;
	try {
	    x = Math.round(Integer.parseInt(left) * 1.0f / 20f);
	    w = Math.round(Integer.parseInt(width) * 1.0f / 20f);
	    h = Math.round(Integer.parseInt(height) * HRATE / 20f);
	    y = Math.round((Integer.parseInt(top) * HRATE + fixed_top) * 1.0f / 20f);
	} catch(NumberFormatException e) {}

	if(hasShadow)
	{
	    h += SHADOWSIZE;
	}

	return new Rectangle(x, y, w, h);
    }

    void setReportAttr(StyleSheet sheet, int footer_height)
    {
    // set page margin's height and footer's height
    String top_margin = getReportAttr("TopMargin");
    String left_margin = getReportAttr("LeftMargin");
    String bottom_margin = getReportAttr("BottomMargin");
    String right_margin = getReportAttr("RightMargin");

    double mtop, mleft, mbottom, mright;
    // Margins are the source values divided by 20 and RESOLUTION, so 1440 gives 1.0. The footer
    // height is added to the bottom margin, which also becomes the footer's distance from the
    // edge, while the header sits at the edge. A single unparsable margin skips all of this and
    // leaves the sheet's margins unchanged.
    try {
	mtop = Long.parseLong(top_margin) * 1.0 / 20d / (double)RESOLUTION;
	mleft = Long.parseLong(left_margin) * 1.0 / 20d / (double)RESOLUTION;
	mbottom = Long.parseLong(bottom_margin) * 1.0 / 20d / (double)RESOLUTION;
	mright = Long.parseLong(right_margin) * 1.0 / 20d / (double)RESOLUTION;
	mbottom += footer_height * 1.0 / 20d / (double)RESOLUTION;

	sheet.setMargin(new Margin(mtop, mleft, mbottom, mright));
	sheet.setHeaderFromEdge(0.0);
	sheet.setFooterFromEdge(mbottom);
    } catch(NumberFormatException nfe) {}

    // set page orientation
    String po = getReportAttr("PaperOrientation");
    setPageOrientation(sheet, po);
    }

    /**
     * Set the page orientation to either portrait or landscape.
     */
    void setPageOrientation(StyleSheet sheet, String orientation)
    {
	try {
	// Code 2 sets orientation 0; every other value, including an unparsable one, sets 1.
	int i = Integer.parseInt(orientation);

	if (i == 2)
	{
	    sheet.setOrientation(0);
	}
	else
	{
	    sheet.setOrientation(1);
	}
	} catch(NumberFormatException e) {
	    sheet.setOrientation(1);
	}
    }

    /**
     * Set page size,
     */
    void setPageSize(StyleSheet sheet, String page_size)
    {
	// A missing size falls back to the Letter entry.
	if((page_size == null) || (page_size.length() == 0))
	{
	    sheet.setProperty("PageSize", "Letter [8.5x11 in]");
	    return;
	}

	try {
	// Several codes share one size name (0 and 1, 3 and 17, 9 and 10), and unknown numbers fall
	// back to Letter; a non-numeric size sets nothing.
	int i = Integer.parseInt(page_size);
	switch (i)
	{
	case 0:
	case 1:
	    sheet.setProperty("PageSize", "Letter [8.5x11 in]");
	    break;
	case 5:
	    sheet.setProperty("PageSize", "Legal [8.5x14 in]");
	    break;
	case 4:
	    sheet.setProperty("PageSize", "Ledger [17x11 in]");
	    break;
	case 3:
	case 17:
	    sheet.setProperty("PageSize", "Tabloid [11x17 in]");
	    break;
	case 8:
	    sheet.setProperty("PageSize", "A3 [297x420 mm]");
	    break;
	case 9:
	case 10:
	    sheet.setProperty("PageSize", "A4 [210x297 mm]");
	    break;
	case 11:
	    sheet.setProperty("PageSize", "A5 [148x210 mm]");
	    break;
	case 12:
	    sheet.setProperty("PageSize", "B4 [250x353 mm]");
	    break;
	case 13:
	    sheet.setProperty("PageSize", "B5 [182x257 mm]");
	    break;
	case 7:
	    sheet.setProperty("PageSize", "Executive [7.25x10.5 in]");
	    break;
	case 14:
	    sheet.setProperty("PageSize", "Folio [8.5x13 in]");
	    break;
	case 15:
	    sheet.setProperty("PageSize", "Quarto [215x275 mm]");
	    break;
	case 6:
	    sheet.setProperty("PageSize", "Statement [5.5x8.5 in]");
	    break;
	default:
	    sheet.setProperty("PageSize", "Letter [8.5x11 in]");
	}
	} catch(NumberFormatException e) {}
    }

    /**
     *setChartAttr
     */
    void setChartAttr(ChartLens chart, ChartDescriptor chart_desc, DatasetAttrOld cattr, Vector xconds, Vector ycols, Vector formulas)
    {
	String st = "";
	st = this.getGraphObjectAttr("GraphType");

	int type = 0;
	int i = 1;

	// The chart type stays 1 when GraphType or GraphDirection fails to parse; otherwise
	// getChartType maps the pair.
	try {
	int tttt = Integer.parseInt(st);
	int direction = Integer.parseInt(this.getGraphObjectAttr("GraphDirection"));
	i = getChartType(tttt, direction);
	} catch(NumberFormatException e) {}

	type = i;
	// The style is set before the per-type helper fills cattr and the axis settings.
	chart_desc.setChartStyle(type);

	switch(type)
	{
	case 1:
	    setBarChartAttr(chart, chart_desc, cattr, xconds, ycols, formulas);
	    break;
	case 2:
	    setInvertedBarChartAttr(chart, chart_desc, cattr, xconds, ycols, formulas);
	    break;
	case 3:
	    setStackBarChartAttr(chart, chart_desc, cattr, xconds, ycols, formulas);
	    break;
	case 4:
	    setInvertedStackBarChartAttr(chart, chart_desc, cattr, xconds, ycols, formulas);
	    break;
	case 5:
	    setBar3DChartAttr(chart, chart_desc, cattr, xconds, ycols, formulas);
	    break;
	case 6:
	    setStackBar3DChartAttr(chart, chart_desc, cattr, xconds, ycols, formulas);
	    break;
	case 7:
	    setBar3D3DChartAttr(chart, chart_desc, cattr, xconds, ycols, formulas);
	    break;
	case 8:
	    setPieChartAttr(chart, chart_desc, cattr, xconds, ycols, formulas);
	    break;
	case 9:
	    setPie3DChartAttr(chart, chart_desc, cattr, xconds, ycols, formulas);
	    break;
	case 10:
	case 11:
	    setLineChartAttr(chart, chart_desc, cattr, xconds, ycols, formulas);
	    break;
	case 16:
	    setStackAreaChartAttr(chart, chart_desc, cattr, xconds, ycols, formulas);
	    break;
	case 17:
	    setStockChartAttr(chart, chart_desc, cattr, xconds, ycols, formulas);
	    break;
	case 24:
	    setRadarChartAttr(chart, chart_desc, cattr, xconds, ycols, formulas);
	    break;
	default:
	}

	// Every chart type gets its legend position from getLegendPosition.
	chart_desc.setLegendPosition(getLegendPosition());
    }

    /**
     * setBarChartAttr
     */
    void setBarChartAttr(ChartLens chart, ChartDescriptor chart_desc, DatasetAttrOld cattr, Vector xconds, Vector ycols, Vector formulas)
    {
	// Bar, inverted, 3D, stacked, line, area and radar variants all end in setStackBarChartAttr;
	// the chart style itself was already set by setChartAttr.
	setStackBarChartAttr(chart, chart_desc, cattr, xconds, ycols, formulas);
    }

    /**
     * setBar3DChartAttr
     */
    void setBar3DChartAttr(ChartLens chart, ChartDescriptor chart_desc, DatasetAttrOld cattr, Vector xconds, Vector ycols, Vector formulas)
    {
	setBarChartAttr(chart, chart_desc, cattr, xconds, ycols, formulas);
    }

    /**
     * setBar3D3DChartAttr
     */
    void setBar3D3DChartAttr(ChartLens chart, ChartDescriptor chart_desc, DatasetAttrOld cattr, Vector xconds, Vector ycols, Vector formulas)
    {
	setBarChartAttr(chart, chart_desc, cattr, xconds, ycols, formulas);
    }

    /**
     * setInvertedBarChartAttr
     */
    void setInvertedBarChartAttr(ChartLens chart, ChartDescriptor chart_desc,  DatasetAttrOld cattr, Vector xconds, Vector ycols, Vector formulas)
    {
	setStackBarChartAttr(chart, chart_desc, cattr, xconds, ycols, formulas);
    }

    /**
     * setStackBarChartAttr
     */
    void setStackBarChartAttr(ChartLens chart,
			      ChartDescriptor chart_desc,
			      DatasetAttrOld cattr,
			      Vector xconds,
			      Vector ycols,
			      Vector formulas)
    {
	// With two conditions, the first labels the categories, the second splits the datasets, only
	// the first summary and formula are used, and the data is row-major (this needs at least one
	// summary). With one condition, it becomes a group column with every summary and its formula.
	// Other counts leave the dataset columns unset, but axis and titles are still applied.
	switch(xconds.size())
	{
	case 2:
	    cattr.setLabelColumn((String)xconds.elementAt(0));
	    cattr.setDatasetLabelColumn((String)xconds.elementAt(1));
	    cattr.setSummaryColumn((String)ycols.elementAt(0));
	    cattr.setFormula((String)formulas.elementAt(0));
	    cattr.setRowMajor(true);
	    break;
	case 1:
	    String[] name = {(String)xconds.elementAt(0)};
	    cattr.addGroupCol(name);
	    for(int i = 0; i < ycols.size(); i++)
	    {
		cattr.addSummaryCol((String)ycols.elementAt(i));
		cattr.setFormula(i, (String)formulas.elementAt(i));
	    }
	    cattr.setRowMajor(false);
	    break;
	default:
	}

	// The range is automatic unless the attribute reads exactly "false", and automatic ranges pin
	// the minimum at 0. With a fixed range the maximum is set first, so an unparsable minimum
	// still leaves the maximum set, while an unparsable maximum sets neither.
	boolean auto_range = !this.getGraphObjectAttr("AutoRangeDataAxis").equals("false");
	if(!auto_range)
    	{
	    String max = this.getGraphObjectAttr("MaxDataAxisValue");
	    String min = this.getGraphObjectAttr("MinDataAxisValue");
	    try {
		chart_desc.getCoordDescriptor().setMaximum(Double.valueOf(max));
		chart_desc.getCoordDescriptor().setMinimum(Double.valueOf(min));
	    } catch(NumberFormatException e) {}
	}
	else
	{
	    chart_desc.getCoordDescriptor().setMinimum(new Double(0));
	}

	String xtitle = this.getGraphObjectAttr("XAxisTitle");
	String ytitle = this.getGraphObjectAttr("YAxisTitle");
	chart_desc.setXTitle(xtitle);
	chart_desc.setYTitle(ytitle);

	// Title font comes from the graph attributes prefixed with "Title".
	Font tfont = getGraphFont("Title");
	chart_desc.setTitleFont(tfont);
    }

    void setStackBar3DChartAttr(ChartLens chart, ChartDescriptor chart_desc, DatasetAttrOld cattr, Vector xconds, Vector ycols, Vector formulas)
    {
	setStackBarChartAttr(chart, chart_desc, cattr, xconds, ycols, formulas);
    }

    void setInvertedStackBarChartAttr(ChartLens chart, ChartDescriptor chart_desc, DatasetAttrOld cattr, Vector xconds, Vector ycols, Vector formulas)
    {
	setStackBarChartAttr(chart, chart_desc, cattr, xconds, ycols, formulas);
    }

    /**
     * setPieChartAttr
     */
    void setPieChartAttr(ChartLens chart, ChartDescriptor chart_desc, DatasetAttrOld cattr, Vector xconds, Vector ycols, Vector formulas)
    {
	// Uses only the first condition, the first summary and the first formula, so each list needs
	// at least one item; pie charts get no axis range or titles.
	String[] name = {(String)xconds.elementAt(0)};
	cattr.addGroupCol(name);
	cattr.addSummaryCol((String)ycols.elementAt(0));
	cattr.setFormula(0, (String)formulas.elementAt(0));
	cattr.setRowMajor(false);
    }

    /**
     * setPie3DChartAttr
     */
    void setPie3DChartAttr(ChartLens chart, ChartDescriptor chart_desc, DatasetAttrOld cattr, Vector xconds, Vector ycols, Vector formulas)
    {
	setPieChartAttr(chart, chart_desc, cattr, xconds, ycols, formulas);
    }

    /**
     * setLineChartAttr
     */
    void setLineChartAttr(ChartLens chart, ChartDescriptor chart_desc, DatasetAttrOld cattr, Vector xconds, Vector ycols, Vector formulas)
    {
	setBarChartAttr(chart, chart_desc, cattr, xconds, ycols, formulas);
    }

    /**
     * setStackAreaChartAttr
     */
    void setStackAreaChartAttr(ChartLens chart, ChartDescriptor chart_desc, DatasetAttrOld cattr, Vector xconds, Vector ycols, Vector formulas)
    {
	setBarChartAttr(chart, chart_desc, cattr, xconds, ycols, formulas);
    }

    /**
     * setStockChartAttr
     */
    void setStockChartAttr(ChartLens chart, ChartDescriptor chart_desc, DatasetAttrOld cattr, Vector xconds, Vector ycols, Vector formulas)
    {
	// Like the one-condition case of setStackBarChartAttr whatever the number of conditions: the
	// first condition becomes the group column and every summary is added with its formula,
	// followed by the same axis and title handling.
	String[] name = {(String)xconds.elementAt(0)};
	cattr.addGroupCol(name);
	for(int i = 0; i < ycols.size(); i++)
	{
	    cattr.addSummaryCol((String)ycols.elementAt(i));
	    cattr.setFormula(i, (String)formulas.elementAt(i));
	}
	cattr.setRowMajor(false);

	boolean auto_range = !this.getGraphObjectAttr("AutoRangeDataAxis").equals("false");
	if(!auto_range)
	{
	    String max = this.getGraphObjectAttr("MaxDataAxisValue");
	    String min = this.getGraphObjectAttr("MinDataAxisValue");
	    try {
		chart_desc.getCoordDescriptor().setMaximum(Double.valueOf(max));
		chart_desc.getCoordDescriptor().setMinimum(Double.valueOf(min));
	    } catch(NumberFormatException e) {}
	}
	else
	{
		chart_desc.getCoordDescriptor().setMinimum(new Double(0));
	}

	String xtitle = this.getGraphObjectAttr("XAxisTitle");
	String ytitle = this.getGraphObjectAttr("YAxisTitle");
	chart_desc.setXTitle(xtitle);
	chart_desc.setYTitle(ytitle);

	Font tfont = getGraphFont("Title");
	chart_desc.setTitleFont(tfont);
    }

    /**
     * setRadarChartAttr
     */
    void setRadarChartAttr(ChartLens chart, ChartDescriptor chart_desc, DatasetAttrOld cattr, Vector xconds, Vector ycols, Vector formulas)
    {
	setStackBarChartAttr(chart, chart_desc, cattr, xconds, ycols, formulas);
    }

    /**
     * Styles a field text box from the current field object: colours, four border styles,
     * alignment OR-ed with 8, shadow flag, font and a -3 top padding. Callers must use it while
     * the object cursor is still on that field object.
     */
    void setFieldObjectAttr(TextBoxElementDef txt, SectionBand area)
    {
	Color tc = MigratorUtil.getJavaColor(this.getFieldObjectAttr("TextColor"));
	txt.setForeground(tc);
	tc = MigratorUtil.getJavaColor(this.getFieldObjectAttr("BackColor"));
	txt.setBackground(tc);
	String tmptop = this.getFieldObjectAttr("TopLineStyle");
	String tmpleft = this.getFieldObjectAttr("LeftLineStyle");
	String tmpbottom = this.getFieldObjectAttr("BottomLineStyle");
	String tmpright = this.getFieldObjectAttr("RightLineStyle");
	txt.setBorders(new Insets(MigratorUtil.getLineStyle(tmptop, currentType, currentName),
			MigratorUtil.getLineStyle(tmpleft, currentType, currentName),
			MigratorUtil.getLineStyle(tmpbottom, currentType, currentName),
			MigratorUtil.getLineStyle(tmpright, currentType, currentName)));

	String st = this.getFieldObjectAttr("HorAlignment");
	int tt = 0;
	try {
	    tt = Integer.parseInt(st);
		tt = MigratorUtil.getTextAlignment(tt);

		tt |= 8;
		txt.setTextAlignment(tt);
	} catch (NumberFormatException e) {}

    txt.setShadow(this.getFieldObjectAttr("HasDropShadow").equals("true"));

	txt.setFont(getFieldFont());
	// set padding - align vertically with crystal report output
	txt.setPadding(new Insets(-3, 0, 0, 0));
    }

    /*
     * create datasource connection information from current report
     * data source related attributes
     */
    String createDatasourceQuery(StyleSheet sheet, JDBCDataSource ds, JDBCQuery qry)
    {
	//data source related attributes
	this.getDatabase();
	// Table and link lists are started together; their counts are read once before the loops.
	this.getDatabaseTables();
	this.getTableLinks();

	int l = (int)this.getDatabaseTableCount();
	int l2 = (int)this.getTableLinkCount();

	// set datasource registry, query registry
	if((datasourceFile != null) && (datasourceFile.length() > 0))
	{
	    // The registry file properties are set before the registries are fetched.
	    ReportEnv.setProperty("datasource.registry.file", datasourceFile);
	}
	if((queryFile != null) && (queryFile.length() > 0))
	{
	    ReportEnv.setProperty("query.registry.file", queryFile);
	}
	DataSourceRegistry dreg = DataSourceRegistry.getRegistry();
	QueryRegistry qreg = QueryRegistry.getRegistry();

	String tb_name = "";
	String dsn = null;
	String dsn1 = null;
	UniformSQL sql = new UniformSQL();

	// store table name -> alias
	Hashtable hash_table = new Hashtable();
	// store field names
	Vector field_names = new Vector();

	JDBCSelection sel = new JDBCSelection();
	// Local copy of the mergeEqual field, so a table without a server name turns merging off for
	// this call only.
	boolean mergeEqual = this.mergeEqual;

	for(int i = 0; i < l; i++)
	{
	    this.getNextDatabaseTable();
	    tb_name = this.getDatabaseTableAttr("name");
	    dsn = this.getDatabaseTableAttr("logOnServerName");
	    String tb_alias = null;
	    // A table with no server name uses "defaultDatasource", takes its alias from "sublocation"
	    // and logs a warning; otherwise the alias is "location".
	    if(dsn == null || dsn.length() <= 0)
	    {
		dsn = "defaultDatasource";
		MigratorUtil.Warning("the DSN used doesn\'t indicate a datasource! To make the generated report work, create a new DSN indicating " + this.getDatabaseTableAttr("location") + " as the datasource, and modify the datasource name " + "in the QueryBuilder.", true);
		tb_alias = this.getDatabaseTableAttr("sublocation");
		mergeEqual = false;
	    }
	    else
	    {
		tb_alias = this.getDatabaseTableAttr("location");
	    }

	    // dsn1 remembers the first server name for the mixed-source warning; the URL is later
	    // built from dsn as left by the last table read.
	    if(dsn1 == null)
	    {
		dsn1 = dsn;
	    }
	    else
	    {
		if(!dsn1.equals(dsn))
		{
		    MigratorUtil.Warning("Crystal report has more than one data source: " +
			dsn1 + " and " + dsn + ".");
		}
	    }

	    boolean table_exist = false;
	    // Hashtable.contains tests values, so this is true when another table name already maps to
	    // the same alias, and such a table is not added to the SQL again.
	    if(hash_table.contains(tb_alias))
	    {
		table_exist = true;
	    }
	    hash_table.put(tb_name, tb_alias);

	    // add each distinct table only once
	    if(!table_exist)
	    {
		sql.addTable(tb_alias);

		// field definitions
		this.getDatabaseFieldDefinitions();
		int fcount = (int)this.getDatabaseFieldDefinitionCount();
		for(int j = 0; j < fcount; j++)
		{
		    this.getNextDatabaseFieldDefinition();
		    String tmp_str = this.getDatabaseFieldDefinitionAttr("databaseFieldName");
		    // different tables may have fields with the same name
		    if(!field_names.contains(tmp_str.toLowerCase()))
		    {
			// Field names are deduplicated across all tables ignoring case, so once "ID" is
			// selected from orders, "id" from customers is skipped. Kept columns are named
			// alias.field and typed from ValueType when present.
			field_names.addElement(tmp_str.toLowerCase());
			tmp_str = tb_alias + "." + tmp_str;
			sel.addColumn(tmp_str);
			sel.setTable(tmp_str, tb_alias);

			String str = this.getDatabaseFieldDefinitionAttr("ValueType");
			if(str.length() > 0)
			{
			    str = getColType(str);
			    sel.setType(tmp_str, str);
			}
		    }
		}
	    }
	}

	sql.setSelection(sel);

	// table link
	for(int i = 0; i < l2; i++)
	{
	    this.getNextTableLink();
	    String tmp = this.getTableLinkAttr("JoinType");
	    // Join type defaults to 4 when unparsable and is mapped by getJoinType.
	    int type = 4;
	    try {
		type = Integer.parseInt(tmp);
	    } catch(NumberFormatException e) {}

	    String source = this.getTableLinkAttr("SourceTable");
	    // Link table names are mapped to their aliases; a name missing from hash_table gives null.
	    source = (String)hash_table.get(source);

	    String dest = this.getTableLinkAttr("DestinationTable");
	    dest = (String)hash_table.get(dest);

	    Vector v1 = new Vector();
	    Vector v2 = new Vector();

	    tmp = "Source";
	    // Source and then destination fields are read through the field cursor.
	    long fields = this.getTableLinkFields(tmp);
	    for(int j = 0; j < fields; j++)
	    {
		this.getNextTableLinkField();
		String s = this.getDatabaseFieldDefinitionAttr("DatabaseFieldName");
		v1.addElement(s);
	    }
	    tmp = "Destination";
	    long dfields = this.getTableLinkFields(tmp);
	    for(int j = 0; j < dfields; j++)
	    {
		this.getNextTableLinkField();
		String s = this.getDatabaseFieldDefinitionAttr("DatabaseFieldName");
		v2.addElement(s);
	    }

	    // Source field j is joined with destination field j, so the destination list needs at
	    // least as many fields as the source list.
	    for(int j = 0; j < fields; j++)
	    {
		XJoin jn = new XJoin(
			new XExpression(source + "." + (String)v1.elementAt(j), "Field"),
			new XExpression(dest + "." + (String)v2.elementAt(j), "Field"),
			MigratorUtil.getJoinType(type, currentType, currentName));
		sql.addJoin(jn);
	    }
	}

	// bind the subreport link fields to parameters
	Enumeration keys = linkMap.keys();
	// Resolves subreport links; for the main report the map is still empty here, since parseReport
	// calls this before any subreport. A key matches a column only if it equals the full
	// "alias.field" text ignoring case. A match adds "column = $(varN)", with N the key's index in
	// linkOrder, and stores the column; no match stores NO_AUTO_LINK + N for addSubreportObject.
	String key = "";
	String value = "";
	int varn = 0;
	while(keys.hasMoreElements())
	{
	    key = (String)keys.nextElement();
	    value = (String)linkMap.get(key);
	    varn = linkOrder.indexOf(key);
	    if(value.length() <= 0)
	    {
		for(int s = 0; s < sel.getColumnCount(); s++)
		{
		    String tmpname = sel.getColumn(s);
		    if(tmpname.equalsIgnoreCase(key))
		    {
			value = tmpname;
			linkMap.put(key, value);
			break;
		    }
		}
	    }

	    if(value.length() > 0)
	    {
		XBinaryCondition bcond = new XBinaryCondition(
		    new XExpression(value, "Field"),
		    new XExpression("$(var" + varn + ")", "Other"),
		    "=");
		sql.combineWhereByAnd(bcond);
	    }
	    else
	    {
		linkMap.put(key, NO_AUTO_LINK + varn);
	    }

	    varn++;
	}

	// add data source
	DSName = dsPrefix + (String)reportNames.get(sheet) + "_" + dsNum;
	// The name is prefix + report name + "_" + dsNum, and dsNum is raised until the registry has
	// no such name, so "_CR_sales_0" is followed by "_CR_sales_1"; retries use getFileMainName of
	// the report name.
	while(dreg.getDataSource(DSName) != null)
	{
	    dsNum++;
	    DSName = dsPrefix + MigratorUtil.getFileMainName((String)reportNames.get(sheet)) + "_" + dsNum;
	}
	ds.setName(DSName);
	// ODBC URL from the last table's server name, with no login required.
	ds.setURL("jdbc:odbc:" + dsn);
	ds.setRequireLogin(false);

	JDBCDataSource tds = ds;
	// With merging on, the query uses an equal registered data source instead, and ds is given the
	// DO_NOT_SAVE name so saveReport does not register it.
	if(mergeEqual)
	{
	    String[] dsnames = dreg.getDataSourceNames();
	    for(int i = 0; i < dsnames.length; i++)
	    {
		if(ds.equals(dreg.getDataSource(dsnames[i])))
		{
		    ds.setName(DO_NOT_SAVE);
		    tds = (JDBCDataSource)dreg.getDataSource(dsnames[i]);
		    break;
		}
	    }
	}

	// add query
	String qn = qPrefix + (String)reportNames.get(sheet) + "_" + qNum;
	// Query names are built the same way from qPrefix and qNum.
	while(qreg.getQuery(qn) != null)
	{
	    qNum++;
	    qn = qPrefix + MigratorUtil.getFileMainName((String)reportNames.get(sheet)) + "_" + qNum;
	}
	qry.setName(qn);
	qry.setDataSource(tds);
	qry.setSQLDefinition(sql);
	// With merging on, an equal registered query is reused: this one gets the DO_NOT_SAVE name and
	// the existing name is returned as the elements' query property.
	if(mergeEqual)
	{
	    String[] qnames = qreg.getQueryNames();
	    for(int i = 0; i < qnames.length; i++)
	    {
		if(qry.equals(qreg.getQuery(qnames[i])))
		{
		    qry.setName(DO_NOT_SAVE);
		    return qnames[i];
		}
	    }
	}

	return qn;
    }

    /**
     * Return query column type from Crystal query's Field Value Type
     */
    String getColType(String type)
    {
	String st = "";
	try {
	// Codes are paired onto type names; an unknown number gives "userDefined" and an unparsable
	// one gives "string".
	int t = Integer.parseInt(type);
	switch(t)
	{
	    // Byte field
	    case 1:
	    case 2:
		st = "byte";
		break;
	    // Short field
	    case 3:
	    case 4:
		st = "short";
		break;
	    // Integer field
	    case 5:
	    case 6:
		st = "integer";
		break;
	    // Double field
	    case 7:
	    case 8:
		st = "double";
		break;
	    // Boolean field
	    case 9:
		st = "boolean";
		break;
	    case 10:
		st = "date";
		break;
	    case 11:
	    case 16:
		st = "time";
		break;
	    case 12:
		st = "string";
		break;
	default:
	    st = "userDefined";
	}
	} catch(NumberFormatException e) {
	    st = "string";
	}

	return st;
    }

    /**
     * Add the report's running totals to the style sheet.
     */
    void saveRunningTotalField(StyleSheet sheet, String eid, SectionLens dsect)
    {
	// Builds one RunningTotalAttr per definition, named as addRunningTotalField names its box,
	// tied to the main section element eid and to the summarized column. Summary command, evaluate
	// column and reset column are set only when non-empty.
	this.getRunningTotalFieldDefinitions();
	this.currentType = "RunningTotalObject";

	// The count is re-read on each pass, and the helpers called in the loop read the definition
	// the cursor is on.
	for(long i = 0; i < this.getRunningTotalFieldDefinitionCount(); i++)
	{
	    this.getNextRunningTotalFieldDefinition();
	    this.currentName = this.getRunningTotalFieldDefinitionAttr("Name");
	    RunningTotalAttr rt = new RunningTotalAttr();
	    String name = MigratorUtil.getRunningTotalName(getRunningTotalFieldDefinitionAttr("Name"));
	    rt.setName(name);
	    rt.setDataElement(eid);

	    String f = this.getRunningTotalFieldDefinitionAttr("SummarizedField");
	    f = MigratorUtil.getGroupName(f);
	    rt.setSummaryColumn(f);

	    f = getRunningTotalSummaryType(name);
	    if(f.length() > 0)
	    {
		rt.setSummaryCommand(f);
	    }

	    f = getRunningTotalEvaluate(name, dsect);
	    if(f.length() > 0)
	    {
		rt.setEvaluateOnChange(f);
	    }

	    f = getRunningTotalReset(name, dsect);
	    if(f.length() > 0)
	    {
		rt.setResetOnChange(f);
	    }
	    sheet.addRunningTotal(rt);
	}
    }

    /**
     * Get the column on whose change the running total is reset.
     */
    String getRunningTotalReset(String name, SectionLens dsect)
    {
	String f = "";
	try {
	// Code 1 resets on a field's group name, code 2 on the binding of that group level's header
	// through getSectionBind, and code 3 (a formula) is only warned about; an unparsable code
	// returns "".
	int type = Integer.parseInt(this.getRunningTotalFieldDefinitionAttr("ResetCondition"));
	switch(type)
	{
	case 1:
	    f = this.getRunningTotalFieldDefinitionAttr("ResetConditionField");
	    f = MigratorUtil.getGroupName(f);
	    break;
	case 2:
	    f = this.getRunningTotalFieldDefinitionAttr("ResetGroupNumber");
	    f = this.getSectionBind(dsect, Integer.parseInt(f));
	    break;
	case 3:
	    MigratorUtil.Warning(currentType + " " + currentName +
	    	": has unsupported reset type: " +
	    	"'Reset using a formula: " +
		this.getRunningTotalFieldDefinitionAttr("ResetConditionFormula") +
		"'");
	    break;
	default:
	    break;
	}
	} catch(NumberFormatException e) {}

	return f;
    }

    /**
     * Get the column on whose change the running total is evaluated.
     */
    String getRunningTotalEvaluate(String name, SectionLens dsect)
    {
	String f = "";
	// get RunningTotal Evaluate
	int type = 0;
	// Same codes as getRunningTotalReset; an unparsable code counts as 0 and returns "".
	try {
    	    type = Integer.parseInt(this.getRunningTotalFieldDefinitionAttr("EvaluateCondition"));
	} catch(NumberFormatException e) {}
	switch (type)
	{
	case 1:
	    f = this.getRunningTotalFieldDefinitionAttr("EvaluateConditionField");
	    f = MigratorUtil.getGroupName(f);
	    break;
	case 2:
	    f = this.getRunningTotalFieldDefinitionAttr("EvaluateGroupNumber");
	    try {
		f = this.getSectionBind(dsect, Integer.parseInt(f));
	    } catch(NumberFormatException e) {}
	    break;
	case 3:
	    MigratorUtil.Warning(currentType + " " + currentName +
	    	": has unsupported evaluate type: " +
	    	"'Evaluate using a formula: " +
		this.getRunningTotalFieldDefinitionAttr("EvaluateConditionFormula") +
		"'");
	    break;
	default:
	    break;
	}

	return f;
    }

    /**
     * Get the summary command of the current running total.
     */
    String getRunningTotalSummaryType(String name)
    {
	// get runningtotal type
	String f = "";
	// An unparsable type counts as 0, which gives "Sum". Codes 10 to 12 name the secondary field,
	// and 14 to 16 and 18 embed SummaryOperationParameter as given, e.g. "NthLargest(3)". Code 19
	// warns, and unknown codes return "" so no command is set.
	int type = 0;
	try {
	    type = Integer.parseInt(this.getRunningTotalFieldDefinitionAttr("SummaryType"));
	} catch(NumberFormatException e) {}

	switch (type)
	{
	case 0:
	    f = "Sum";
	    break;
	case 1:
	    f = "Average";
	    break;
	case 2:
	    f = "Variance";
	    break;
	case 3:
	    f = "StandardDeviation";
	    break;
	case 4:
	    f = "Max";
	    break;
	case 5:
	    f = "Min";
	    break;
	case 6:
	    f = "Count";
	    break;
	case 7:
	    f = "PopulationVariance";
	    break;
	case 8:
	    f = "PopulationStandardDeviation";
	    break;
	case 9:
	    f = "DistinctCount";
	    break;
	case 10:
	    String ff = this.getRunningTotalFieldDefinitionAttr("SecondarySummarizedField");
	    ff = MigratorUtil.getGroupName(ff);
	    f = "Correlation(" + ff + ")";
	    break;
	case 11:
	    ff = this.getRunningTotalFieldDefinitionAttr("SecondarySummarizedField");
	    ff = MigratorUtil.getGroupName(ff);
	    f = "Covariance(" + ff + ")";
	    break;
	case 12:
	    ff = this.getRunningTotalFieldDefinitionAttr("SecondarySummarizedField");
	    ff = MigratorUtil.getGroupName(ff);
	    f = "WeightedAverage(" + ff + ")";
	    break;
	case 13:
	    f = "Median";
	    break;
	case 14:
	    f = "PthPercentile(" +
		this.getRunningTotalFieldDefinitionAttr("SummaryOperationParameter") +
		")";
	    break;
	case 15:
	    f = "NthLargest(" +
		this.getRunningTotalFieldDefinitionAttr("SummaryOperationParameter") +
		")";
	    break;
	case 16:
	    f = "NthSmallest(" +
		this.getRunningTotalFieldDefinitionAttr("SummaryOperationParameter") +
		")";
	    break;
	case 17:
	    f = "Mode";
	    break;
	case 18:
	    f = "NthMostFrequent(" +
		this.getRunningTotalFieldDefinitionAttr("SummaryOperationParameter") +
		")";
	    break;
	case 19:
	    f = "Percentage";
	    MigratorUtil.Warning(currentType + " " + currentName +
	    ": has unsupported formula: " +
	    f);
	    break;
	default:
	    break;
	}

	return f;
    }

    String getSectionBind(SectionLens dsect, int level)
    {
	// group section
	SectionLens gsect = (SectionLens)dsect.getSectionContent();
	// The outermost header of dsect is the page header, so the first step reaches the first group:
	// level 1 gives the lens headed by the first group header, level 2 the second. Level must not
	// exceed the number of groups. The first non-empty binding among that header band's elements
	// is returned, or "" if none.
	for(int i = 1; i < level; i++)
	{
	    gsect = (SectionLens)gsect.getSectionContent();
	}
	SectionLens hsect = (SectionLens)gsect;
	SectionBand h = hsect.getSectionHeader()[0];
	for(int i = 0; i < h.getElementCount(); i++)
	{
	    String bind = h.getBinding(h.getElement(i).getID());
	    if(bind != null && bind.length() > 0)
	    {
		return bind;
	    }
	}

	return "";
    }

    int getLegendPosition()
    {
	// Returns 0 when the legend is disabled.
	if(this.getGraphObjectAttr("EnableShowLegend").equals("false"))
	    return 0;

	String st = this.getGraphObjectAttr("LegendPosition");
	// LegendPosition 0 gives 4, 1 gives 1 and 2 gives 32; any other value returns 0, including an
	// unparsable one, whose default of 4 matches no case.
	int t = 4;
	try {
	    t = Integer.parseInt(st);
	} catch(NumberFormatException e) {}

	switch(t)
	{
	case 0:
	    return 4;
	case 1:
	    return 1;
	case 2:
	    return 32;
	}
	return 0;
    }

    int getChartType(int graphtype, int direction)
    {
	// Direction 1 selects the first code of each pair, so type 3 gives 5 for direction 1 and 2
	// otherwise. Types 10 to 12, 14 and 15 warn and fall through to 13, types 20 and 22 to 25 warn
	// and fall through to 21, and 81 warns and falls through to 80; 50 to 53 give 7 and unknown
	// types warn and give 5.
	switch(graphtype)
	{
	case 0:
	    if(direction == 1)
	    {
		return 1;
	    }
	    else
	    {
		return 2;
	    }
	case 1:
	    if(direction == 1)
	    {
		return 3;
	    } else {
		return 4;
	    }
	case 3:
	    if(direction == 1)
	    {
		return 5;
	    } else {
		return 2;
	    }
	case 4:
	    if(direction == 1)
	    {
		return 6;
	    } else {
		return 4;
	    }
	case 10:
	case 11:
	case 12:
	case 14:
	case 15:
	    MigratorUtil.Warning(currentType + " " + currentName +
	    	": Chart type: " + graphtype + " is not supported in StyleReport" +
	    	" and will be treated as CHART_LINE.");
	case 13:
	    if(direction == 1)
	    {
		return 10;
	    }
	    else
	    {
		return 11;
	    }
	case 20:
	case 22:
	case 23:
	case 24:
	case 25:
	    MigratorUtil.Warning(currentType + " " + currentName +
	    ": Chart type: " + graphtype + " is not supported in StyleReport" +
	    " and will be treated as CHART_STACKAREA.");
	case 21:
	    return 16;
	case 30:
	    // Pie types give 8 (and 31 gives 9) whatever getPieLabel returns; it still runs, so its
	    // warning can be logged.
	    switch(getPieLabel())
	    {
	    case 0:
		return 8;
	    case 1:
		return 8;
	    default:
		return 8;
	    }
	case 31:
	     switch(getPieLabel())
	     {
	     case 0:
		return 9;
	     case 1:
		return 9;
	     default:
		return 9;
	    }
	case 50:
	case 51:
	case 52:
	case 53:
	    MigratorUtil.Warning(currentType + " " + currentName +
	    ": Chart type: " + graphtype + " is not supported in StyleReport" +
	    " and will be treated as CHART_BAR3D3D.");
	    return 7;
	case 81:
	    MigratorUtil.Warning(currentType + " " + currentName +
	    ": Chart type: " + graphtype + " is not supported in StyleReport" +
	    " and will be treated as CHART_RADAR.");
	case 80:
	    return 24;
	case 100:
	    return 17;
	default:
	    MigratorUtil.Warning(currentType + " " + currentName +
	    ": Chart type: " + graphtype + " is not supported in StyleReport" +
	    " and will be treated as CHART_BAR3D.");
	    return 5;
	}
    }

    private int getPieLabel()
    {
	// DataPoint 0 gives 0; 2 warns and falls through to 1; every other value, including an
	// unparsable one, gives 1.
	int label = 0;
	try {
	    label = Integer.parseInt(this.getGraphObjectAttr("DataPoint"));
	} catch(NumberFormatException e) {}
	switch(label)
	{
	    case 0:
		return 0;
	    case 2:
		MigratorUtil.Warning(currentType + " " + currentName +
		": DataPoint type: crShowValue is not supported in" +
		"Style Report and will be treated as crShowLabel");
	    case 1:
		return 1;
	    default:
		return 1;
	}
    }

    private Font createFont(	boolean bold, boolean italic, boolean strikeout,
					boolean underline, String fname, String size)
    {
    // Bold and italic use the Font constants, strikeout adds 32 and underline 16. The size is the
    // parsed value divided by 9750 and rounded, so 97500 gives 10 and 117000 gives 12; an
    // unparsable size gives 10.
    int tt = 0;
    if(bold)
	tt |= Font.BOLD;
    if(italic)
	tt |= Font.ITALIC;
    if(strikeout)
	tt |= 32;
    if(underline)
	tt |= 16;

    int t = 10;
    try {
	t = Math.round(Long.parseLong(size) / 9750f);
    } catch(NumberFormatException e) {}
    return new StyleFont(MigratorUtil.getFontName(fname),
			 tt,
			 t,
			 4097);
    }

    private Font getTextFont()
    {
	boolean bold = false;
	boolean italic = false;
	boolean strikeout = false;
	boolean underline = false;
	String size = "10";
	String fname = "";

	// Reads the font attributes of the text object the cursor is on.
	bold = this.getTextObjectAttr("FontBold").equals("true") ? true : false;
	italic = this.getTextObjectAttr("FontItalic").equals("true") ? true : false;
	strikeout = this.getTextObjectAttr("FontStrikethrough").equals("true") ? true : false;
	underline = this.getTextObjectAttr("FontUnderline").equals("true") ? true : false;
	fname = this.getTextObjectAttr("FontName");
	size = this.getTextObjectAttr("FontSize");

	return createFont(bold, italic, strikeout, underline, fname, size);
    }

    private Font getFieldFont()
    {
	boolean bold = false;
	boolean italic = false;
	boolean strikeout = false;
	boolean underline = false;
	String size = "10";
	String fname = "";

	// Reads the font attributes of the field object the cursor is on.
	bold = this.getFieldObjectAttr("FontBold").equals("true") ? true : false;
	italic = this.getFieldObjectAttr("FontItalic").equals("true") ? true : false;
	strikeout = this.getFieldObjectAttr("FontStrikethrough").equals("true") ? true : false;
	underline = this.getFieldObjectAttr("FontUnderline").equals("true") ? true : false;
	fname = this.getFieldObjectAttr("FontName");
	size = this.getFieldObjectAttr("FontSize");

	return createFont(bold, italic, strikeout, underline, fname, size);
    }

    private Font getGraphFont(String prefix)
    {
	boolean bold = false;
	boolean italic = false;
	boolean strikeout = false;
	boolean underline = false;
	String size = "10";
	String fname = "";

	// Attribute names are the prefix plus the font key, so "Title" reads "TitleFontBold" and so on
	// from the current graph object.
	bold = this.getGraphObjectAttr(prefix + "FontBold").equals("true") ? true : false;
	italic = this.getGraphObjectAttr(prefix + "FontItalic").equals("true") ? true : false;
	strikeout = this.getGraphObjectAttr(prefix + "FontStrikethrough").equals("true") ? true : false;
	underline = this.getGraphObjectAttr(prefix + "FontUnderline").equals("true") ? true : false;
	fname = this.getGraphObjectAttr(prefix + "FontName");
	size = this.getGraphObjectAttr(prefix + "FontSize");

	return createFont(bold, italic, strikeout, underline, fname, size);
    }

    /**
     * get correspond formula for summary type
     */
    String getFormula(String t)
    {
	String st = t;
	int type = 0;
	// An unparsable summary type counts as 0, which gives "Sum".
	try {
	   type = Integer.parseInt(st);
	} catch(NumberFormatException e) {}

	return getFormula(type);
    }

    String getFormula(int type)
    {
	String f = "";
	int tmptype = type;
	int tt2 = 0;
	// Reads the operation parameter and secondary field of the summary definition the cursor is
	// on, so callers must be on the matching definition. The parameter is parsed as an int and
	// becomes 0 when unparsable, so 14 with "90" gives "PthPercentile(90)"; unknown types warn and
	// give "Sum".
	try {
	    tt2 = Integer.parseInt(this.getSummaryFieldDefinitionAttr(
	    "SummaryOperationParameter"));
	} catch(NumberFormatException e) {}
	String tmpname = this.getSummaryFieldDefinitionAttr("SecondarySummarizedField");
	tmpname = MigratorUtil.getSummaryName(tmpname);

	switch (tmptype)
	    {
	    case 0:
			f = "Sum";
			break;
	    case 1:
			f = "Average";
			break;
	    case 2:
			f = "Variance";
			break;
	    case 3:
			f = "StandardDeviation";
			break;
	    case 4:
			f = "Max";
			break;
	    case 5:
			f = "Min";
			break;
	    case 6:
			f = "Count";
			break;
	    case 7:
			f = "PopulationVariance";
			break;
	    case 8:
			f = "PopulationStandardDeviation";
			break;
	    case 9:
			f = "DistinctCount";
			break;
	    case 10:
			f = "Correlation(" + tmpname + ")";
			break;
	    case 11:
			f = "Covariance(" + tmpname + ")";
			break;
	    case 12:
			f = "WeightedAverage(" + tmpname + ")";
			break;
	    case 13:
			f = "Median";
			break;
	    case 14:
			f = "PthPercentile(" + tt2 + ")";
			break;
	    case 15:
			f = "NthLargest(" + tt2 + ")";
			break;
	    case 16:
			f = "NthSmallest(" + tt2 + ")";
			break;
	    case 17:
			f = "Mode";
			break;
	    case 18:
			f = "NthMostFrequent(" + tt2 + ")";
			break;
	    default:
			MigratorUtil.Warning(currentType + " " + currentName +
			": Summary type: " + type + " is not supported in StyleReport" +
			" and will be treated as SUM_FORMULA.");
			f = "Sum";
			break;
	    }

	return f;
    }

    DefaultSectionLens getSectionLens(Vector sec_header, SectionBand detail,  Vector sec_footer)
    {
	// Nests the bands from inside out: the innermost lens holds the last header, the detail band
	// and the first footer, and each earlier header wraps the previous lens with the next footer.
	// Headers [p, g1, g2] and footers [f2, f1, F] give (p, (g1, (g2, detail, f2), f1), F). The
	// footer list needs at least as many bands as the header list; the outermost lens is returned.
	DefaultSectionLens sl = new DefaultSectionLens((SectionBand)sec_header.elementAt(sec_header.size() - 1),
		detail, (SectionBand)sec_footer.elementAt(0));
	Vector ret = new Vector();
	ret.addElement(sl);

	int k = 1;
	for(int i = sec_header.size() - 2; i >= 0; i--)
    	{
	    SectionBand tmp = (SectionBand)sec_header.elementAt(i);
	    SectionBand tmp2 = (SectionBand)sec_footer.elementAt(k);
	    sl = new DefaultSectionLens(tmp,
			(SectionLens)ret.lastElement() , tmp2);
	    ret.addElement(sl);
	    k++;
    	}

	sl = (DefaultSectionLens)ret.lastElement();
	return sl;
    }

    public void saveReport(StyleSheet style, String filename, JDBCDataSource ds, JDBCQuery qry)
    {
	try {
	    // Writes the sheet as a template into filename, then registers ds and qry unless they
	    // carry the DO_NOT_SAVE name and saves both registries. Any exception is logged and not
	    // rethrown, and a failure while writing skips the registry updates.
	    FileOutputStream out = new FileOutputStream(filename);
	    Builder vo = Builder.getBuilder(Builder.TEMPLATE, out, ".");
	    vo.write(style);

	    out.close();

	    DataSourceRegistry dreg = DataSourceRegistry.getRegistry();
	    QueryRegistry qreg = QueryRegistry.getRegistry();
	    // Objects given the DO_NOT_SAVE name by createDatasourceQuery duplicate registered ones,
	    // so they are left out.
	    if(!ds.getName().equals(DO_NOT_SAVE))
    	    {
                dreg.setDataSource(ds);
	    }
	    if(!qry.getName().equals(DO_NOT_SAVE))
	    {
		qreg.setQuery(qry);
	    }
	    qreg.save();
	    dreg.save();
	}
	catch(Exception e)
	{
	    MigratorLog.print(e);
    	}
    }

    private int subreportNum = 0;
    private Hashtable reportNames = new Hashtable();

   public void setMergeEqual(boolean merge)
   {
	// Read by createDatasourceQuery each time a report or subreport is parsed.
	mergeEqual = merge;
   }

   public boolean getMergeEqual()
   {
	return mergeEqual;
   }
    /**
     * Usage: java Migrator inputfile outputfile
     */
    public static void main(String args[]) {
	// Needs the source and destination paths; otherwise it prints usage and returns.
	if (args.length < 2) {
	    System.out.println("Usage: java Migrator inputfile outputfile");
	    return;
	}

	Migrator m = new Migrator();
	// Keeps every default except discardUnsupport, which is true, so unsupported objects are
	// dropped from the output.
	m.setEnv(null, null, null, null, null, null, true);
	StyleSheet rpt = m.migrate(args[0], args[1]);

	if (rpt != null) {
	    // preview the migrated file
	    try {
		// The sheet is executed before preview; a failure is logged and the preview still opens.
		XSessionManager.getSessionManager().execute(rpt);
	    }
	    catch (Exception ex) {
		MigratorLog.print(ex);
	    }

	    PreviewView previewer = Previewer.createPreviewer();

	    previewer.setExitOnClose(true);
	    previewer.zoom(-1);
	    previewer.pack();
	    previewer.setVisible(true);
	    previewer.print(rpt);
	    // The preview is also sent to the printer when the ReportEnv property "print" is "true".
	    String print = ReportEnv.getProperty("print");

	    if (print != null && print.equals("true")) {
		previewer.printAction();
	    }
	}
    }

    public void setEnv(String datasource_file,
		       String query_file,
		       String ds_prefix,
		       String q_prefix,
		       String sub_suffix,
		       String logFile,
		       boolean discardUnsup)
    {
	// A null argument keeps the current value; the prefixes and suffix are static, so they apply
	// to every instance, and discardUnsupport is always overwritten.
	if(query_file != null)
	{
	    queryFile = query_file;
	}
	if(datasource_file != null)
	{
	    datasourceFile = datasource_file;
	}
	if(ds_prefix != null)
	{
	    dsPrefix = ds_prefix;
	}
	if(q_prefix != null)
	{
	    qPrefix = q_prefix;
	}
	if(sub_suffix != null)
	{
	    subSuffix = sub_suffix;
	}
	if(logFile != null)
	{
	    MigratorLog.setLogFile(logFile);
	}
	discardUnsupport = discardUnsup;
    }
}
