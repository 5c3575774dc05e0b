package fendato.report;

import fendato.report.chart.ChartDescriptor;
import fendato.report.filter.GroupedTable;
import fendato.report.filter.Highlight;
import fendato.report.internal.BaseElement;
import fendato.report.internal.BasePaintable;
import fendato.report.internal.BindingInfo;
import fendato.report.internal.ElementIterator;
import fendato.report.internal.ImageElementDef;
import fendato.report.internal.PainterElementDef;
import fendato.report.internal.PainterPaintable;
import fendato.report.internal.RunningTotalAttr;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.SectionPaintable;
import fendato.report.internal.SeparatorPaintable;
import fendato.report.internal.ShapePaintable;
import fendato.report.internal.SubreportElementDef;
import fendato.report.internal.TabPaintable;
import fendato.report.internal.TabSupport;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TablePaintable;
import fendato.report.internal.TextElementDef;
import fendato.report.internal.TextPaintable;
import fendato.report.internal.TextPainter;
import fendato.report.internal.Util;
import fendato.report.internal.dataview.DataView;
import fendato.report.lens.DefaultHeadingLens;
import fendato.report.lens.DefaultTextLens;
import fendato.report.painter.ComponentPainter;
import fendato.report.script.ScriptEngine;
import fendato.report.vbscript.VBScriptEngine;
import fendato.uql.VariableTable;
import fendato.uql.XQuery;
import fendato.uql.schema.UserVariable;
import fendato.util.Tool;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

/**
 * ReportSheet is the base class of all report sheets. It holds the
 * page setup (page size, orientation, margins, header and footer
 * positions), the header and footer elements, the report properties,
 * the report parameters and data views, and the layout engine that
 * prints elements into the print areas of a StylePage.
 * <p>
 * A report is printed page by page: reset() rewinds the report, and
 * each printNext() call lays out one page. The element layout works
 * in points (1/72 inch) on the page; the page setup is in inches.
 */
public abstract class ReportSheet
   implements StyleConstants, Serializable, Cloneable, MetaReport
{
   /**
    * Runtime report mode.
    */
   public static final int RUNTIME_MODE = 0;
   /**
    * Design report mode, the report is edited in a designer.
    */
   public static final int DESIGN_MODE = 1;

   /**
    * Get the version of the report template format.
    */
   public static String getVersion() {
      return VERSION;
   }

   /**
    * Create an empty report sheet.
    */
   public ReportSheet() {
   }


   /**
    * Get the page size in inches. The size is the portrait paper size,
    * see getOrientation. If the size is not set, it is read from the
    * PageSize property of the report or the environment (e.g.
    * "Letter [8.5x11 in]", "A4 [210x297 mm]" or "8.5x11"), and is
    * letter size by default.
    */
   public Size getPageSize() {
      // The size is cached. setProperty("PageSize") clears it, so the next call parses again. The
      // report property wins over the environment.
      if(pageSize == null) {
         String str = getProperty("PageSize");

         if(str == null) {
            str = ReportEnv.getProperty("PageSize");
         }

         pageSize = parsePageSize(str);
      }

      return pageSize;
   }

   /**
    * Parse a page size specification, in inches or millimeters.
    */
   static Size parsePageSize(String str) {
      if(str != null) {
         // the size is in the brackets if any, e.g. "Letter [8.5x11 in]"
         int lb = str.indexOf('[');
         // The search for ']' starts after '['. Without both brackets in that order the whole
         // string is the spec.
         int rb = str.indexOf(']', lb + 1);
         String spec = (lb >= 0 && rb > lb) ? str.substring(lb + 1, rb) : str;
         spec = spec.trim().toLowerCase();
         double unit = 1;

         // E.g. "A4 [210x297 mm]" gives 210/25.4 x 297/25.4 = 8.27 x 11.69 inches. Without a unit
         // suffix the numbers are inches.
         if(spec.endsWith("mm")) {
            unit = 1 / 25.4;
            spec = spec.substring(0, spec.length() - 2);
         }
         else if(spec.endsWith("in")) {
            spec = spec.substring(0, spec.length() - 2);
         }

         // x must be > 0, so there has to be a width before the 'x'. A spec with no 'x' (a bare
         // name) falls back to letter.
         int x = spec.indexOf('x');

         if(x > 0) {
            try {
               double w = Double.parseDouble(spec.substring(0, x).trim());
               double h = Double.parseDouble(spec.substring(x + 1).trim());

               return new Size((float) (w * unit), (float) (h * unit));
            }
            catch(NumberFormatException ex) {
               // A malformed number is logged, and the letter size below is used.
               ReportLog.print("Invalid page size: " + str, 3);
            }
         }
      }

      // Letter, 8.5x11 inches, for a null spec, a spec without a size, or bad numbers.
      return new Size(8.5F, 11F);
   }

   /**
    * Get the page orientation, PageFormat.PORTRAIT or
    * PageFormat.LANDSCAPE.
    */
   public int getOrientation() {
      return orientation;
   }

   /**
    * Set the page orientation, PageFormat.PORTRAIT or
    * PageFormat.LANDSCAPE.
    */
   public void setOrientation(int orientation) {
      this.orientation = orientation;
   }

   /**
    * Check if the page is in landscape orientation.
    */
   public boolean isLandscape() {
      // Any orientation other than PORTRAIT is laid out as landscape.
      return orientation != PageFormat.PORTRAIT;
   }

   /**
    * Get the page margins in inches.
    */
   public Margin getMargin() {
      return margin;
   }

   /**
    * Set the page margins in inches.
    */
   public void setMargin(Margin margin) {
      this.margin = margin;
   }

   /**
    * Get the distance of the header from the top edge of the page,
    * in inches.
    */
   public double getHeaderFromEdge() {
      return headerFromEdge;
   }

   /**
    * Set the distance of the header from the top edge of the page,
    * in inches.
    */
   public void setHeaderFromEdge(double inch) {
      this.headerFromEdge = inch;
   }

   /**
    * Get the distance of the footer bottom from the bottom edge of the
    * page, in inches.
    */
   public double getFooterFromEdge() {
      return footerFromEdge;
   }

   /**
    * Set the distance of the footer bottom from the bottom edge of the
    * page, in inches.
    */
   public void setFooterFromEdge(double inch) {
      this.footerFromEdge = inch;
   }

   /**
    * Get the number the page numbering starts from, counted from 0.
    */
   public int getPageNumberingStart() {
      return pgStart;
   }

   /**
    * Set the number the page numbering starts from, counted from 0
    * (the first page is numbered start + 1).
    */
   public void setPageNumberingStart(int start) {
      this.pgStart = start;
   }

   /**
    * Check whether the columns of a table that is wider than the page
    * are continued on the following pages.
    */
   public boolean isHorizontalWrap() {
      return hwrap;
   }

   /**
    * Set whether the columns of a table that is wider than the page
    * are continued on the following pages instead of shrinking the
    * table.
    */
   public void setHorizontalWrap(boolean wrap) {
      this.hwrap = wrap;
   }

   /**
    * Get the default tab stops, in inches, null if none are set.
    */
   public double[] getCurrentTabStops() {
      return tabStops;
   }

   /**
    * Set the default tab stops, in inches from the left of the print
    * area. Tabs beyond the last stop advance to the next half inch.
    */
   public void setCurrentTabStops(double[] stops) {
      this.tabStops = stops;
   }

   /**
    * Get the page background, a Color or an Image.
    */
   public Object getBackground() {
      return bg;
   }

   /**
    * Set the page background, a Color or an Image.
    */
   public void setBackground(Object bg) {
      this.bg = bg;
   }

   /**
    * Get the location of the css file of the report.
    */
   public String getCSSLocation() {
      return getProperty("css.location");
   }

   /**
    * Get the directory the report template is loaded from. Relative
    * resources (images) are resolved against it.
    */
   public String getDirectory() {
      return dir;
   }

   /**
    * Set the directory the report template is loaded from.
    */
   public void setDirectory(String dir) {
      this.dir = dir;
   }

   /**
    * Set the locale of the report, the locale of the dates in the page
    * fields.
    */
   public void setLocale(Locale locale) {
      this.locale = locale;
   }

   /**
    * Get the locale of the report, null if none is set.
    */
   public Locale getLocale() {
      return locale;
   }


   /**
    * Get a report property, e.g. report.title.
    */
   public String getProperty(String name) {
      return prop.getProperty(name);
   }

   /**
    * Get the names of the report properties.
    */
   public Enumeration getPropertyNames() {
      return prop.keys();
   }

   /**
    * Set a report property. A null value removes the property. The
    * PageSize property sets the page size.
    */
   public void setProperty(String name, String value) {
      if(value == null) {
         prop.remove(name);
      }
      else {
         prop.put(name, value);
      }

      // The property is the source of the cached size, so drop the cache whenever it changes or is
      // removed.
      if("PageSize".equals(name)) {
         pageSize = null;
      }
   }


   /**
    * Get the report mode, RUNTIME_MODE or DESIGN_MODE.
    */
   public int getReportMode() {
      return mode;
   }

   /**
    * Set the report mode, RUNTIME_MODE or DESIGN_MODE.
    */
   public void setReportMode(int mode) {
      this.mode = mode;
   }

   /**
    * Check if the report is being designed.
    */
   public boolean isDesignTime() {
      return mode == DESIGN_MODE;
   }

   /**
    * Check if the report is printed to a printer or a page oriented
    * output (as opposed to an interactive view).
    */
   public boolean isPrintMode() {
      return printMode;
   }

   /**
    * Set whether the report is printed to a printer or a page oriented
    * output.
    */
   public void setPrintMode(boolean print) {
      this.printMode = print;
   }

   /**
    * Check if the report is a copy of a meta-template.
    */
   public boolean isFromMetaTemplate() {
      return fromMeta;
   }

   /**
    * Set whether the report is a copy of a meta-template.
    */
   public void setFromMetaTemplate(boolean meta) {
      this.fromMeta = meta;
   }


   /**
    * Find an element by its ID, in the body, the headers and footers and
    * inside containers (sections, composites).
    */
   public ReportElement getElement(String id) {
      // A null ID never matches. Elements with a null ID are skipped by id.equals below.
      if(id == null) {
         return null;
      }

      Vector all = new Vector();

      all.addAll(getAllElements());
      all.addAll(getAllHeaderElements());
      all.addAll(getAllFooterElements());

      // First pass: the top level only, so a top level element wins over a nested one with the
      // same ID.
      for(int i = 0; i < all.size(); i++) {
         ReportElement elem = (ReportElement) all.elementAt(i);

         if(id.equals(elem.getID())) {
            return elem;
         }
      }

      for(int i = 0; i < all.size(); i++) {
         Enumeration children =
            ElementIterator.elements(
               (ReportElement) all.elementAt(i));

         // elements() may return null for an element with no children.
         while(children != null && children.hasMoreElements()) {
            ReportElement elem = (ReportElement) children.nextElement();

            if(id.equals(elem.getID())) {
               return elem;
            }
         }
      }

      return null;
   }

   /**
    * Get all the body elements in the order they are printed.
    */
   public abstract Vector getAllElements();

   /**
    * Get the elements of a kind: 0 for the body, 256 to 259 for the
    * default, first page, even page and odd page headers, 512 to 515 for
    * the footers of the same pages.
    */
   public Vector getElements(int type) {
      // 0x100 marks a header and 0x200 a footer, and the low byte is the index. E.g. 258 = 0x102
      // gives headers[2], the even pages. A header bit is tested first, and anything else,
      // including an index of 4 or more, gives the body.
      if((type & 0x100) != 0 && (type & 0xff) < 4) {
         return headers[type & 0xff];
      }
      else if((type & 0x200) != 0 && (type & 0xff) < 4) {
         return footers[type & 0xff];
      }

      return getAllElements();
   }

   /**
    * Select the header that the header element methods work on, 256
    * (default), 257 (first page), 258 (even pages) or 259 (odd pages).
    */
   public void setCurrentHeader(int type) {
      // Only the low two bits are used, so every type maps to one of the four lists. E.g. 256 and
      // 0 both give the default header.
      currHeader = headers[type & 0x3];
   }

   /**
    * Select the footer that the footer element methods work on, 512
    * (default), 513 (first page), 514 (even pages) or 515 (odd pages).
    */
   public void setCurrentFooter(int type) {
      // Only the low two bits are used, as in setCurrentHeader.
      currFooter = footers[type & 0x3];
   }

   /**
    * Get the number of elements in the current header.
    */
   public int getHeaderElementCount() {
      return currHeader.size();
   }

   /**
    * Get an element of the current header.
    */
   public ReportElement getHeaderElement(int idx) {
      return (ReportElement) currHeader.elementAt(idx);
   }

   /**
    * Add an element to the current header.
    * @return the element ID.
    */
   public String addHeaderElement(ReportElement elem) {
      return addTo(currHeader, elem);
   }

   /**
    * Get the number of elements in the current footer.
    */
   public int getFooterElementCount() {
      return currFooter.size();
   }

   /**
    * Get an element of the current footer.
    */
   public ReportElement getFooterElement(int idx) {
      return (ReportElement) currFooter.elementAt(idx);
   }

   /**
    * Add an element to the current footer.
    * @return the element ID.
    */
   public String addFooterElement(ReportElement elem) {
      return addTo(currFooter, elem);
   }

   /**
    * Get the headers that are printed on the pages where an element is
    * printed. The keys are the element IDs, the values are Vectors of
    * the header elements.
    */
   public Hashtable getElementHeaders() {
      return elemHeaders;
   }

   /**
    * Get the footers that are printed on the pages where an element is
    * printed. The keys are the element IDs, the values are Vectors of
    * the footer elements.
    */
   public Hashtable getElementFooters() {
      return elemFooters;
   }

   /**
    * Get all the elements of all the headers.
    */
   public Vector getAllHeaderElements() {
      return collect(headers, elemHeaders);
   }

   /**
    * Get all the elements of all the footers.
    */
   public Vector getAllFooterElements() {
      return collect(footers, elemFooters);
   }

   private static Vector collect(Vector[] vs, Hashtable elemvs) {
      Vector all = new Vector();

      for(int i = 0; i < vs.length; i++) {
         all.addAll(vs[i]);
      }

      // The per-element headers or footers follow the four fixed lists, in Hashtable order.
      Enumeration values = elemvs.elements();

      while(values.hasMoreElements()) {
         all.addAll((Vector) values.nextElement());
      }

      return all;
   }

   /**
    * Add an element to a list, giving it an ID if it has none.
    */
   protected String addTo(Vector list, ReportElement elem) {
      // An element that already has an ID keeps it.
      if(elem.getID() == null) {
         elem.setID(getNextID(elem.getType()));
      }

      if(elem instanceof BaseElement) {
         ((BaseElement) elem).setReport(this);
      }

      list.addElement(elem);
      return elem.getID();
   }

   /**
    * Get the next unused ID for an element type, e.g. Text1, Text2.
    */
   public String getNextID(String type) {
      // One counter per type, only ever increased: Text1, Text2, and so on. A number is not handed
      // out again after its element is removed.
      Integer n = (Integer) idmap.get(type);
      int next = (n == null) ? 1 : n.intValue() + 1;
      idmap.put(type, Integer.valueOf(next));
      return type + next;
   }

   /**
    * Create an element for an object produced by a composite element
    * (CompositeLens): a text for a String or TextLens, a table for a
    * TableLens, a painter for a Painter, an Image or a Component.
    * @param id the ID of the composite element, the prefix of the new ID.
    * @param obj the object.
    * @param ctx the attributes for the new element.
    * @return the element, or null if the object can not be printed.
    */
   public ReportElement getCompositeElement(String id, Object obj,
                                            Context ctx) {
      BaseElement elem;

      // The order of the tests matters. An object that is both a TableLens and a TextLens becomes
      // a table.
      if(obj instanceof TableLens) {
         elem = new TableElementDef(this, (TableLens) obj);
      }
      else if(obj instanceof TextLens) {
         elem = new TextElementDef(this, (TextLens) obj);
      }
      else if(obj instanceof Painter) {
         elem = new PainterElementDef(this, (Painter) obj);
      }
      else if(obj instanceof Image) {
         ImageElementDef img = new ImageElementDef(this);
         img.setImage((Image) obj);
         elem = img;
      }
      else if(obj instanceof Component) {
         elem = new PainterElementDef(this,
                                      new ComponentPainter((Component) obj));
      }
      else if(obj != null) {
         // Any other non-null object is printed as its string.
         elem = new TextElementDef(this, Tool.toString(obj));
      }
      else {
         return null;
      }

      if(ctx != null) {
         if(ctx.getFont() != null) {
            elem.setFont(ctx.getFont());
         }

         if(ctx.getForeground() != null) {
            elem.setForeground(ctx.getForeground());
         }

         if(ctx.getBackground() != null) {
            elem.setBackground(ctx.getBackground());
         }

         // Font and colors are copied only when set in ctx. Alignment, indent and spacing are
         // always copied.
         elem.setAlignment(ctx.getAlignment());
         elem.setIndent(ctx.getIndent());
         elem.setSpacing(ctx.getSpacing());
      }

      // E.g. "Composite1.Text3". The counter is shared with top level IDs, so it advances for them
      // too.
      elem.setID(id + "." + getNextID(elem.getType()));
      return elem;
   }


   /**
    * Add a parameter (a user variable) that is prompted before the report
    * runs.
    */
   public void addParameter(UserVariable var) {
      for(int i = 0; i < parameters.size(); i++) {
         UserVariable old = (UserVariable) parameters.elementAt(i);

         // A parameter with the same name is replaced in place and keeps its position.
         if(old.getName().equals(var.getName())) {
            parameters.setElementAt(var, i);
            return;
         }
      }

      parameters.addElement(var);
   }

   /**
    * Get the parameters (UserVariable) of the report.
    */
   public Enumeration getParameters() {
      return parameters.elements();
   }

   /**
    * Get the parameter values of the report.
    */
   public VariableTable getVariableTable() {
      return vars;
   }

   /**
    * Set the parameter values of the report.
    */
   public void setVariableTable(VariableTable vars) {
      this.vars = vars;
   }

   /**
    * Get a query defined in the report.
    */
   public XQuery getQuery(String name) {
      return name == null ? null : (XQuery) queries.get(name);
   }

   /**
    * Get the names of the queries defined in the report.
    */
   public Enumeration getQueryNames() {
      return queries.keys();
   }

   /**
    * Add a running total to the report.
    */
   public void addRunningTotal(RunningTotalAttr total) {
      runningTotals.addElement(total);
   }


   /**
    * Add a data view.
    */
   public void addDataView(DataView view) {
      // A second view with the same name replaces the first in the name lookup, but both stay in
      // the index list.
      dataviews.put(view.getName(), view);
      viewlist.addElement(view);
   }

   /**
    * Get a data view by name.
    */
   public DataView getDataView(String name) {
      return name == null ? null : (DataView) dataviews.get(name);
   }

   /**
    * Get a data view by index.
    */
   public DataView getDataView(int idx) {
      return (DataView) viewlist.elementAt(idx);
   }

   /**
    * Get the number of data views.
    */
   public int getDataViewCount() {
      return viewlist.size();
   }

   /**
    * Get all the data views.
    */
   public Iterator getAllDataViews() {
      return viewlist.iterator();
   }

   /**
    * Remove all data views.
    */
   public void removeAllDataViews() {
      dataviews.clear();
      viewlist.removeAllElements();
   }


   /**
    * Add an object that the report scripts see under a name, e.g. the
    * parameters.
    */
   public void addScriptObject(String name, Object obj) {
      scriptObjects.put(name, obj);
   }

   /**
    * Set the element whose script scope is the parent of the scope of
    * this report (a report bean placed in another report).
    */
   public void setParentScope(ReportElement parent) {
      this.parentScope = parent;
   }

   /**
    * Run the onInit script of the report, the script that runs before
    * the report is generated.
    */
   public void runOnInit() {
      runScript(null, getProperty("onInit"));
   }

   /**
    * Run the onLoad script of the report, the script that runs after the
    * report data is loaded and before the report is printed.
    */
   public void runOnLoad() {
      runScript(null, getProperty("onLoad"));
   }

   /**
    * Run the script of an element in the script environment of the
    * report.
    */
   public void runScript(ReportElement elem) {
      runScript(elem, elem.getScript());
   }

   /**
    * Run a script in the scope of an element, or of the report if the
    * element is null.
    */
   private void runScript(ReportElement elem, String script) {
      // A blank script returns before any script engine is created.
      if(script == null || script.trim().length() == 0) {
         return;
      }

      try {
         if(scriptenv == null) {
            scriptenv = createScriptEnv();
         }

         scriptenv.exec(this, elem, script);
      }
      catch(Exception ex) {
         // A failing script is logged, not thrown, so layout goes on.
         ReportLog.print("Script failed: " + ex + "\n" + script, 3);
      }
   }

   /**
    * Get the script engine the report scripts run in, e.g. to compute the
    * script formulas of a binding.
    */
   public ScriptEngine getScriptEngine() throws Exception {
      // createScriptEnv sets scriptEngine as it runs.
      if(scriptenv == null) {
         scriptenv = createScriptEnv();
      }

      return scriptEngine;
   }

   /**
    * Create the script environment of the report: a JavaScript engine, or
    * a VBScript engine where the property script.language is VBScript,
    * holding the report's elements and script objects.
    */
   private ScriptEnv createScriptEnv() throws Exception {
      // script.language is compared ignoring case. Any value other than VBScript, or none, gives
      // the JavaScript engine.
      final ScriptEngine engine =
         "VBScript".equalsIgnoreCase(getProperty("script.language")) ?
         new VBScriptEngine() : new ScriptEngine();

      engine.init(this, scriptObjects);
      // Assigned before the parent is linked, so the engine is set even if linking throws.
      scriptEngine = engine;

      ReportSheet parent = (parentScope instanceof BaseElement) ?
         ((BaseElement) parentScope).getReport() : null;

      // the scripts of a bean see the report the bean is placed in
      if(parent != null) {
         // The parent's environment is created on demand, so its engine exists for getScriptable
         // below.
         if(parent.scriptenv == null) {
            parent.scriptenv = parent.createScriptEnv();
         }

         // The bean's scope chains to the scope of the bean element in the parent report.
         engine.setParent(parent.scriptEngine.getScriptable(
            parentScope.getID(), null));
      }

      return new ScriptEnv() {
         public void exec(ReportSheet report, ReportElement elem,
                          String script) throws Exception {
            // Each run compiles the script again. A null element runs it in the report scope.
            engine.exec(engine.compile(script), (elem == null) ? null :
               engine.getScriptable(elem.getID(), null));
         }
      };
   }

   /**
    * Get the running totals of the report.
    */
   public Enumeration getRunningTotals() {
      return runningTotals.elements();
   }

   /**
    * Set the script environment that runs the report scripts.
    */
   public void setScriptEnv(ScriptEnv env) {
      this.scriptenv = env;
   }

   /**
    * Drop the compiled scripts, e.g. when the report is copied.
    */
   public void deleteScriptEnv() {
      scriptenv = null;
   }

   /**
    * The script environment of a report, implemented by the script
    * engine.
    */
   public static interface ScriptEnv {
      /**
       * Run a script in the scope of an element of a report, or of the
       * report if the element is null.
       */
      public void exec(ReportSheet report, ReportElement elem,
                       String script) throws Exception;
   }

   /**
    * Rewind the report for printing from the first page.
    */
   public void reset() {
      current = 0;
      pgnum = 0;
      // -1 means the page count is not known yet. Until then {N} is filled with the current page
      // number.
      pgtotal = -1;
      contstate = new Hashtable();
      started = new Hashtable();
      waiting = new Vector();
      tocWaiting = new Vector();
      headingPages = new Hashtable();

      // Body, header and footer elements all start printing from scratch.
      resetElements(getAllElements());
      resetElements(getAllHeaderElements());
      resetElements(getAllFooterElements());
   }

   private static void resetElements(Vector elems) {
      for(int i = 0; i < elems.size(); i++) {
         Object elem = elems.elementAt(i);

         if(elem instanceof BaseElement) {
            ((BaseElement) elem).resetPrint();
         }
      }
   }

   /**
    * Clear the data and print state of the report so it can be run
    * again.
    */
   public void clear() {
      reset();
      vars = null;
      scriptObjects.clear();
   }

   /**
    * Lay out the next page of the report.
    * @param page the page to fill.
    * @return true if more pages follow.
    */
   public abstract boolean printNext(StylePage page);

   /**
    * Start a new page: set its size and background.
    */
   protected void startPage(StylePage page) {
      page.setPageDimension(getPageDimension());
      page.setBackground(bg);
   }

   /**
    * Finish a page. When the last page is printed, the page count
    * fields ({N}) in the pages are filled.
    */
   protected void endPage(StylePage page, boolean more) {
      // pgnum counts finished pages, so after the last page it equals the number of pages.
      pgnum++;

      if(!more) {
         pgtotal = pgnum;

         for(int i = 0; i < waiting.size(); i++) {
            Object[] pair = (Object[]) waiting.elementAt(i);
            Integer pn = (Integer) pair[1];
            // Each waiting entry is {target, page number, raw text}. E.g. 3 pages with a numbering
            // start of 10 are numbered 11 to 13, and {N} is 13.
            String text = formatFields((String) pair[2], pn.intValue(),
                                       pgtotal + pgStart);

            // A text box gets a new text lens. A text paintable gets its text directly.
            if(pair[0] instanceof TextPainter) {
               ((TextPainter) pair[0]).setTextLens(new DefaultTextLens(text));
            }
            else {
               ((TextPaintable) pair[0]).setText(text);
            }
         }

         waiting.removeAllElements();

         for(int i = 0; i < tocWaiting.size(); i++) {
            Object[] pair = (Object[]) tocWaiting.elementAt(i);
            // The page of a heading is recorded by printText in the first area of the heading. A
            // heading never printed leaves its entry blank.
            Integer pn = (Integer) headingPages.get(pair[1]);

            ((TextPaintable) pair[0]).setText(pn == null ? "" : pn.toString());
         }

         tocWaiting.removeAllElements();
      }
   }

   /**
    * Get the page size in points in the page orientation.
    */
   public Dimension getPageDimension() {
      Size size = getPageSize();
      // Inches to points, rounded. E.g. letter is 612 x 792.
      int w = (int) Math.round(size.width * 72);
      int h = (int) Math.round(size.height * 72);

      // Landscape swaps the sides, e.g. letter becomes 792 x 612.
      return isLandscape() ? new Dimension(h, w) : new Dimension(w, h);
   }

   /**
    * Get the body area of a page in points (the page inside the
    * margins).
    */
   protected Rectangle getBodyArea() {
      Dimension d = getPageDimension();
      // The margins are truncated to whole points. Letter with the default 1 inch margins gives
      // (72, 72, 468, 648).
      int top = (int) (margin.top * 72);
      int left = (int) (margin.left * 72);
      int bottom = (int) (margin.bottom * 72);
      int right = (int) (margin.right * 72);

      // The width and height are at least 1 point, so margins larger than the page never give an
      // empty or negative area.
      return new Rectangle(left, top, Math.max(1, d.width - left - right),
                           Math.max(1, d.height - top - bottom));
   }

   /**
    * Print the header and footer of the page being printed. The header
    * of the first page (if any) is used on the first page, the even and
    * odd page headers (if any) on even and odd pages, and the default
    * header on the others; a header defined for an element on the page
    * (getElementHeaders) takes the place of those. The header starts at
    * getHeaderFromEdge, the footer ends at getFooterFromEdge.
    * @param body the body area, the top is moved down below a header
    * that is taller than the top margin, the bottom up above a footer
    * taller than the bottom margin.
    */
   protected void printHeaderFooter(StylePage page, Rectangle body,
                                    Vector pageElems) {
      // pn is the printed number, 1-based and offset by the numbering start. Even and odd headers
      // follow it, while the first page header follows pgnum.
      int pn = pgnum + pgStart + 1;
      Vector header = selectHeader(headers, elemHeaders, pn, pageElems);
      Vector footer = selectHeader(footers, elemFooters, pn, pageElems);
      Dimension d = page.getPageDimension();

      if(header.size() > 0) {
         int top = (int) (headerFromEdge * 72);
         // The header may run from its edge distance down to the page bottom. Its real height
         // comes back from printFixed.
         Rectangle box = new Rectangle(body.x, top, body.width,
                                       Math.max(1, d.height - top));
         float h = printFixed(page, header, box);

         // E.g. header at 0.5 inch (36 points), 50 points tall, ends at 86. Past a 72 point body
         // top that moves the body down 14 points.
         if(top + h > body.y) {
            int diff = (int) Math.ceil(top + h - body.y);
            body.y += diff;
            body.height -= diff;
         }
      }

      if(footer.size() > 0) {
         // The footer is laid out on a scratch page from y 0 to measure its height, then moved so
         // that it ends at the footer edge.
         StylePage tmp = new StylePage(d);
         int bottom = d.height - (int) (footerFromEdge * 72);
         float h = printFixed(tmp, footer,
                              new Rectangle(body.x, 0, body.width, bottom));
         // E.g. letter with the footer 0.5 inch from the edge: bottom is 756, and a 20 point
         // footer starts at 736.
         int top = (int) (bottom - h);

         // move the footer paintables to the bottom
         for(int i = 0; i < tmp.getPaintableCount(); i++) {
            // Shift each paintable by the footer top, then put it on the real page.
            Paintable pt = tmp.getPaintable(i);
            Point loc = pt.getLocation();

            pt.setLocation(new Point(loc.x, loc.y + top));
            page.addPaintable(pt);
         }

         // The body ends where the footer starts, and keeps at least 1 point.
         if(top < body.y + body.height) {
            body.height = Math.max(1, top - body.y);
         }
      }
   }

   /**
    * Select the header (or footer) elements of a page.
    */
   private Vector selectHeader(Vector[] vs, Hashtable elemvs, int pn,
                               Vector pageElems) {
      // A header or footer of an element on the page wins. The first element in page order that
      // has one decides.
      if(pageElems != null) {
         for(int i = 0; i < pageElems.size(); i++) {
            ReportElement elem = (ReportElement) pageElems.elementAt(i);
            Vector v = (Vector) elemvs.get(elem.getID());

            if(v != null) {
               return v;
            }
         }
      }

      // The first page is tested by pgnum, so it applies whatever the numbering start. An empty
      // first, even or odd list falls back to the default.
      if(pgnum == 0 && vs[1].size() > 0) {
         return vs[1];
      }
      else if(pn % 2 == 0 && vs[2].size() > 0) {
         return vs[2];
      }
      else if(pn % 2 == 1 && vs[3].size() > 0) {
         return vs[3];
      }

      return vs[0];
   }

   /**
    * Print a list of elements (a header or footer) into a box, all on
    * the page.
    * @return the height printed.
    */
   protected float printFixed(StylePage page, Vector elems, Rectangle box) {
      // Headers and fixed elements are laid out in the middle of the body layout. Saving the state
      // lets the body continue afterwards.
      Object saved = saveState();

      try {
         printBox = new Rectangle(box);
         printHead = new Position(0, 0);
         lineItems = new Vector();
         lineH = 0;
         // The elements print from scratch on every page, so their scripts run again and their
         // page fields are filled for this page.
         current = 0;
         headerMode = true;
         resetElements(elems);

         for(int i = 0; i < elems.size(); i++) {
            started.remove(elems.elementAt(i));
            contstate.remove(elems.elementAt(i));
         }

         while(current < elems.size()) {
            if(printNextArea(page, elems, false)) {
               // a header never continues on another page
               current++;
            }
         }

         // Ending the last line adds its height, so printHead.y is the height used inside the box.
         newline(0);
         return printHead.y;
      }
      finally {
         restoreState(saved);
      }
   }

   private Object saveState() {
      // restoreState reads this array by position, so keep the two methods in step.
      return new Object[] {new Integer(current), printBox, printHead,
                           new Float(lineH), Boolean.valueOf(headerMode),
                           Boolean.valueOf(areaBreak),
                           Boolean.valueOf(pageBreak), lineItems};
   }

   private void restoreState(Object state) {
      Object[] arr = (Object[]) state;

      current = ((Integer) arr[0]).intValue();
      printBox = (Rectangle) arr[1];
      printHead = (Position) arr[2];
      lineH = ((Float) arr[3]).floatValue();
      headerMode = ((Boolean) arr[4]).booleanValue();
      areaBreak = ((Boolean) arr[5]).booleanValue();
      pageBreak = ((Boolean) arr[6]).booleanValue();
      lineItems = (Vector) arr[7];
   }

   /**
    * Print elements from the current element (report.current) into the
    * current print area (printBox) until the area is full or the list
    * is done. A page break, an area break or an element that goes on in
    * the next area ends the area.
    * @param page the page to print on.
    * @param elems the element list.
    * @param composite true if the elements are the children of a
    * composite element printed in the area of its parent.
    * @return true if the area is full and elements are left.
    */
   public boolean printNextArea(StylePage page, Vector elems,
                                boolean composite) {
      while(current < elems.size()) {
         ReportElement elem = (ReportElement) elems.elementAt(current);
         // Taken before printing, so keep-with-next applies only to an element that was not first
         // in the area.
         boolean top = isAreaEmpty();
         boolean more = printElement(page, elem);

         if(more) {
            return true;
         }

         current++;

         // A break ends the area after the element that asked for it.
         if(pageBreak || areaBreak) {
            if(!composite) {
               // Inside a composite the area break stays set, so the enclosing loop ends its area
               // too.
               areaBreak = false;
            }

            // Returns true only if elements are left after the break.
            return current < elems.size();
         }

         // keep an element with the next: if the next one does not fit
         // in this area, both go to the next area
         if(elem.isKeepWithNext() && current < elems.size() &&
            !headerMode && !top)
         {
            ReportElement next = (ReportElement) elems.elementAt(current);
            float h = getPreferredHeight(next);

            // Both move only if the next element would overflow and would fit in an empty area.
            // Otherwise moving them would not help.
            if(printHead.y + lineH + h > printBox.height &&
               h < printBox.height)
            {
               // Undo the element: its paintables and print state are dropped, so it is laid out
               // again, script included, in the next area.
               removePaintables(page, elem);
               current--;
               started.remove(elem);
               contstate.remove(elem);
               ((BaseElement) elem).resetPrint();
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Remove the paintables of an element from a page.
    */
   private static void removePaintables(StylePage page, ReportElement elem) {
      for(int i = page.getPaintableCount() - 1; i >= 0; i--) {
         if(page.getPaintable(i).getElement() == elem) {
            page.removePaintable(i);
         }
      }
   }

   /**
    * Get the height an element needs, in points, as a guide for keeping
    * elements together.
    */
   private float getPreferredHeight(ReportElement elem) {
      if(elem instanceof TextElement) {
         return getLineHeight(elem);
      }
      else if(elem instanceof PainterElement) {
         return getPainterSize((PainterElement) elem).height;
      }
      else if(elem instanceof TableElement) {
         TableLens table = getPrintTable((TableElement) elem);

         if(table == null) {
            return 0;
         }

         int hrows = table.getHeaderRowCount();
         float h = 0;

         // The header rows plus the first body row, the smallest part of a table printed with the
         // header.
         for(int r = 0; r <= hrows && table.moreRows(r); r++) {
            h += TablePaintable.getRowHeight(table, r, elem.getFont());
         }

         return h;
      }

      return 0;
   }

   /**
    * Lay out an element at the print head (printHead) in the print area
    * (printBox). Composite elements print themselves; the other kinds
    * are laid out here by kind.
    * @return true if the element goes on in the next area.
    */
   protected boolean printElement(StylePage page, ReportElement elem) {
      BaseElement base = (BaseElement) elem;

      // A composite element runs its whole print, its own print step included, itself.
      if(elem instanceof CompositeElement) {
         return base.print(page, this);
      }

      // the common print step runs once per element, not per area
      if(started.get(elem) == null) {
         started.put(elem, elem);
         // The visibility test comes after this step, not before.
         base.print(page, this);
      }

      if(!elem.isVisible()) {
         return false;
      }

      boolean more;

      if(elem instanceof PageBreakElement) {
         if(!headerMode) {
            // In header mode a break does nothing, since a header never goes on.
            pageBreak = true;
         }

         more = false;
      }
      else if(elem instanceof AreaBreakElement) {
         if(!headerMode) {
            areaBreak = true;
         }

         more = false;
      }
      else if(elem instanceof CondPageBreakElement) {
         // Inches to points. E.g. 1 inch needs 72 points left in the area.
         float need = (float) (((CondPageBreakElement) elem).getCondHeight()
                               * 72);

         // An empty area never breaks, so the element cannot loop breaking on fresh pages.
         if(!headerMode &&
            printHead.y + lineH + need > printBox.height && !isAreaEmpty())
         {
            pageBreak = true;
         }

         more = false;
      }
      else if(elem instanceof NewlineElement) {
         more = printNewline(page, (NewlineElement) elem);
      }
      else if(elem instanceof SpaceElement) {
         more = printSpace(page, (SpaceElement) elem);
      }
      else if(elem instanceof TextElement) {
         more = printText(page, (TextElement) elem);
      }
      else if(elem instanceof TabElement) {
         more = printTab(page, (TabElement) elem);
      }
      else if(elem instanceof SeparatorElement) {
         more = printSeparator(page, (SeparatorElement) elem);
      }
      else if(elem instanceof TableElement) {
         more = printTable(page, (TableElement) elem);
      }
      else if(elem instanceof SectionElement) {
         more = printSection(page, (SectionElement) elem);
      }
      else if(elem instanceof PainterElement) {
         more = printPainter(page, (PainterElement) elem);
      }
      else if(elem instanceof PageLayoutElement) {
         setPageLayout(((PageLayoutElement) elem).getPageLayout());
         more = false;
      }
      else if(elem instanceof SubreportElement) {
         more = printSubreport(page, (SubreportElement) elem);
      }
      else if(elem instanceof TOCElement) {
         more = printTOC(page, (TOCElement) elem);
      }
      else {
         more = false;
      }

      // A finished element drops its continuation state, so a later print starts from the
      // beginning.
      if(!more) {
         contstate.remove(elem);
      }

      return more;
   }

   /**
    * Set the page layout used from the next page on. Only a StyleSheet
    * supports page layouts.
    */
   protected void setPageLayout(PageLayout layout) {
   }

   /**
    * Check if nothing is printed in the current area yet.
    */
   protected boolean isAreaEmpty() {
      return printHead.y <= 0 && printHead.x <= 0 && lineH <= 0;
   }

   /**
    * End the current line. An empty line is h points high.
    */
   protected void newline(float h) {
      // the items of the line sit on the baseline of the line
      if(lineItems.size() > 1) {
         // With two or more items the line is set on a common baseline. Each item is {paintable,
         // ascent, height}, and its descent is height minus ascent.
         float ascent = 0;
         float descent = 0;

         for(int i = 0; i < lineItems.size(); i++) {
            Object[] item = (Object[]) lineItems.elementAt(i);
            float a = ((Float) item[1]).floatValue();

            ascent = Math.max(ascent, a);
            descent = Math.max(descent, ((Float) item[2]).floatValue() - a);
         }

         for(int i = 0; i < lineItems.size(); i++) {
            Object[] item = (Object[]) lineItems.elementAt(i);
            Paintable pt = (Paintable) item[0];
            // Lower each item so its ascent meets the tallest. E.g. a text with ascent 10 beside a
            // painter with ascent 30 moves down 20.
            int dy = (int) (ascent - ((Float) item[1]).floatValue());

            if(dy > 0) {
               Point loc = pt.getLocation();
               pt.setLocation(new Point(loc.x, loc.y + dy));
            }
         }

         // In that example, with a text height of 14, the line is 30 + 4 = 34 high.
         lineH = Math.max(lineH, ascent + descent);
      }

      lineItems.removeAllElements();
      // A line with nothing on it advances by h.
      printHead.y += (lineH > 0) ? lineH : h;
      printHead.x = 0;
      lineH = 0;
      rightTab = -1; // a right tab ends with its line
   }

   /**
    * Start a block element at the beginning of a line.
    */
   private void startBlock() {
      // Only a line that has content is ended, so an empty line is not added.
      if(printHead.x > 0 || lineH > 0) {
         newline(0);
      }
   }

   /**
    * Get the line height of an element's font, with its line spacing.
    */
   protected static float getLineHeight(ReportElement elem) {
      Font font = getFont(elem);

      // Negative spacing is ignored, so a line is never shorter than its font.
      return Common.getHeight(font, Common.getFontMetrics(font)) +
         Math.max(0, elem.getSpacing());
   }

   /**
    * Get the font of an element, the font of the highlight a text is shown
    * with, a default font if none.
    */
   protected static Font getFont(ReportElement elem) {
      Highlight h = (elem instanceof TextElementDef) ?
         ((TextElementDef) elem).getHighlight() : null;
      // The font of a highlight wins over the element font.
      Font font = (h != null && h.getFont() != null) ? h.getFont() :
         elem.getFont();
      return font == null ? Util.DEFAULT_FONT : font;
   }

   /**
    * Get the indentation of an element in points.
    */
   private static float getIndent(ReportElement elem) {
      return (float) (elem.getIndent() * 72);
   }

   /**
    * Print a newline element: end the current line, and add empty lines
    * for the rest of the count.
    */
   private boolean printNewline(StylePage page, NewlineElement elem) {
      float h = getLineHeight(elem);
      // A count below 1 still gives one newline.
      int cnt = Math.max(1, elem.getCount());

      for(int i = 0; i < cnt; i++) {
         // The first newline always ends the line. The extra blank lines stop at the bottom of the
         // area and are not carried to the next one.
         if(i > 0 && printHead.y + h > printBox.height) {
            break;
         }

         newline(h);
      }

      return false;
   }

   /**
    * Print a space element: advance the print head by the space in
    * points.
    */
   private boolean printSpace(StylePage page, SpaceElement elem) {
      float w = elem.getSpace();
      float h = getLineHeight(elem);

      // A space that does not fit ends the line instead of painting, and nothing is carried over.
      if(printHead.x + w > printBox.width) {
         newline(h);
         return false;
      }

      TabPaintable pt = new TabPaintable(printBox.x + printHead.x,
                                         printBox.y + printHead.y,
                                         w, h, 0, elem);
      page.addPaintable(pt);
      advance(w, h);
      return false;
   }

   /**
    * Advance the print head past an inline item.
    */
   protected void advance(float w, float h) {
      printHead.x += w;
      lineH = Math.max(lineH, h);
   }

   /**
    * Get where the text at the print head ends, on a line beside the
    * anchored painters of the area that text wraps around: on the left
    * (wrapping 1), on the right (2), on both sides (3) of a painter, or
    * above and below it (256). The print head is moved past a painter.
    * @param h the line height.
    * @param start the x a next line starts at.
    * @return the x the text ends at, or -1 if the print head is moved down.
    */
   private float wrapAround(float h, float start) {
      float right = printBox.width;

      // Wraps apply only in the area they were recorded in. The test is by identity, and a new
      // printBox leaves them out. Each box is {x1, y1, x2, y2, wrapping}.
      for(int i = 0; wrapBox == printBox && i < wraps.size(); i++) {
         float[] box = (float[]) wraps.elementAt(i);
         int wrap = (int) box[4];

         // Skip painters that do not overlap the line band from y to y + h vertically.
         if(box[1] >= printHead.y + h || box[3] <= printHead.y) {
            continue;
         }

         // Wrapping 256 at the start of a line: jump below the painter.
         if(wrap == 256 && lineH <= 0) {
            printHead.y = box[3];
            return -1;
         }
         else if(wrap == 256 || wrap == 1 && printHead.x >= box[0]) {
            newline(h);
            printHead.x = start;
            return -1;
         }
         else if(wrap != 2 && printHead.x < box[0]) {
            right = Math.min(right, box[0]);
         }
         else if(printHead.x < box[2]) {
            printHead.x = box[2];
         }
      }

      // The caller retries the line when -1 comes back.
      return right;
   }

   /**
    * Print a tab element: advance to the next tab stop (the element's own
    * stops, or the report's), filling the gap with the fill line. A right
    * tab makes the text after it end at the stop: the following text
    * element is aligned to the stop.
    */
   private boolean printTab(StylePage page, TabElement elem) {
      double[] stops = null;

      if(elem instanceof TabSupport) {
         stops = ((TabSupport) elem).getTabStops();
      }

      // An element with no stops of its own uses the report stops.
      if(stops == null || stops.length == 0) {
         stops = tabStops;
      }

      float h = getLineHeight(elem);
      float x = printHead.x;
      float next = -1;

      for(int i = 0; stops != null && i < stops.length; i++) {
         float stop = (float) (stops[i] * 72);

         // The half point tolerance sends a head already at a stop to the next one. E.g. stops 1
         // and 2 inches (72, 144) with the head at 72.3 give 144.
         if(stop > x + 0.5) {
            next = stop;
            break;
         }
      }

      if(next < 0) {
         // Past the last stop, or with no stops, the next multiple of 36 points. E.g. 50 gives 72.
         next = (float) ((Math.floor(x / 36) + 1) * 36);
      }

      // A stop beyond the area ends the line, and nothing is painted.
      if(next >= printBox.width) {
         newline(h);
         return false;
      }

      int fill = (elem instanceof TabSupport) ?
         ((TabSupport) elem).getFillStyle() : 0;
      TabPaintable pt = new TabPaintable(printBox.x + x, printBox.y +
                                         printHead.y, next - x, h, fill,
                                         elem);

      page.addPaintable(pt);

      // The next text element reads and clears these to end at the stop.
      if(elem.isRightTab()) {
         rightTab = next;
         rightTabGap = pt;
      }

      advance(next - x, h);
      return false;
   }

   /**
    * Print a text element. The text flows from the print head, wrapping
    * at word boundaries at the right of the area; a block text starts
    * and ends a line, its lines are aligned by the element alignment.
    * Lines that do not fit in the area go on in the next area; with
    * orphan control, neither the first nor the last line of the text is
    * alone in an area. A tab goes to the next tab stop, as a tab element.
    * A heading shows its number before its text. The text advance is the
    * space after the text. The fields {P} (page number), {N} (page
    * count), {D,format} (date) and {T,format} (time) are filled in.
    */
   private boolean printText(StylePage page, TextElement elem) {
      String text = elem.getText();

      if(text == null) {
         text = "";
      }

      if(elem instanceof HeadingElement &&
         ((HeadingElement) elem).isShowNumber())
      {
         // The number is worked out again in each area the heading prints in.
         text = getHeadingNumber((HeadingElement) elem) + " " + text;
      }

      boolean fields = hasFields(text);
      // Kept so that endPage can fill the fields again once the page count is known.
      String raw = text;

      if(fields) {
         text = formatFields(text);
      }

      Font font = getFont(elem);
      FontMetrics fm = Common.getFontMetrics(font);
      float lh = getLineHeight(elem);
      boolean block = ((BaseElement) elem).isBlock();
      int align = elem.getAlignment();
      Integer state = (Integer) contstate.get(elem);
      // A continued text resumes at the character offset saved in contstate.
      int offset = (state == null) ? 0 : state.intValue();
      float indent = getIndent(elem);
      float hindent = ((BaseElement) elem).getHindent();
      boolean top = isAreaEmpty();

      if(block) {
         startBlock();
      }

      // Recorded only in the first area, so the TOC shows the page where the heading starts.
      if(elem instanceof HeadingElement && state == null) {
         headingPages.put(elem, Integer.valueOf(pgnum + pgStart + 1));
      }

      // An indent pushes the head right, but never pulls it back.
      if(printHead.x < indent) {
         printHead.x = indent;
      }

      if(rightTab >= 0 && !block) {
         // right tab: the text ends at the tab stop, or starts where the
         // tab began if it is wider; the tab's fill ends at the text
         float sw = Common.stringWidth(text, font, fm);
         // start is where the tab gap began. E.g. a stop at 288 and a gap 100 wide give start 188.
         // A 60 point text starts at 228 with a gap of 40. A 150 point text starts at 188 with no
         // gap.
         float start = rightTab - rightTabGap.getWidth();
         float x = Math.max(start, rightTab - sw);

         rightTabGap.setWidth(x - start);
         printHead.x = x;
         rightTab = -1;
      }

      Vector lines = new Vector(); // offset, head y and paintables of lines

      while(offset < text.length()) {
         if(text.charAt(offset) == '\n') {
            newline(lh);
            printHead.x = indent;
            offset++;
            continue;
         }

         if(text.charAt(offset) == '\t') {
            // a tab goes to the next tab stop of the text or the report
            printTab(page, elem);
            offset++;
            continue;
         }

         // In header mode, or in an area that was empty, the text keeps printing past the bottom.
         if(printHead.y + Math.max(lh, lineH) > printBox.height &&
            !isAreaEmpty() && !headerMode)
         {
            // lines holds {offset, head y, paintable count} for each line laid out in this call.
            int keep = lines.size();

            // orphan control: the last line does not go on alone, and
            // the first line is not left alone
            if(elem.isOrphanControl()) {
               // If the rest fits on one line, the last printed line goes with it, so that line is
               // not alone in the next area.
               if(keep > 1 && text.indexOf('\n', offset) < 0 &&
                  text.indexOf('\t', offset) < 0 &&
                  breakLine(text, offset, text.length(),
                            printBox.width - indent - hindent, font, fm,
                            true) == text.length())
               {
                  keep--;
               }

               // A single line at the start of the text, in an area that already had content,
               // moves the whole text.
               if(keep == 1 && state == null && !top) {
                  keep = 0;
               }
            }

            // Go back to the first line that moves: restore its offset and y, and remove every
            // paintable added since.
            if(keep < lines.size()) {
               // the lines from the kept ones on go on in the next area
               Object[] line = (Object[]) lines.elementAt(keep);
               int cnt = ((Integer) line[2]).intValue();

               offset = ((Integer) line[0]).intValue();
               printHead.y = ((Float) line[1]).floatValue();
               lineH = 0;
               lineItems.removeAllElements();

               while(page.getPaintableCount() > cnt) {
                  page.removePaintable(page.getPaintableCount() - 1);
               }

               // With no line kept, contstate stays unset, so the text starts again from offset 0
               // in the next area.
               if(keep == 0) {
                  return true;
               }
            }

            contstate.put(elem, Integer.valueOf(offset));
            return true;
         }

         // A line segment ends at a newline or a tab, whichever comes first.
         int lend = text.indexOf('\n', offset);
         int tab = text.indexOf('\t', offset);

         if(lend < 0) {
            lend = text.length();
         }

         if(tab >= 0 && tab < lend) {
            lend = tab;
         }

         float right = wrapAround(lh, indent + hindent);

         // -1 means wrapAround moved the head, so try again from there.
         if(right < 0) {
            continue;
         }

         float avail = right - printHead.x;
         // At the start of a line a too long word is split, which always makes progress.
         int end = breakLine(text, offset, lend, avail, font, fm,
                             printHead.x <= indent + hindent);

         // Reached only away from the start of a line, so the retry below is at the line start and
         // fits at least one character.
         if(end <= offset) {
            // nothing fits on this line, go on on the next line
            newline(lh);
            printHead.x = indent + hindent;
            continue;
         }

         String frag = text.substring(offset, end);
         float sw = Common.stringWidth(frag, font, fm);
         TextPaintable pt;

         // Fragments on one line, e.g. on both sides of a painter, share one entry, since a new
         // entry is made only when y grows.
         if(lines.size() == 0 || printHead.y >
            ((Float) ((Object[]) lines.lastElement())[1]).floatValue())
         {
            lines.addElement(new Object[] {
               Integer.valueOf(offset), new Float(printHead.y),
               Integer.valueOf(page.getPaintableCount())});
         }

         // Only a wrapped line is stretched. The line ending a paragraph keeps its natural width.
         if(elem.isJustify() && end < lend) {
            // a wrapped line of justified text fills the line
            pt = new TextPaintable(frag, printBox.x + printHead.x,
                                   printBox.y + printHead.y, avail, elem);
         }
         else {
            pt = new TextPaintable(frag, printBox.x + printHead.x,
                                   printBox.y + printHead.y, elem);
         }

         // The width is set to match how the fragment was placed.
         if(elem.isJustify() && end < lend) {
            pt.setWidth((int) avail);
         }
         else if(block && (align & (H_CENTER | H_RIGHT)) != 0) {
            // the line is aligned in the width of the area
            pt.setWidth((int) avail);
         }
         else {
            // a text placed in a box (a field of a band) is as wide as it
            pt.setWidth((int) Math.ceil((fixedElem == elem) ?
                                        printBox.width - printHead.x : sw));
         }

         pt.setHeight((int) Math.ceil(lh));
         page.addPaintable(pt);

         // A text printed as one fragment is filled again from the raw text. A wrapped fragment is
         // stored as it was laid out.
         if(fields) {
            waiting.addElement(new Object[] {
               pt, Integer.valueOf(pgnum + pgStart + 1),
               frag.equals(text) ? raw : frag});
         }

         // Kept for baseline alignment when the line ends.
         lineItems.addElement(new Object[] {
            pt, new Float(Common.getAscent(fm)), new Float(lh)});
         advance(sw, lh);
         offset = end;

         // offset < lend means the segment was wrapped.
         if(offset < lend) {
            // wrapped, skip the blank at the break
            while(offset < lend && text.charAt(offset) == ' ') {
               offset++;
            }

            // A break at an anchored painter leaves right short of the area width.
            if(right < printBox.width) {
               // at an anchored painter, the line goes on past it
               printHead.x = right;
               continue;
            }

            newline(lh);
            printHead.x = indent + hindent;
         }
      }

      // the text advance is the space after the text
      if(elem.getTextAdvance() > 0) {
         // The advance adds to the height of the last line, not to the head.
         lineH = Math.max(lineH, lh + elem.getTextAdvance());
      }

      // A block text ends its own line.
      if(block) {
         newline(lh);
      }

      return false;
   }

   /**
    * Find where a line of text breaks to fit a width.
    * @param whole true if the line is at the start of a line, then a word
    * longer than the width is broken.
    * @return the end of the part that fits.
    */
   private static int breakLine(String text, int start, int end, float w,
                                Font font, FontMetrics fm, boolean whole) {
      // Fast path: the whole segment fits.
      if(Common.stringWidth(text.substring(start, end), font, fm) <= w) {
         return end;
      }

      // last is the best break so far, the end of the text before a space, or the segment end.
      int last = -1;

      // The widths grow with i, so stop at the first one that is too wide.
      for(int i = start + 1; i <= end; i++) {
         if(i == end || text.charAt(i) == ' ') {
            if(Common.stringWidth(text.substring(start, i), font, fm) > w) {
               break;
            }

            last = i;
         }
      }

      // The space at the break stays at the returned offset, and the caller skips it.
      if(last > start) {
         return last;
      }

      // Away from the start of a line, return start and let the caller begin a new line.
      if(!whole) {
         return start;
      }

      // a single word wider than the line, break it at a character
      int i = start + 1;

      // At least one character is returned even if it is wider than w. E.g. if "abc" of "abcdef"
      // fits, start + 3 comes back.
      while(i < end &&
            Common.stringWidth(text.substring(start, i + 1), font, fm) <= w)
      {
         i++;
      }

      return i;
   }

   /**
    * Check if a text holds page fields.
    */
   static boolean hasFields(String text) {
      // A quick test. formatFields does the exact parse.
      return text.indexOf("{P") >= 0 || text.indexOf("{N") >= 0 ||
         text.indexOf("{D") >= 0 || text.indexOf("{T") >= 0;
   }

   /**
    * Fill the page fields of a text printed on the current page; until
    * the last page is printed, the page count is the page number.
    */
   private String formatFields(String text) {
      // Until the last page is printed, {N} shows the current page number.
      return formatFields(text, pgnum + pgStart + 1,
                          pgtotal < 0 ? pgnum + pgStart + 1 :
                          pgtotal + pgStart);
   }

   /**
    * Fill the page fields of the text of a text box, as printText does for
    * a text; they are filled again when the page count is known.
    */
   private void formatFields(PainterPaintable pt) {
      if(pt.getPainter() instanceof TextPainter) {
         TextPainter painter = (TextPainter) pt.getPainter();
         String raw = painter.getText();

         // The raw text is saved, so endPage can fill it again with the page count.
         if(hasFields(raw)) {
            painter.setTextLens(new DefaultTextLens(formatFields(raw)));
            waiting.addElement(new Object[] {
               painter, Integer.valueOf(pgnum + pgStart + 1), raw});
         }
      }
   }

   /**
    * Fill the page fields of a text: {P} is the page number, {N} the
    * number of pages, {D} the date and {T} the time; a format may follow
    * a comma, e.g. {D,yyyy-MM-dd}.
    */
   public String formatFields(String text, int pn, int total) {
      StringBuffer pattern = new StringBuffer();

      for(int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);

         // MessageFormat reads a single quote as an escape, so a literal one is doubled.
         if(c == '\'') {
            pattern.append("''");
         }
         else if(c == '{' && i + 1 < text.length() &&
                 "PNDT".indexOf(text.charAt(i + 1)) >= 0 &&
                 text.indexOf('}', i) > 0)
         {
            // The field ends at the first '}' after the '{'.
            int close = text.indexOf('}', i);
            // E.g. "{D,yyyy-MM-dd}" gives fmt "yyyy-MM-dd" and then the pattern
            // "{2,date,yyyy-MM-dd}".
            String fmt = text.substring(i + 2, close).trim();
            char kind = text.charAt(i + 1);

            if(fmt.startsWith(",")) {
               fmt = fmt.substring(1);
            }

            switch(kind) {
            case 'P':
               pattern.append("{0");
               break;
            case 'N':
               pattern.append("{1");
               break;
            case 'D':
               pattern.append("{2,date");
               break;
            default:
               pattern.append("{2,time");
            }

            // P and N formats are number patterns. D and T formats are date and time patterns.
            if(fmt.length() > 0) {
               pattern.append(kind == 'P' || kind == 'N' ? ",number," : ",");
               pattern.append(fmt);
            }
            else if(kind == 'P' || kind == 'N') {
               // "#" prints the number without grouping, e.g. 1000 rather than 1,000.
               pattern.append(",number,#");
            }

            pattern.append('}');
            i = close;
         }
         else if(c == '{' || c == '}') {
            // Any other brace is quoted, so it prints as itself.
            pattern.append('\'').append(c).append('\'');
         }
         else {
            pattern.append(c);
         }
      }

      try {
         // The locale of the report decides the date, time and number symbols. Without one,
         // MessageFormat uses its default.
         MessageFormat fmt = (locale == null) ?
            new MessageFormat(pattern.toString()) :
            new MessageFormat(pattern.toString(), locale);

         return fmt.format(new Object[] {
            Integer.valueOf(pn), Integer.valueOf(total), new Date()});
      }
      catch(Exception ex) {
         // A pattern that MessageFormat rejects leaves the text unfilled.
         ReportLog.print(ex, 3);
         return text;
      }
   }

   /**
    * Print a separator element: a line across the area.
    */
   private boolean printSeparator(StylePage page, SeparatorElement elem) {
      startBlock();

      int style = elem.getStyle();
      float lw = Common.getLineWidth(style);
      // Negative advance is ignored.
      float h = lw + Math.max(0, elem.getSeparatorAdvance());

      // A separator never splits. It moves to the next area, and in an empty area it prints even
      // if too tall.
      if(printHead.y + h > printBox.height && !isAreaEmpty() &&
         !headerMode)
      {
         return true;
      }

      float x = getIndent(elem);
      // The separator is at least 1 point high and runs from the indent to the right of the area.
      SeparatorPaintable pt = new SeparatorPaintable(
         printBox.x + x, printBox.y + printHead.y,
         printBox.width - x, Math.max(1, lw), style, elem);

      page.addPaintable(pt);
      printHead.y += h;
      return false;
   }

   /**
    * Get the size of a painter element in points: its fixed size, or the
    * painter's preferred size.
    */
   protected Size getPainterSize(PainterElement elem) {
      Size size = elem.getSize();

      // A fixed size applies only when both sides are positive. Inches to points.
      if(size != null && size.width > 0 && size.height > 0) {
         return new Size(size.width * 72, size.height * 72);
      }

      // an element at a fixed position (a band, a page area) fills its box
      if(elem == fixedElem) {
         // The element's own size, checked above, still wins over the box.
         return new Size(printBox.width, printBox.height);
      }

      Painter painter = elem.getPainter();

      // The scaled painter's size is used only when the element has no size at all.
      if(size == null && painter instanceof ScaledPainter &&
         ((ScaledPainter) painter).getSize() != null)
      {
         Size psize = ((ScaledPainter) painter).getSize();
         return new Size(psize.width * 72, psize.height * 72);
      }

      Dimension d = (painter == null) ? null : painter.getPreferredSize();

      if(d == null) {
         return new Size(0, 0);
      }

      float w = d.width;
      float h = d.height;

      // One positive side of the element size overrides the preferred size on that side only.
      if(size != null && size.width > 0) {
         w = size.width * 72;
      }

      if(size != null && size.height > 0) {
         h = size.height * 72;
      }

      // A painter with no width takes the rest of the line.
      if(w <= 0) {
         w = printBox.width - printHead.x;
      }

      return new Size(w, h);
   }

   /**
    * Print a painter element (text box, image, chart, form field ...).
    * The painter is placed at the print head, on a new line if it does
    * not fit in the rest of the line; a painter wider than the area is
    * scaled down if it is scalable. A painter taller than an area is
    * split: each area shows the next part (getYOffset).
    */
   private boolean printPainter(StylePage page, PainterElement elem) {
      Size size = getPainterSize(elem);
      float w = size.width;
      float h = size.height;
      Painter painter = elem.getPainter();
      Float state = (Float) contstate.get(elem);
      float yoff = (state == null) ? 0 : state.floatValue();
      Insets margin = elem.getMargin();

      if(margin == null) {
         margin = new Insets(0, 0, 0, 0);
      }

      // A null painter or an empty size prints nothing and does not move the head.
      if(painter == null || w <= 0 || h <= 0) {
         return false;
      }

      Dimension psize = new Dimension((int) w, (int) h);
      float fullw = w + margin.left + margin.right;
      Position anchor = elem.getAnchor();

      // An anchored painter is out of the flow and does not move the head. The element in its
      // fixed box is placed in the flow.
      if(anchor != null && elem != fixedElem) {
         // out of the flow at its anchor, a negative y below the bottom of
         // the previous element; the text after it wraps around it
         float ax = anchor.x * 72;
         // E.g. anchor y -0.5 puts the top 36 points below the bottom of the current line.
         float ay = (anchor.y < 0) ? printHead.y + lineH - anchor.y * 72 :
            anchor.y * 72;
         PainterPaintable pt = PainterPaintable.create(
            elem, printBox.x + ax, printBox.y + ay, w, h, psize, 0, 0, pgnum);

         formatFields(pt);
         page.addPaintable(pt);

         if(elem.getWrapping() != 0) {
            // The wrap list starts over when the area changes. Areas are compared by identity.
            if(wrapBox != printBox) {
               wraps = new Vector();
               wrapBox = printBox;
            }

            // The wrap box includes the painter's margins.
            wraps.addElement(new float[] {
               ax - margin.left, ay - margin.top, ax + w + margin.right,
               ay + h + margin.bottom, elem.getWrapping()});
         }

         return false;
      }

      if(((BaseElement) elem).isBlock()) {
         startBlock();
      }

      // The painter goes to a new line if it does not fit on this one and the line is not empty.
      if(printHead.x + fullw > printBox.width && printHead.x > 0) {
         newline(0);
      }

      // Scaling keeps the aspect ratio. E.g. a width of 800 in a 540 point area gives a ratio of
      // 0.675, so a height of 600 becomes 405.
      if(fullw > printBox.width && painter.isScalable()) {
         float ratio = (printBox.width - margin.left - margin.right) / w;

         w *= ratio;
         h *= ratio;
         fullw = printBox.width;
      }

      // The room left below the head, less the vertical margins.
      float rest = printBox.height - printHead.y - margin.top - margin.bottom;

      // In header mode the painter is never split, and prints whole.
      if(h - yoff > rest && !headerMode) {
         // A painter that does not fit moves to the next area unless it is first there. Only a
         // painter taller than an empty area is split.
         if(!isAreaEmpty()) {
            return true;
         }

         // taller than the area: show the part that fits, for a text
         // box up to the last whole line
         rest = fitLines(painter, yoff, rest);

         // A part under 1 point is not printed as a part. The whole rest prints below instead.
         if(rest >= 1) {
            PainterPaintable part = PainterPaintable.create(
               elem, printBox.x + printHead.x + margin.left,
               printBox.y + printHead.y + margin.top, w, rest, psize,
               0, (int) yoff, pgnum);

            formatFields(part);
            page.addPaintable(part);
            // The split part fills the area.
            printHead.y = printBox.height;

            // layout 0 prints the element on one page, the rest is cut off
            if(elem.getLayout() == 0) {
               return false;
            }

            // yoff adds up the heights already shown, so each area starts where the last one
            // ended.
            contstate.put(elem, new Float(yoff + rest));
            return true;
         }
      }

      float ph = h - yoff;
      PainterPaintable pt = PainterPaintable.create(
         elem, printBox.x + printHead.x + margin.left,
         printBox.y + printHead.y + margin.top, w, ph, psize, 0, (int) yoff,
         pgnum);

      formatFields(pt);
      page.addPaintable(pt);
      // Ascent and height include the margins, so the painter's bottom sits on the baseline.
      lineItems.addElement(new Object[] {
         pt, new Float(ph + margin.top), new Float(ph + margin.top +
                                                   margin.bottom)});
      advance(w + margin.left + margin.right,
              ph + margin.top + margin.bottom);

      if(((BaseElement) elem).isBlock()) {
         newline(0);
      }

      return false;
   }

   /**
    * Get the table a table element prints: with its binding, attributes
    * and style applied.
    */
   private static TableLens getPrintTable(TableElement elem) {
      return (elem instanceof TableElementDef) ?
         ((TableElementDef) elem).getTopTable() : elem.getTable();
   }

   /**
    * Get the height of the part of a text box that ends at a line: the
    * lines start below the top padding and border, a line height apart.
    * @return the height, or h if the painter is not a text box or no line
    * fits.
    */
   private static float fitLines(Painter painter, float yoff, float h) {
      if(!(painter instanceof TextPainter)) {
         return h;
      }

      TextPainter text = (TextPainter) painter;
      Font font = text.getFont();
      float lh = Common.getHeight(font, Common.getFontMetrics(font)) +
         text.getSpacing();
      Insets pad = text.getPadding();
      Insets lines = text.getBorders();
      // Without per-side borders, the single border style gives the top line width.
      int border = (lines == null) ? text.getBorder() : lines.top;
      float top = ((pad == null) ? 0 : pad.top) +
         (float) Math.ceil(Common.getLineWidth(border));
      // E.g. top 4, line height 14, yoff 0 and h 100: floor(96 / 14) = 6 lines, so end is 88. The
      // next part, from 88 with 100 more, ends at 186.
      float end = top + (float) Math.floor((yoff + h - top) / lh) * lh;

      // With no line height, or no whole line after yoff, the part is cut at h.
      return (lh > 0 && end > yoff) ? end - yoff : h;
   }

   /**
    * Print a table element. The rows that fit in the area are printed;
    * the rest go on in the next area, with the header rows repeated at
    * the top; with orphan control, neither the first nor the last body
    * row is alone in an area. A table wider than the area is shrunk to
    * the area, or with horizontal wrap on (or the layout
    * TABLE_FIT_CONTENT_PAGE, but not TABLE_FIT_CONTENT_1PP), its columns
    * that do not fit go on in following areas.
    */
   private boolean printTable(StylePage page, TableElement elem) {
      startBlock();

      TableLens table = getPrintTable(elem);

      if(table == null) {
         return false;
      }

      int[] state = (int[]) contstate.get(elem);
      int hrows = table.getHeaderRowCount();
      // state is {row, column}. The first area starts after the header rows and header columns.
      int row = (state == null) ? hrows : state[0];
      int col = (state == null) ? table.getHeaderColCount() : state[1];
      float x = getIndent(elem);
      // TABLE_FIT_CONTENT_PAGE always wraps its columns. Horizontal wrap applies to every layout
      // but TABLE_FIT_CONTENT_1PP.
      int layout = elem.getLayout();
      // a table fit to its content is one page wide (1PP), or goes on on
      // the next pages (PAGE)
      boolean wrap = layout == TABLE_FIT_CONTENT_PAGE ||
         hwrap && layout != TABLE_FIT_CONTENT_1PP;
      TablePaintable pt = new TablePaintable(
         table, elem, printBox.x + x, printBox.y + printHead.y,
         printBox.width - x, printBox.height - printHead.y, row, col, wrap,
         headerMode || isAreaEmpty());
      // nrow is the first body row not printed in this area.
      int nrow = pt.getTableRegion().y + pt.getTableRegion().height;

      // orphan control: the last row does not go on alone, and the first
      // row is not left alone
      if(elem.isOrphanControl() && !headerMode && table.moreRows(nrow)) {
         // If exactly one row would be left over and more than one was printed, the table is cut
         // above the last printed row so two rows go on.
         if(!table.moreRows(nrow + 1) && pt.getTableRegion().height > 1) {
            // The height runs from the head to the top of the last printed row. 0.5 guards against
            // rounding that row back in.
            float h = pt.getCellBounds(nrow - 1, col, false).y -
               (printBox.y + printHead.y);

            pt = new TablePaintable(table, elem, printBox.x + x,
               printBox.y + printHead.y, printBox.width - x, h + 0.5f, row,
               col, wrap, false);
            nrow = pt.getTableRegion().y + pt.getTableRegion().height;
         }

         // If only one row fits in the first area of a table, and the area already has content,
         // the whole table moves.
         if(state == null && pt.getTableRegion().height == 1 &&
            !isAreaEmpty())
         {
            return true;
         }
      }

      // No body row fits, so the table moves to the next area. An empty area prints anyway, so it
      // cannot loop.
      if(pt.getTableRegion().height <= 0 && table.moreRows(row) &&
         !isAreaEmpty())
      {
         // no body row fits, start in the next area
         return true;
      }

      page.addPaintable(pt);
      // Negative table advance is ignored.
      printHead.y += pt.getBounds().height +
         Math.max(0, ((TableElement) elem).getTableAdvance());

      Rectangle region = pt.getTableRegion();
      int ncol = region.x + region.width;

      // Columns go on before rows: the same rows print again with the next columns before the rows
      // below.
      if(ncol < table.getColCount()) {
         // more columns: the same rows again with the next columns
         contstate.put(elem, new int[] {row, ncol});
         // In header mode the columns that do not fit are cut off.
         return !headerMode;
      }

      if(table.moreRows(nrow) && !headerMode) {
         // Later rows start again from the first column after the header columns.
         contstate.put(elem, new int[] {nrow, table.getHeaderColCount()});
         return true;
      }

      return false;
   }

   /**
    * Print a section element: the header, content and footer bands of
    * its section lens, each band with its elements at their positions.
    * With a table, the content bands are printed once for each table
    * row, and the band elements bound to a column show the row's value.
    * Bands that do not fit in the area go on in the next area, where
    * the header bands marked to repeat are printed again; a band marked
    * page before (after) starts (ends) an area. A breakable band that does
    * not fit prints the elements that fit and goes on in the next area; a
    * band with orphan control goes on with the band that follows, a group
    * header keeping its group together with the rest of its group. A band
    * at bottom is printed at the bottom of the area, the band after an
    * underlay band over it.
    */
   private boolean printSection(StylePage page, SectionElement elem) {
      startBlock();

      SectionState state = (SectionState) contstate.get(elem);

      // The band instances are built only in the first area, and the continuation goes on through
      // them.
      if(state == null) {
         state = new SectionState();
         SectionLens lens = elem.getSection();

         if(lens == null) {
            return false;
         }

         TableLens table = (elem instanceof SectionElementDef) ?
            ((SectionElementDef) elem).getTopTable() : elem.getTable();

         if(elem instanceof SectionElementDef) {
            ((SectionElementDef) elem).initSectionHeading();
         }

         // The table is stored after the bands are collected.
         addBands(state, lens, table);
         state.table = table;

         // the columns of the table by their upper case header
         for(int c = 0; table != null && table.moreRows(0) &&
                c < table.getColCount(); c++)
         {
            // Row 0 holds the column headers. Upper case makes bindings match in any case, and a
            // later duplicate header wins.
            Object hdr = table.getObject(0, c);

            if(hdr != null) {
               state.columns.put(hdr.toString().toUpperCase(),
                                 Integer.valueOf(c));
            }
         }
      }

      float x = getIndent(elem);
      int bx = (int) (printBox.x + x);
      int bw = (int) (printBox.width - x);
      // True once an instance has been printed in an earlier area.
      boolean cont = state.next > 0;
      // in an empty area at least one band is printed
      boolean force = isAreaEmpty();

      // repeated headers at the top of a following area
      if(cont) {
         // The repeat stops at the first header that does not fit. Repeated headers are printed
         // whole.
         for(int i = 0; i < state.repeat.size(); i++) {
            Object[] inst = (Object[]) state.repeat.elementAt(i);
            float h = getBandHeight(state, inst);

            if(printHead.y + h > printBox.height) {
               break;
            }

            printBand(page, elem, state, inst, bx, bw, 0, Integer.MAX_VALUE);
         }
      }

      boolean first = true;

      while(state.next < state.insts.size()) {
         Object[] inst = (Object[]) state.insts.elementAt(state.next);
         SectionBand band = (SectionBand) inst[0];
         // For a broken band, h is the height left below the part already printed.
         float h = getBandHeight(state, inst) - state.top;

         // a breakable band that does not fit prints the part that fits
         // and goes on in the next area
         if(band.isBreakable() && printHead.y + h > printBox.height &&
            !headerMode &&
            !(band.isPageBefore() && state.top == 0 && !(first && force)))
         {
            // A page-before band at its start is not broken, unless it is forced in an empty area.
            int cut = getBreak(band, state.top, first && force);

            // The break is used only if it moves past the part already printed.
            if(cut > state.top) {
               printBand(page, elem, state, inst, bx, bw, state.top, cut);
               state.top = cut;
               contstate.put(elem, state);
               return true;
            }
         }

         // a band that does not fit, that starts a page, or that is kept
         // with following bands that do not fit, goes on in the next area
         if((printHead.y + h + getKeepHeight(state, state.next) >
             printBox.height || band.isPageBefore() && h > 0 &&
             state.top == 0) && !headerMode && !(first && force))
         {
            contstate.put(elem, state);
            return true;
         }

         // An at-bottom band is moved down to the bottom of the area, never up.
         if(band.isAtBottom()) {
            printHead.y = Math.max(printHead.y, printBox.height - h);
         }

         printBand(page, elem, state, inst, bx, bw, state.top,
                   Integer.MAX_VALUE);
         // The band is done, so a later break starts from its top.
         state.next++;
         state.top = 0;
         first = false;

         // A page-after band ends the area only when more bands follow.
         if(band.isPageAfter() && h > 0 && !headerMode &&
            state.next < state.insts.size())
         {
            contstate.put(elem, state);
            return true;
         }
      }

      return false;
   }

   /**
    * Collect the band instances of a section lens. Without a table the
    * content bands are printed once; with a table once for each row.
    * With a grouped table, the header bands of a nested section lens are
    * printed for the group header rows of its level, its footer bands for
    * the summary rows (or after the last row of a group without one), and
    * the innermost content bands for the other rows.
    */
   private static void addBands(SectionState state, SectionLens lens,
                                TableLens table) {
      // The nested lenses are the group levels, outer first. The innermost band array holds the
      // detail bands.
      Vector levels = new Vector(); // nested lenses, by group level
      Object content = lens.getSectionContent();

      // A content that is neither a lens nor a band array leaves no detail bands.
      while(content instanceof SectionLens) {
         levels.addElement(content);
         content = ((SectionLens) content).getSectionContent();
      }

      SectionBand[] detail = (content instanceof SectionBand[]) ?
         (SectionBand[]) content : new SectionBand[0];
      int grand = -1;

      // The top header bands are the only ones that can repeat in later areas.
      addInstances(state, lens.getSectionHeader(), -1, BindingInfo.HEADER,
                   0, true);

      if(table == null) {
         // Without a table: every header once, the detail once, then the footers from inner to
         // outer.
         for(int i = 0; i < levels.size(); i++) {
            addInstances(state, ((SectionLens) levels.elementAt(i))
                         .getSectionHeader(), -1, BindingInfo.HEADER, i,
                         true);
         }

         addInstances(state, detail, -1, BindingInfo.CONTENT, 0, false);

         for(int i = levels.size() - 1; i >= 0; i--) {
            addInstances(state, ((SectionLens) levels.elementAt(i))
                         .getSectionFooter(), -1, BindingInfo.FOOTER, i,
                         false);
         }
      }
      else {
         GroupedTable gtable = (table instanceof GroupedTable) ?
            (GroupedTable) table : null;

         // Each body row adds the bands of its kind, starting after the header rows.
         for(int r = table.getHeaderRowCount(); table.moreRows(r); r++) {
            if(gtable != null && gtable.isGroupHeaderRow(r)) {
               int lv = gtable.getGroupLevel(r);

               if(lv >= 0 && lv < levels.size()) {
                  addInstances(state, ((SectionLens) levels.elementAt(lv))
                               .getSectionHeader(), r, BindingInfo.HEADER,
                               lv, false);
               }
            }
            else if(gtable != null && gtable.isSummaryRow(r)) {
               int lv = gtable.getSummaryLevel(r);

               if(lv >= 0 && lv < levels.size()) {
                  addInstances(state, ((SectionLens) levels.elementAt(lv))
                               .getSectionFooter(), r, BindingInfo.FOOTER,
                               lv, false);
               }
               else if(lv < 0) {
                  // A summary row with a negative level is the grand total, bound to the outer
                  // footer below.
                  grand = r;
               }
            }
            else {
               addInstances(state, detail, r, BindingInfo.CONTENT,
                            levels.size(), false);
            }

            // a group without a summary row has its footer after its
            // last row
            for(int lv = levels.size() - 1; gtable != null && lv >= 0; lv--) {
               // A group without a summary row closes after its last row. A summary row of the
               // same level has already added that footer.
               if(gtable.getGroupLastRow(lv, r) == r &&
                  !(gtable.isSummaryRow(r) && gtable.getSummaryLevel(r) == lv))
               {
                  addInstances(state, ((SectionLens) levels.elementAt(lv))
                               .getSectionFooter(), r, BindingInfo.FOOTER,
                               lv, false);
               }
            }
         }
      }

      // The outer footer is bound to the grand total row, or to no row (-1).
      addInstances(state, lens.getSectionFooter(), grand, BindingInfo.FOOTER,
                   0, false);
   }

   /**
    * Add the instances of bands printed for a row.
    * @param top true for the bands at the top of the section, the header
    * bands among them that repeat are printed again in the next areas.
    */
   private static void addInstances(SectionState state, SectionBand[] bands,
                                    int row, String type, int level,
                                    boolean top) {
      for(int i = 0; bands != null && i < bands.length; i++) {
         // An instance is {band, row, type, level}, and other code reads it by these positions.
         Object[] inst = new Object[] {bands[i], Integer.valueOf(row), type,
                                       Integer.valueOf(level)};

         state.insts.addElement(inst);

         // Only an instance marked top can repeat.
         if(top && bands[i].isRepeatHeader()) {
            state.repeat.addElement(inst);
         }
      }
   }

   /**
    * Get the height of a band instance in points: 0 if the band is hidden,
    * or if it suppresses blanks and its bound elements are all empty in
    * its row; to the bottom of its lowest element if it shrinks to fit.
    */
   private static float getBandHeight(SectionState state, Object[] inst) {
      SectionBand band = (SectionBand) inst[0];
      // Inches to points.
      float h = band.getHeight() * 72;

      // A suppressed band is blank only if it has bound elements, as isBlank checks.
      if(!band.isVisible() || band.isSuppressBlank() && isBlank(state, inst)) {
         return 0;
      }

      if(band.isShrinkToFit()) {
         float bottom = 0;

         for(int i = 0; i < band.getElementCount(); i++) {
            Rectangle b = band.getBounds(i);
            bottom = Math.max(bottom, b.y + b.height);
         }

         // Shrinking only cuts away empty space at the bottom. A band never grows past its height.
         h = Math.min(h, bottom);
      }

      return h;
   }

   /**
    * Check if the elements of a band bound to a column are all empty
    * (null or an empty text) in the row of a band instance. A band without
    * elements bound to a column of the table is not blank.
    */
   private static boolean isBlank(SectionState state, Object[] inst) {
      SectionBand band = (SectionBand) inst[0];
      int row = ((Integer) inst[1]).intValue();
      boolean bound = false;

      for(int i = 0; i < band.getElementCount(); i++) {
         String col = band.getBinding(band.getElement(i).getID());
         // With no row (row < 0) nothing counts as bound, so the band is not blank.
         Integer idx = (col == null || row < 0) ?
            null : (Integer) state.columns.get(col.toUpperCase());

         if(idx != null) {
            Object val = state.table.getObject(row, idx.intValue());

            if(val != null && val.toString().length() > 0) {
               return false;
            }

            bound = true;
         }
      }

      // At least one bound element was found, and every bound value was empty.
      return bound;
   }

   /**
    * Get the height of the bands kept in the area of a band instance below
    * it: the band that follows if the band has orphan control (of a content
    * band only the last content band, so that it does not stand alone),
    * and the rest of the group if the band is a group header keeping its
    * group together (up to the footer of its level, or the next header of
    * its level).
    */
   private static float getKeepHeight(SectionState state, int idx) {
      Object[] inst = (Object[]) state.insts.elementAt(idx);
      SectionBand band = (SectionBand) inst[0];
      int level = ((Integer) inst[3]).intValue();
      float h = 0;
      float group = 0;

      // Content with orphan control keeps the next band only when the band after that is not
      // content, so the last content bands go together.
      if(band.isOrphanControl() && idx + 1 < state.insts.size() &&
         !(BindingInfo.CONTENT.equals(inst[2]) && isContent(state, idx + 2)))
      {
         h = getBandHeight(state, (Object[]) state.insts.elementAt(idx + 1))
            + getKeepHeight(state, idx + 1);
      }

      for(int k = idx + 1; band.isKeepTogether() &&
             BindingInfo.HEADER.equals(inst[2]) && k < state.insts.size();
          k++)
      {
         Object[] next = (Object[]) state.insts.elementAt(k);
         int lv = ((Integer) next[3]).intValue();

         // The group ends before the next header of its level or an outer level.
         if(BindingInfo.HEADER.equals(next[2]) && lv <= level) {
            break;
         }

         group += getBandHeight(state, next);

         // The footer of its level or an outer level closes the group and is counted.
         if(BindingInfo.FOOTER.equals(next[2]) && lv <= level) {
            break;
         }
      }

      // Whichever needs more room decides.
      return Math.max(h, group);
   }

   /**
    * Check if a band instance is a content band.
    */
   private static boolean isContent(SectionState state, int idx) {
      return idx < state.insts.size() && BindingInfo.CONTENT.equals(
         ((Object[]) state.insts.elementAt(idx))[2]);
   }

   /**
    * Get where a breakable band is broken at the bottom of the area, in
    * points from the top of the band: at the bottom of the area, or above
    * it at the top of an element that would be cut there. In an empty area
    * an element at the top of the part is not moved.
    * @param top where the part of the band printed in the area starts.
    */
   private int getBreak(SectionBand band, int top, boolean empty) {
      // The bottom of the area, in band coordinates. E.g. top 0 with 100 points left gives a cut
      // at 100.
      int cut = top + (int) (printBox.height - printHead.y);

      for(int i = 0; i < band.getElementCount(); i++) {
         Rectangle b = band.getBounds(i);

         // An element crossing the cut moves the cut to its top. E.g. y 80 and height 40 make the
         // cut 80. In an empty area an element at the part's top is cut through, so each pass
         // makes progress.
         if(b.y < cut && b.y + b.height > cut && (b.y > top || !empty)) {
            cut = b.y;
            i = -1; // the elements above the new break again
         }
      }

      return cut;
   }

   /**
    * Print one band instance at the print head, or of a breakable band the
    * part from top to bottom (in points from the top of the band) with the
    * elements that start in it.
    */
   private void printBand(StylePage page, SectionElement elem,
                          SectionState state, Object[] inst, int bx, int bw,
                          int top, int bottom) {
      SectionBand band = (SectionBand) inst[0];
      int row = ((Integer) inst[1]).intValue();
      // The height shown, from top to bottom or the band end.
      float h = Math.min(getBandHeight(state, inst), bottom) - top;

      if(h <= 0) {
         return;
      }

      // by is the band's origin, so the elements keep their band coordinates. E.g. head 200 with
      // top 80 puts the origin 120 points below printBox.y.
      int by = (int) (printBox.y + printHead.y) - top;
      SectionPaintable sp = new SectionPaintable(bx, by + top, bw, (int) h,
                                                 band, elem);
      page.addPaintable(sp);

      // Only a band instance with a row is bound to the table.
      if(row >= 0 && state.table != null &&
         elem instanceof SectionElementDef)
      {
         ((SectionElementDef) elem).bind(band, state.table, row,
                                         (String) inst[2], state.columns);
      }

      // the shapes are painted under the elements
      for(int i = 0; i < band.getShapeCount(); i++) {
         // Shapes are drawn before the elements, and only those that start in this part.
         if(isInPart(band.getShape(i).getBounds().y, top, bottom)) {
            page.addPaintable(new ShapePaintable(
               band.getShape(i), bx, by));
         }
      }

      // Only the paintables added from here on belong to this band.
      int first = page.getPaintableCount();

      // a part of a breakable band has the elements that start in it
      printFixedElements(page, band, bx, by, top, bottom);

      // the paintables of bound elements are marked with their data row
      for(int i = first; i < page.getPaintableCount(); i++) {
         Paintable pt = page.getPaintable(i);
         ReportElement pe = pt.getElement();

         if(pt instanceof BasePaintable &&
            pe != null && pe.getUserObject() instanceof BindingInfo)
         {
            ((BasePaintable) pt).setUserObject(
               pe.getUserObject());
         }
      }

      // the band after an underlay band starts at its top, over it
      printHead.y += band.isUnderlay() ? 0 : h;
   }

   /**
    * Check if an element or shape at y in a band starts in the part of the
    * band from top to bottom (the first part has those above the band).
    */
   private static boolean isInPart(int y, int top, int bottom) {
      // The first part (top 0) also takes the shapes and elements placed above the band (y < 0).
      return (y >= top || top == 0) && y < bottom;
   }

   /**
    * The print state of a section going on in following areas.
    */
   private static class SectionState {
      Vector insts = new Vector(); // {band, row, type, level}
      Vector repeat = new Vector(); // header band instances to repeat
      TableLens table;
      Hashtable columns = new Hashtable(); // upper case header -> Integer
      int next = 0; // next instance to print
      int top = 0; // of a broken band, the top of the part left to print
   }

   /**
    * Print a table of contents: a line for each heading of the report,
    * indented by the heading level, with the page number of the heading
    * at the right, joined by a fill line. The page numbers are filled in
    * when the last page is printed.
    */
   private boolean printTOC(StylePage page, TOCElement elem) {
      TOC toc = elem.getTOC();

      if(toc == null) {
         toc = TOC.DEFAULT;
      }

      Vector headings = new Vector();
      // The list is built again on each call. The saved index is valid only while the order of the
      // headings stays the same.
      Enumeration all = ElementIterator.elements(this);

      while(all.hasMoreElements()) {
         Object obj = all.nextElement();

         if(obj instanceof HeadingElement) {
            headings.addElement(obj);
         }
      }

      Integer state = (Integer) contstate.get(elem);
      // A continued TOC resumes at the saved entry index.
      int idx = (state == null) ? 0 : state.intValue();

      startBlock();

      for(; idx < headings.size(); idx++) {
         HeadingElement heading = (HeadingElement) headings.elementAt(idx);
         int level = heading.getLevel();
         Font font = toc.getFont(level);

         if(font == null) {
            font = getFont(elem);
         }

         FontMetrics fm = Common.getFontMetrics(font);
         float lh = Common.getHeight(font, fm) + Math.max(0, elem.getSpacing());

         // Entries that do not fit go on in the next area, at the entry index saved.
         if(printHead.y + lh > printBox.height && !isAreaEmpty() &&
            !headerMode)
         {
            contstate.put(elem, Integer.valueOf(idx));
            return true;
         }

         String label = heading.isShowNumber() ?
            getHeadingNumber(heading) + " " + heading.getText() :
            heading.getText();
         float x = (float) (toc.getIndent(level) * 72);
         // The number column is as wide as four digits of the font.
         float numw = Common.stringWidth("0000", font, fm);
         float right = printBox.width - numw;
         // The label is cut short to leave a 4 point gap before the number column.
         float lw = Math.min(Common.stringWidth(label, font, fm),
                             Math.max(0, right - x - 4));
         float y = printBox.y + printHead.y;
         // the entry text has the font of the level
         TextElementDef entry = new TextElementDef();

         // The entry takes the ID of the TOC element, so its paintables are matched to that
         // element.
         entry.setID(elem.getID());
         entry.setFont(font);
         entry.setForeground(elem.getForeground());
         entry.setBackground(elem.getBackground());

         TextPaintable pt = new TextPaintable(label, printBox.x + x, y, entry);

         pt.setWidth((int) Math.ceil(lw));
         pt.setHeight((int) Math.ceil(lh));
         page.addPaintable(pt);

         int fill = toc.getFillStyle(level);

         // The fill runs from 2 points after the label to 2 points before the number.
         if(right - x - lw - 4 > 0) {
            page.addPaintable(new TabPaintable(printBox.x + x + lw + 2, y,
                                               right - x - lw - 4, lh, fill,
                                               elem));
         }

         TextPaintable num = new TextPaintable("", printBox.x + right, y,
                                               entry);

         num.setWidth((int) numw);
         num.setHeight((int) Math.ceil(lh));
         num.setAlignment(H_RIGHT);
         page.addPaintable(num);
         // endPage fills the number in after the last page.
         tocWaiting.addElement(new Object[] {num, heading});
         printHead.y += lh;
      }

      return false;
   }

   /**
    * Get the number of a heading: the count of the headings of the report
    * up to it at each level down to its level, formatted by the heading
    * format of its heading lens (plain numbers joined by dots without
    * one), e.g. 1.2 or I.II. The levels above the top level of the report
    * are left out.
    */
   public String getHeadingNumber(HeadingElement heading) {
      // One counter per level, from 0 up to the heading's level.
      int[] counts = new int[Math.max(0, heading.getLevel()) + 1];
      Enumeration all = ElementIterator.elements(this);

      while(all.hasMoreElements()) {
         Object obj = all.nextElement();

         if(obj instanceof HeadingElement) {
            int level = ((HeadingElement) obj).getLevel();

            // Headings deeper than this one are not counted.
            if(level >= 0 && level < counts.length) {
               counts[level]++;

               // A heading resets the counters of the levels below it.
               for(int i = level + 1; i < counts.length; i++) {
                  counts[i] = 0;
               }
            }

            if(obj == heading) {
               break;
            }
         }
      }

      HeadingFormat format = (heading.getTextLens() instanceof
         DefaultHeadingLens) ?
         ((DefaultHeadingLens) heading.getTextLens()).getFormat() : null;
      StringBuffer buf = new StringBuffer();
      int first = 0;

      // Leading levels with no headings are left out, but at least the last level stays. E.g.
      // level 0, then two at level 1, gives 1.2, and a first level 1 heading alone gives 1.
      while(first < counts.length - 1 && counts[first] == 0) {
         first++;
      }

      for(int i = first; i < counts.length; i++) {
         if(i > first) {
            buf.append(format == null ? "." : format.getSeparator());
         }

         buf.append(format == null ? Integer.toString(counts[i]) :
                    format.getPrefix() + format.format(counts[i]));
      }

      return buf.toString();
   }

   /**
    * Print a subreport element: the body of the subreport flows in this
    * report's areas.
    */
   private boolean printSubreport(StylePage page, SubreportElement elem) {
      ReportSheet sub = elem.getSubreport();

      if(sub == null) {
         return false;
      }

      Integer state = (Integer) contstate.get(elem);

      // The subreport runs only in its first area.
      if(state == null) {
         ((SubreportElementDef) elem).execute();
      }

      Vector elems = sub.getAllElements();
      // printNextArea uses this report's index and print state, so the index is saved and put
      // back.
      int c = current;

      current = (state == null) ? 0 : state.intValue();

      try {
         sub.headerMode = headerMode;
         boolean more = printNextArea(page, elems, true);

         // printNextArea returns false after a break even with elements left, so the remaining
         // count is checked too.
         if(more || current < elems.size()) {
            contstate.put(elem, Integer.valueOf(current));
            return true;
         }

         return false;
      }
      finally {
         current = c;
      }
   }

   /**
    * Print the elements of a container (a section band or a page area) at
    * their fixed positions. Each element is printed in its own box, its
    * print bounds, which its script may set (FixedContainer.setPrintBounds)
    * before it is laid out; a painter without a size of its own fills the
    * box.
    * @param top the top of the part of the container printed, in points
    * from its top: the elements whose print bounds start in the part are
    * printed.
    * @param bottom the bottom of the part.
    */
   public void printFixedElements(StylePage page, FixedContainer container,
                                  int x, int y, int top, int bottom) {
      // This runs inside body and band layout, so the state is saved and restored.
      Object saved = saveState();
      ReportElement fixed = fixedElem;

      try {
         // Fixed elements never go on in another area.
         headerMode = true;

         for(int i = 0; i < container.getElementCount(); i++) {
            ReportElement elem = container.getElement(i);

            fixedElem = elem;

            // the script of the element runs before the element is placed,
            // once for the container (in its first part)
            if(top == 0) {
               // In the first part each element starts fresh and its print step runs before its
               // bounds are read.
               if(elem instanceof BaseElement) {
                  ((BaseElement) elem).resetPrint();
               }

               started.remove(elem);
               contstate.remove(elem);

               // A composite element runs its print step inside printElement.
               if(!(elem instanceof CompositeElement)) {
                  started.put(elem, elem);
                  ((BaseElement) elem).print(page, this);
               }
            }

            // Read after the print step, so bounds set by the script apply.
            Rectangle b = container.getPrintBounds(i);

            if(!isInPart(b.y, top, bottom)) {
               continue;
            }

            // Each element gets a fresh print state in its own box.
            printBox = new Rectangle(x + b.x, y + b.y, b.width, b.height);
            printHead = new Position(0, 0);
            lineItems = new Vector();
            lineH = 0;
            current = 0;

            Vector one = new Vector();
            one.addElement(elem);
            printNextArea(page, one, true);
         }
      }
      finally {
         restoreState(saved);
         fixedElem = fixed;
      }
   }

   /**
    * Copy the report to another report.
    */
   protected void copyReportSheet(ReportSheet sheet) {
      // The properties, margin, ID counters and elements are copied, so the copy can change them
      // on its own.
      sheet.prop = (Properties) prop.clone();
      sheet.margin = new Margin(margin.top, margin.left, margin.bottom,
                                margin.right);
      // Copied counters let new IDs in the copy go on from the same numbers.
      sheet.idmap = (Hashtable) idmap.clone();
      sheet.elemHeaders = new Hashtable();
      sheet.elemFooters = new Hashtable();
      sheet.headers = new Vector[4];
      sheet.footers = new Vector[4];

      for(int i = 0; i < 4; i++) {
         sheet.headers[i] = cloneElements(headers[i], sheet);
         sheet.footers[i] = cloneElements(footers[i], sheet);
      }

      Enumeration keys = elemHeaders.keys();

      while(keys.hasMoreElements()) {
         Object key = keys.nextElement();
         sheet.elemHeaders.put(key, cloneElements(
            (Vector) elemHeaders.get(key), sheet));
      }

      keys = elemFooters.keys();

      while(keys.hasMoreElements()) {
         Object key = keys.nextElement();
         sheet.elemFooters.put(key, cloneElements(
            (Vector) elemFooters.get(key), sheet));
      }

      // The copy starts with the default header and footer selected.
      sheet.currHeader = sheet.headers[0];
      sheet.currFooter = sheet.footers[0];
      // Only the tables are copied. The queries, views, totals and script objects in them are
      // shared with this report.
      sheet.queries = (Hashtable) queries.clone();
      sheet.dataviews = (Hashtable) dataviews.clone();
      sheet.viewlist = (Vector) viewlist.clone();
      sheet.runningTotals = (Vector) runningTotals.clone();
      sheet.scriptObjects = (Hashtable) scriptObjects.clone();
      // The copy starts with empty layout state.
      sheet.contstate = new Hashtable();
      sheet.started = new Hashtable();
      sheet.waiting = new Vector();
   }

   /**
    * Clone a list of elements for another report.
    */
   protected static Vector cloneElements(Vector elems, ReportSheet sheet) {
      Vector vec = new Vector();

      for(int i = 0; i < elems.size(); i++) {
         try {
            BaseElement elem =
               (BaseElement) ((ReportElement) elems.elementAt(i)).clone();

            // The element now belongs to the copy.
            elem.setReport(sheet);
            vec.addElement(elem);
         }
         catch(CloneNotSupportedException ex) {
            // An element that cannot be cloned is left out of the copy.
            ReportLog.print(ex, 4);
         }
      }

      return vec;
   }

   /**
    * Create a copy of the report.
    */
   public Object clone() {
      try {
         // super.clone shares every field. copyReportSheet then replaces the ones that must be
         // separate.
         ReportSheet sheet = (ReportSheet) super.clone();
         copyReportSheet(sheet);
         return sheet;
      }
      catch(CloneNotSupportedException ex) {
         ReportLog.print(ex, 4);
         return null;
      }
   }

   private static final String VERSION = "6.0";

   /**
    * The chart descriptor the new charts of the report start from (a
    * copy of it), null for the default chart look.
    */
   public ChartDescriptor chartinfo = null;
   /**
    * The index of the next element to print in the element list being
    * printed.
    */
   public int current = 0;
   /**
    * The area being filled on the page, in points.
    */
   public transient Rectangle printBox = new Rectangle(0, 0, 612, 792);
   /**
    * The next print position, in points, relative to printBox.
    */
   public transient Position printHead = new Position(0, 0);
   /**
    * The height of the line being filled.
    */
   public transient float lineH = 0;
   /**
    * The paintables of the line being filled and their ascents and
    * heights ({paintable, Float, Float}), aligned on the baseline when
    * the line ends.
    */
   protected transient Vector lineItems = new Vector();

   /**
    * Page break requested by the last element.
    */
   protected transient boolean pageBreak = false;
   /**
    * Area break requested by the last element.
    */
   protected transient boolean areaBreak = false;
   /**
    * Printing headers, footers or fixed elements: nothing goes on in a
    * next area.
    */
   protected transient boolean headerMode = false;
   /**
    * The index of the page being printed, from 0.
    */
   protected transient int pgnum = 0;
   /**
    * The page count, -1 until the last page is printed.
    */
   protected transient int pgtotal = -1;
   /**
    * Per element print state of elements going on in the next area.
    */
   protected transient Hashtable contstate = new Hashtable();
   /**
    * Elements whose print step has already run in this print.
    */
   private transient Hashtable started = new Hashtable();
   /**
    * Entries of {target, page number, raw text} whose page fields are filled again on the last
    * page.
    */
   private transient Vector waiting = new Vector();
   private transient ReportElement fixedElem = null; // in its fixed box
   private transient Vector tocWaiting = new Vector();
   private transient Hashtable headingPages = new Hashtable();
   /**
    * The x of a pending right tab stop, or -1 for none.
    */
   private transient float rightTab = -1;
   private transient TabPaintable rightTabGap = null; // of the right tab
   private transient Vector wraps = new Vector(); // {x1, y1, x2, y2, wrapping}
   private transient Rectangle wrapBox = null; // the area of the wraps

   /**
    * Filled when first read. See getPageSize.
    */
   private Size pageSize = null;
   private int orientation = PageFormat.PORTRAIT;
   private Margin margin = new Margin(1, 1, 1, 1);
   private double headerFromEdge = 0.5;
   private double footerFromEdge = 0.5;
   private int pgStart = 0;
   private boolean hwrap = false;
   private double[] tabStops = null;
   private Object bg = null;
   private String dir = null;
   private Locale locale = null;
   private Properties prop = new Properties();
   private int mode = RUNTIME_MODE;
   private boolean printMode = true;
   private boolean fromMeta = false;

   /**
    * Index 0 is the default list, 1 the first page, 2 even pages and 3 odd pages. See
    * setCurrentHeader.
    */
   private Vector[] headers = new Vector[4];
   private Vector[] footers = new Vector[4];
   private Vector currHeader;
   private Vector currFooter;
   private Hashtable elemHeaders = new Hashtable();
   private Hashtable elemFooters = new Hashtable();
   private Hashtable idmap = new Hashtable();

   /**
    * Report parameters (UserVariable).
    */
   protected Vector parameters = new Vector();
   private transient VariableTable vars = null;
   private Hashtable queries = new Hashtable();
   private Hashtable dataviews = new Hashtable();
   private Vector viewlist = new Vector();
   private Vector runningTotals = new Vector();

   private transient Hashtable scriptObjects = new Hashtable();
   private transient ReportElement parentScope = null;
   private transient ScriptEnv scriptenv = null;
   private transient ScriptEngine scriptEngine = null;

   {
      // All eight lists exist from the start, so the selectors and collect never see a null list.
      for(int i = 0; i < 4; i++) {
         headers[i] = new Vector();
         footers[i] = new Vector();
      }

      currHeader = headers[0];
      currFooter = footers[0];
   }
}
