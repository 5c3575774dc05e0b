/*
 * Builds a modeless Swing dialog for binding an OLAP cube to a cube element and exploring it by
 * drilling, filtering and switching between table, crosstab and chart views. The constructor
 * resolves a data source domain, then lays out a tool bar, a cube tree, a measure list, a filter
 * strip and a DimensionPane, and attaches listeners to the pane's table, crosstab and chart. Tool
 * buttons do not act directly: each swaps in a custom cursor named after the tool. DrillListener
 * reads that cursor name on each mouse click to decide which DimensionPane operation to run. The
 * dialog works on a cloned CubeBindingAttr, which applyChanges writes back into the element on
 * Apply or OK, while Cancel leaves the element untouched.
 */
package fendato.report.design.binding;

import fendato.report.ChartPainter;
import fendato.report.Common;
import fendato.report.CubeElement;
import fendato.report.ReportLog;
import fendato.report.design.DesignRuntime;
import fendato.report.design.action.DesignAction;
import fendato.report.internal.ChartElementDef;
import fendato.report.internal.CubeElementDef;
import fendato.report.internal.DesignSession;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.binding.CubeBindingAttr;
import fendato.report.internal.info.ChartElementInfo;
import fendato.report.internal.info.TableElementInfo;
import fendato.uql.XDataService;
import fendato.uql.XDomain;
import fendato.uql.XFactory;
import fendato.uql.XRepository;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.internal.Common2D;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.table.JTableHeader;

/**
 * AnalysisDialog is the analysis interface which lets you to bind data to
 * a cube element.
 *
 */

public class AnalysisDialog extends JDialog {
   
    private JPanel topPanel;
    private JPanel okPanel;
    private JPanel comboPanel;
    private JScrollPane comboSP;

    private JToolBar toolbar;
    private JButton drillDnBt;
    private JButton drillUpBt;
    private JButton drillByBt;
    private JButton drillThBt;
    private JButton eightyTwentyBt;
    private JButton pickToolBt;
    private JButton tableBt;
    private JButton crosstabBt;
    private JButton chartBt;
    private JLabel pagesLabel;

    private JButton okBt;
    private JButton cancelBt;
    private JButton applyBt;
    private JToolBar funcbar;
    private JButton formulaBt;
    private JButton trashCanBt;

    /**
     * Tree of the domain's cubes; populated in the constructor and handed to the dimension pane
     * and to the drag recognizer.
     */
    private CubeTreePane treePane;
    /**
     * Central view that performs every drill, delete, 80/20 and view switch requested by the tools
     * and listeners.
     */
    private DimensionPane dimPane;
    private JList measList;

    /**
     * The element being bound; applyChanges casts it to CubeElementDef and its parts to
     * ChartElementDef and TableElementDef, so it must be non-null when changes are applied.
     */
    private CubeElement element;
    /**
     * Single mouse listener shared by the dimension table, its header, the crosstab and the chart
     * pane.
     */
    private DrillListener drillListener;
    /**
     * Handed out through getDrillAcrossListener for combo boxes whose selection triggers a drill
     * across.
     */
    private DrillAcrossListener drillAcrossListener;
    /**
     * Notified with the button's own event after OK or Apply has written the binding back; may be
     * null, which both actions check.
     */
    private ActionListener listener;
    /**
     * Supplies the session manager that applyChanges casts to DesignSession to refresh metadata.
     */
    private DesignRuntime runtime;
    /**
     * Source of domains and data source names; set in the constructor before initializeDomain,
     * which depends on it.
     */
    private XRepository xengine;
    private XDataService xdataservice;
    private XDomain domain;
    /**
     * Working copy of the binding; the constructor replaces this initial value with a clone of the
     * element's binding or a fresh instance, and only applyChanges hands it to the element.
     */
    private CubeBindingAttr attr = new CubeBindingAttr();
    /**
     * Cache of loaded domains keyed by data source name; static, so every dialog reuses domains
     * loaded by earlier ones.
     */
    static Hashtable domainMap = new Hashtable();
   
    /**
     * Created last in the constructor, because their constructors attach to trashCanBt and the
     * cube tree, which must already exist.
     */
    private TrashCanDropTarget dt;
    private TrashCanDragSource ds;

    /**
     * Localized tool names, used as action labels and tooltips; DrillListener compares the current
     * cursor name with them to find the active tool.
     */
    static final String DRILL_BY = Catalog.getString("Drill by");
    static final String DRILL_DW = Catalog.getString("Drill down");
    static final String DRILL_TH = Catalog.getString("Drill through");
    static final String DRILL_UP = Catalog.getString("Drill up");
    static final String TRASH_CAN = Catalog.getString("Delete");
    static final String DERIVED_MEASURE = Catalog.getString("Add new measure");
    static final String TO_CHART = Catalog.getString("Chart view");
    static final String TO_TABLE = Catalog.getString("Table view");
    static final String TO_CROSSTAB = Catalog.getString("Crosstab view");
    static final String EIGHTY_TWENTY = Catalog.getString("80/20 analysis");
    static final String OK_CHECK = Catalog.getString("OK");
    static final String CANCEL = Catalog.getString("Cancel");
    static final String APPLY = Catalog.getString("Apply");
    static final String PICK_TOOL = Catalog.getString("Pick tool");
    /**
     * Icon resource paths, also passed through Catalog; the _ARROW_ variants are the cursor images
     * chosen by createCursor.
     */
    static final String DRILL_BY_IMG = 
        Catalog.getString("/fendato/report/design/images/drill_by.gif");
    static final String DRILL_BY_ARROW_IMG = 
        Catalog.getString("/fendato/report/design/images/drill_by_arrow.gif");
    static final String DRILL_DW_IMG = 
        Catalog.getString("/fendato/report/design/images/drill_down.gif");
    static final String DRILL_DW_ARROW_IMG = 
        Catalog.getString("/fendato/report/design/images/drill_down_arrow.gif");
    static final String DRILL_TH_IMG = 
        Catalog.getString("/fendato/report/design/images/drill_through.gif");
    static final String DRILL_TH_ARROW_IMG = 
        Catalog.getString("/fendato/report/design/images/drill_through_arrow.gif");
    static final String DRILL_UP_IMG = 
        Catalog.getString("/fendato/report/design/images/drill_up.gif");
    static final String DRILL_UP_ARROW_IMG = 
        Catalog.getString("/fendato/report/design/images/drill_up_arrow.gif");
    static final String TRASH_CAN_IMG = 
        Catalog.getString("/fendato/report/design/images/trash_can.gif");
    static final String TRASH_CAN_ARROW_IMG = 
        Catalog.getString("/fendato/report/design/images/trash_can_arrow.gif");
    static final String CANCEL_IMG = 
        Catalog.getString("/fendato/report/design/images/cancel.gif");
    static final String PICK_TOOL_IMG = 
        Catalog.getString("/fendato/report/design/images/pick_tool.gif");
    static final String DERIVED_MEASURE_IMG = 
        Catalog.getString("/fendato/report/design/images/formula.gif");
    static final String TO_CHART_IMG = 
        Catalog.getString("/fendato/report/design/images/turn_into_chart.gif");
    static final String TO_TABLE_IMG = 
        Catalog.getString("/fendato/report/design/images/turn_into_table.gif");
    static final String TO_CROSSTAB_IMG = 
        Catalog.getString("/fendato/report/design/images/turn_into_crosstab.gif");
    static final String EIGHTY_TWENTY_IMG = 
        Catalog.getString("/fendato/report/design/images/eighty_twenty.gif");
    static final String EIGHTY_TWENTY_ARROW_IMG = 
        Catalog.getString("/fendato/report/design/images/eighty_twenty_arrow.gif");
    static final String OK_CHECK_IMG = 
        Catalog.getString("/fendato/report/design/images/ok-check.gif");

    /**
     * Returns without building anything unless Tool.isSrae() is true, and displays the built
     * dialog only if the constructor resolved a domain.
     */
    public static void show(Frame parent, String title,
       CubeElement element, ActionListener listener, DesignRuntime runtime, 
       boolean systemOLAP) {
        if(!Tool.isSrae())
            return;

        // show a wait cursor while the dialog is being built
        parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // Construction may block on a data source chooser, so the wait cursor also covers that
        // prompt.
        AnalysisDialog dialog = new AnalysisDialog(parent, title, element, 
                                                   listener, runtime, 
                                                systemOLAP);
        parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        // A null domain means the repository failed, no OLAP data source exists, loading failed,
        // or the user cancelled the data source choice.
        if(dialog.getDomain() != null) {
            Tool.show(dialog);
            // The dimension pane is initialized only after the dialog is on screen.
            dialog.getDimensionPane().initialize();
        }
    }

    /**
     * create an AnalysisDialog
     */
    protected AnalysisDialog(Frame parent, String title,
        CubeElement element, ActionListener listener, DesignRuntime runtime,
        boolean systemOLAP) {
        // Modeless and disposed on close, so the caller's frame stays usable while the analysis is
        // open.
        super(parent);
        this.runtime = runtime;
        setModal(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.element = element;
        this.listener = listener;

        // The element, if any, is cast to CubeElementDef, so it must be one; main passes none.
        CubeBindingAttr battr = element == null ? null :
            (CubeBindingAttr) ((CubeElementDef) element).getBindingAttr();

        // work on a copy so that the element is only changed on apply
        if(battr == null)
            attr = new CubeBindingAttr();
        else
            attr = (CubeBindingAttr) battr.clone();

        // If the factory fails, the dialog disposes itself and keeps a null domain, so show()
        // never displays it.
        try {
            xengine = XFactory.getRepository();
            xdataservice = XFactory.getDataService();
        }
        catch (Exception e) {
            ReportLog.print(e, 4);
            dispose();
            return;
        }

        // May prompt the user for a data source; on false the constructor stops before any
        // component is built.
        if(!initializeDomain(attr))
            return;

        setTitle(title);

        //create listeners
        drillListener = new DrillListener(this);
        drillAcrossListener = new DrillAcrossListener();

        //construct dialog
        topPanel = new JPanel();
        getContentPane().add(topPanel);
        topPanel.setLayout(new GridBagLayout());
        topPanel.setBorder(BorderFactory.createEtchedBorder());

        // One constraints object is reused for every component, and addUsingGBL overwrites only
        // grid position and span. Fill, anchor, weights and insets therefore carry over from the
        // previous add unless reset; for example, the "Measures:" label inherits fill BOTH and
        // weighty 1 from the cube tree.
        GridBagConstraints gc;
        gc = new GridBagConstraints();
        gc.insets = new Insets(2, 2, 2, 2);
        gc.weightx = 1;
        gc.weighty = 0;

        //construct okPanel
        okPanel = new JPanel();
        okPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 25, 2));
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.EAST;
        // Grid map: row 1 is the tool bar across columns 0 to 4; row 2 holds the function bar, the
        // "Filters:" label and the filter strip. Rows 3 to 5 put the tree, measure label and list
        // in columns 0 to 1 beside the dimension pane in columns 2 to 4, and this button row sits
        // at column 4, row 6.
        addUsingGBL(topPanel, okPanel, gc, 4, 6, 1, 1);

        //create apply button
        ApplyAction applyAction = new ApplyAction(this);
        // The three buttons show fixed English text, with only their tooltips localized.
        applyBt = new JButton("Apply");
        applyBt.addActionListener(applyAction);
        applyBt.setToolTipText(APPLY);
        okPanel.add(applyBt);
        // For a system OLAP source Apply is disabled, leaving OK and Cancel.
        applyBt.setEnabled(!systemOLAP);

        OkAction okAction = new OkAction(this);
        okBt = new JButton("OK");
        okBt.addActionListener(okAction);
        okBt.setToolTipText(OK_CHECK);
        okPanel.add(okBt);

        CancelAction cancelAction = new CancelAction(this);
        cancelBt = new JButton("Cancel");
        cancelBt.setToolTipText(CANCEL);
        cancelBt.addActionListener(cancelAction);
        okPanel.add(cancelBt);

        //construct toobar
        toolbar = new JToolBar();
        toolbar.setFloatable(false);
        // The fixed 700 pixel preferred width sets the dialog's minimum packed width for the whole
        // top row.
        toolbar.setPreferredSize(new Dimension(700, 30));
        toolbar.setBorder(BorderFactory.createEtchedBorder());
        gc.fill = GridBagConstraints.HORIZONTAL;
        addUsingGBL(topPanel, toolbar, gc, 0, 1, 5, 1);

        drillDnBt = createToolButton(new DrillDownAction(this));
        drillDnBt.setPreferredSize(new Dimension(20, 20));
        toolbar.add(drillDnBt);
        drillUpBt = createToolButton(new DrillUpAction(this));
        drillUpBt.setPreferredSize(new Dimension(20, 20));
        toolbar.add(drillUpBt);
        drillByBt = createToolButton(new DrillByAction(this));
        drillByBt.setPreferredSize(new Dimension(20, 20));
        toolbar.add(drillByBt);
        drillThBt = createToolButton(new DrillThroughAction(this));
        drillThBt.setPreferredSize(new Dimension(20, 20));
        toolbar.add(drillThBt);
        eightyTwentyBt = createToolButton(new EightyTwentyAction(this));
        eightyTwentyBt.setPreferredSize(new Dimension(20, 20));
        toolbar.add(eightyTwentyBt);
        pickToolBt = createToolButton(new PickToolAction(this));
        pickToolBt.setPreferredSize(new Dimension(20, 20));
        toolbar.add(pickToolBt);
        // The separator splits the cursor tools on the left from the three view switch buttons on
        // the right.
        toolbar.addSeparator(new Dimension(25, 30));
        tableBt = createToolButton(new TurnIntoTableAction(this));
        tableBt.setPreferredSize(new Dimension(20, 20));
        toolbar.add(tableBt);
        crosstabBt = createToolButton(new TurnIntoCrosstabAction(this));
        crosstabBt.setPreferredSize(new Dimension(20, 20));
        toolbar.add(crosstabBt);
        chartBt = createToolButton(new TurnIntoChartAction(this));
        chartBt.setPreferredSize(new Dimension(20, 20));
        toolbar.add(chartBt);

        //construct funcbar
        funcbar = new JToolBar();
        // Holds the formula and delete buttons; the delete button is also the drop target built at
        // the end of the constructor.
        funcbar.setFloatable(false);
        funcbar.setPreferredSize(new Dimension(100, 30));
        gc.weightx = 0;
        gc.weighty = 0;
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.WEST;
        addUsingGBL(topPanel, funcbar, gc, 0, 2, 1, 1);
        formulaBt = createToolButton(new FormulaAction(this));
        formulaBt.setPreferredSize(new Dimension(20, 20));
        funcbar.add(formulaBt);
        trashCanBt = createToolButton(new TrashCanAction(this));
        trashCanBt.setPreferredSize(new Dimension(20, 20));
        funcbar.add(trashCanBt);

        pagesLabel = new JLabel(Catalog.getString("Filters:"));
        gc.weightx = 0;
        gc.weighty = 0;
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.EAST;
        addUsingGBL(topPanel, pagesLabel, gc, 1, 2, 1, 1);

        //create comboPanel
        comboPanel = new JPanel();
        comboPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        // The filter panel, reachable through getComboBoxPanel, is wrapped in a scroll pane so it
        // can hold more than its 500 by 50 preferred size.
        comboSP = new JScrollPane(comboPanel);
        comboSP.setBorder(BorderFactory.createEtchedBorder());
        comboSP.setPreferredSize(new Dimension(500, 50));
        gc.weightx = 1;
        gc.weighty = 0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        addUsingGBL(topPanel, comboSP, gc, 2, 2, 3, 1);

        //construct cubetree
        treePane = new CubeTreePane(this);
        // Weighty 1 with weightx 0 lets the tree grow in height only, while the dimension pane
        // takes extra width.
        treePane.setPreferredSize(new Dimension(200, 300));
        gc.weightx = 0;
        gc.weighty = 1;
        gc.fill = GridBagConstraints.BOTH;
        addUsingGBL(topPanel, treePane, gc, 0, 3, 2, 1);

        JLabel label = new JLabel("Measures:");
        addUsingGBL(topPanel, label, gc, 0, 4, 2, 1);

        //construct measure list
        measList = new JList(new DefaultListModel());
        // The list starts with an empty DefaultListModel; its contents are filled through
        // getMeasureList.
        JComponent sp2 = new JScrollPane(measList);
        sp2.setPreferredSize(new Dimension(200, 80));
        gc.fill = GridBagConstraints.BOTH;
        addUsingGBL(topPanel, sp2, gc, 0, 5, 2, 1);

        //construct dimension panel
        dimPane = new DimensionPane(this);
        dimPane.setBorder(BorderFactory.createEtchedBorder());
        dimPane.setPreferredSize(new Dimension(500, 400));
        gc.weightx = 1;
        gc.weighty = 1;
        gc.fill = GridBagConstraints.BOTH;
        // The dimension pane spans three columns and three rows, so it sits beside the tree, the
        // measure label and the measure list together.
        addUsingGBL(topPanel, dimPane, gc, 2, 3, 3, 3);

        // Populating the tree queries the domain; a failure is only logged and the dialog still
        // opens, but the dimension pane then never receives the cube tree.
        try {
            treePane.populate();
            dimPane.setCubeTree(treePane.getCubeTree());
        }
        catch(Exception e) {
            ReportLog.print(e, 4);
        }

        //add action listeners
        dimPane.getDimTable().addMouseListener(drillListener);
        // The same DrillListener serves the dimension table, its header, the crosstab and the
        // chart pane, and tells them apart by event source.
        dimPane.getDimTable().getTableHeader().addMouseListener(drillListener);
        dimPane.getCrosstabTable().addMouseListener(drillListener);
        dimPane.getChartPane().addMouseListener(drillListener);

        //construct trash can
        dt = new TrashCanDropTarget();
        // The drop target above and this drag recognizer attach to trashCanBt and the cube tree,
        // so both must be created after those exist.
        ds = new TrashCanDragSource();
    }

    /**
     * get measure list
     */
    public JList getMeasureList() {
        return measList;
    }

    /**
     * Helper method for adding components to GridBagLayout
     */
    private void addUsingGBL(JPanel container, JComponent toAdd,
                             GridBagConstraints gbc,
                             int gridx, int gridy,
                             int gridwidth, int gridheight) {
        // The shared constraints are mutated before each add; GridBagLayout keeps its own copy, so
        // later changes leave earlier components in place.
        gbc.gridx = gridx;
        gbc.gridy = gridy;
        gbc.gridwidth = gridwidth;
        gbc.gridheight = gridheight;
        container.add(toAdd, gbc);
    }

    /**
     * create button in tool bar
     */
    private JButton createToolButton(DesignAction action) {
        // The dialog class is loaded by name on first use and cached in dialogClass. It is passed
        // to Common2D together with the action's icon resource, and the label is looked up in
        // Catalog again for the tooltip.
        JButton btn = Common2D.createToolButton(dialogClass == null ? 
           (dialogClass = loadClass("fendato.report.design.binding.AnalysisDialog")) : 
           dialogClass, action.getIconResource());
        btn.setToolTipText(Catalog.getString(action.getLabel()));
        btn.addActionListener(action);
        return btn;
    }

    /**
     * create Toggle Button in tool bar
     */
    private JToggleButton createToggleButton(DesignAction action) {
        JToggleButton btn = Common2D.createToolButton(dialogClass == null ?
            (dialogClass = loadClass("fendato.report.design.binding.AnalysisDialog")) :
            dialogClass, action.getIconResource(), false);
        btn.setToolTipText(Catalog.getString(action.getLabel()));
        btn.addActionListener(action);
        return btn;
    }

    /**
     * create cursor
     */
    private Cursor createCursor(DesignAction action) {
        // A null action yields a null cursor.
        if(action == null)
            return null;

        Toolkit tk = Toolkit.getDefaultToolkit();
        Image img = null;

        // The drill, 80/20 and delete tools use dedicated arrow images; any other action falls
        // back to its own icon image.
        if(action instanceof DrillDownAction)
            img = Common.getImage(this, DRILL_DW_ARROW_IMG);
        else if(action instanceof DrillUpAction)
            img = Common.getImage(this, DRILL_UP_ARROW_IMG);
        else if(action instanceof DrillByAction)
            img = Common.getImage(this, DRILL_BY_ARROW_IMG);
        else if(action instanceof DrillThroughAction)
            img = Common.getImage(this, DRILL_TH_ARROW_IMG);
        else if(action instanceof EightyTwentyAction)
            img = Common.getImage(this, EIGHTY_TWENTY_ARROW_IMG);
        else if(action instanceof TrashCanAction)
            img = Common.getImage(this, TRASH_CAN_ARROW_IMG);
        else
            img = action.getIconImage();

        // The hot spot is the top-left corner. The cursor's name is the action label, which the
        // tool actions and DrillListener later read back through getCursor().getName().
        return tk.createCustomCursor(img, new Point(0, 0), action.getLabel());
    }

    /**
     * initialize domain
     * @return true if data source was successfully chosen, false otherwise
     */
    private boolean initializeDomain(CubeBindingAttr attr) {
        // A cached domain ends the search at once; a null data source skips the cache.
        String datasrc = attr.getDatasource();
        domain = datasrc == null ? null : (XDomain) domainMap.get(datasrc);

        if(domain == null) {
            // With no data source named yet, an error is shown when none is available, a single
            // one is used silently, and the user chooses among several.
            if (datasrc == null || datasrc.equals("")) {
                String[] olaps = getAllOlapDatasources();
                if (olaps.length == 0) {
                    JOptionPane.showMessageDialog(this,
                    "There is no OLAP datasource.",
                    Catalog.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                if (olaps.length == 1) {
                    datasrc = olaps[0];
                    try {
                        domain = xengine.getDomain(datasrc);
                    }
                    catch (Exception exc) {
                        ReportLog.print(exc, 4);
                        return false;
                    }
                    // Caches the loaded domain and records the choice in the working attr, so a
                    // later Apply stores the data source in the element.
                    domainMap.put(datasrc, domain);
                    attr.setDatasource(datasrc);
                }
                else {
                    // A selection list dialog preselected with the first source; its height is
                    // padded by 50 pixels after pack.
                    JOptionPane pane = new JOptionPane("Please choose a datasource from the list",
                        JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
                    pane.setSelectionValues(olaps);
                    pane.setInitialSelectionValue(olaps[0]);
                    JDialog dialog = pane.createDialog(this, "Choose datasource");
                    dialog.pack();
                    dialog.setSize(dialog.getWidth(), dialog.getHeight() + 50);
                    pane.selectInitialValue();
                    // Blocks until the chooser closes, since dialogs created by JOptionPane are
                    // modal.
                    dialog.show();

                    String sds = (String) pane.getInputValue();
                    // Closing or cancelling leaves the input value as UNINITIALIZED_VALUE, which
                    // ends initialization with a null domain.
                    if (sds == JOptionPane.UNINITIALIZED_VALUE) {
                        domain = null;
                        return false;
                    }
                    try {
                        domain = xengine.getDomain(sds);
                    }
                    catch (Exception exc) {
                        ReportLog.print(exc, 4);
                        return false;
                    }
                    domainMap.put(sds, domain);
                    attr.setDatasource(sds);
                }
            }
            else {
                // A named data source missing from the cache is loaded directly, and the load
                // result decides the return value; on this path the domain is not added to
                // domainMap.
                try {
                    domain = xengine.getDomain(datasrc);
                }
                catch (Exception e) {
                    ReportLog.print(e, 4);
                }
                if (domain != null) {
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Get the names of all data sources whose domain contains cubes.
     */
    private String[] getAllOlapDatasources() {
        String[] allDs = null;
        String[] values = null;
        Vector vs = new Vector();

        // A failure to list names yields an empty array, which initializeDomain reports as no OLAP
        // data source.
        try {
            allDs = xengine.getDataSourceNames();
        }
        catch (Exception e) {
            ReportLog.print(e, 4);
            return new String[0];
        }

        if (allDs == null || allDs.length == 0) {
            return new String[0];
        }

        // Keeps only sources whose domain has at least one cube. For names a, b and c, where b has
        // no cubes and c throws, the result is {a}.
        for (int i=0; i<allDs.length; i++) {
            try {
                XDomain domain1 = xengine.getDomain(allDs[i]);
                if (domain1 == null) {
                }
                else if (domain1.getCubes().hasMoreElements()) {
                    vs.add(allDs[i]);
                }
            }
            catch (Exception e) {
                // data sources that fail to load are skipped
            }
        }

        values = new String[vs.size()];
        vs.toArray(values);
        return values;
    }

    /**
     * get cube binding attr
     */
    public CubeBindingAttr getCubeBindingAttr() {
        return attr;
    }

    /**
     * set cube binding attr
     */
    public void setCubeBindingAttr(CubeBindingAttr attr) {
        // Replaces the working copy that applyChanges will store in the element.
        this.attr = attr;
    }

    /**
     * get engine
     */
    public XRepository getEngine() {
        return xengine;
    }

    /**
     * get xdataservice
     */
    public XDataService getDataService()
    {
        return xdataservice;
    }

    /**
     * get domain
     */
    public XDomain getDomain() {
        return domain;
    }

    /**
     * set domain
     */
    public void setDomain(XDomain domain) {
        this.domain = domain;
    }

    /**
     * get comboBoxPanel
     */
    public JPanel getComboBoxPanel() {
        return comboPanel;
    }

   public JScrollPane getComboSP() {
    return comboSP;
   }

    /**
     * get dimension pane
     */
    public DimensionPane getDimensionPane() {
        return dimPane;
    }

    /**
     * get cubetree pane
     */
    public CubeTreePane getCubeTreePane() {
        return treePane;
    }

    /**
     * get cube element
     */
    public CubeElement getCubeElement() {
        return element;
    }

    /**
     * get drill listener
     */
    public DrillListener getDrillListener() {
        return drillListener;
    }

    /**
     * get drill across listener
     */
    public DrillAcrossListener getDrillAcrossListener() {
        return drillAcrossListener;
    }

    /**
     * apply changes to cube element
     */
    public void applyChanges() {
        // Requires a non-null element that is a CubeElementDef, and a runtime whose session
        // manager is a DesignSession.
        int displayType = dimPane.getDisplayType();

        // 2 is the chart view, 1 the table view
        if(displayType == 2) {
            // In chart view, the chart lens painted in the dimension pane is copied into the chart
            // element, and both the table element's binding and the crosstab part of attr are
            // cleared.
            element.setDisplayType(2);

            ChartPainter cpr = dimPane.getChartPainter();
            ChartElementDef cedef = (ChartElementDef) element.getChartElement();
            cedef.setChart(cpr.getChartLens());

            TableElementInfo tinfo = (TableElementInfo)((TableElementDef)
                element.getTableElement()).getElementInfo();
            tinfo.setBindingAttr(null);

            attr.clearCrosstabAttr();
        }
        else {
            // Every non-chart view stores display type 1 and clears the chart element's binding.
            element.setDisplayType(1);

            ChartElementDef cedef = (ChartElementDef) element.getChartElement();

            ChartElementInfo cinfo = (ChartElementInfo) cedef.getElementInfo();
            cinfo.setBindingAttr(null);

            // Only for value 1 are the crosstab settings dropped, so any other non-chart value
            // keeps them in attr.
            if(displayType == 1) {
                attr.clearCrosstabAttr();
            }
        }

        ((CubeElementDef) element).setBindingAttr(attr);

        // Metadata is refreshed only after the new binding is stored; a failure is logged and
        // leaves the stored binding in place.
        try {
            DesignSession ds = (DesignSession)runtime.getSessionManager();
            ds.populateMetaData(element.getCurrentElement());
        }
        catch(Exception ex) {
            ReportLog.print(ex, 4);
        }
    }

    public static void main(String[] args) {
        // Test harness: a frame whose button opens the dialog with no element, listener or runtime
        // and with systemOLAP true. Tool.show is called directly, so neither the Tool.isSrae()
        // check nor the domain check of show() applies.
        final JFrame testFrame = new JFrame();
        final Container testCP = new JPanel();
        final JButton testBT = new JButton("Click Me");
        testBT.setSize(100, 50);

        testFrame.setTitle("Dialog Test Frame");
        testFrame.setSize(400, 300);
        testFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        testFrame.getContentPane().add(testCP);
        testCP.setLayout(new BorderLayout());
        testCP.add(testBT, BorderLayout.CENTER);
        testFrame.pack();
        testFrame.setVisible(true);

        testBT.addActionListener(
                new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Tool.show(new AnalysisDialog(testFrame, "Analysis Dialog",
                    null, null, null, true));
            }
        });
    }

    static class CancelAction extends DesignAction {
        public CancelAction(AnalysisDialog dialog) {
            super(CANCEL, CANCEL_IMG, 'C');
            this.dialog = dialog;
        }

        /**
         * Cleans up both panes and disposes without calling applyChanges, so the element keeps the
         * binding from the last Apply or OK.
         */
        public void actionPerformed(ActionEvent evt) {
            dialog.treePane.cleanup();
            dialog.dimPane.cleanup();
            dialog.dispose();
        }

        private final AnalysisDialog dialog;
    }

    static class OkAction extends DesignAction {
        public OkAction(AnalysisDialog dialog) {
            super(OK_CHECK, OK_CHECK_IMG, 'O');
            this.dialog = dialog;
        }

        public void actionPerformed(ActionEvent evt) {
            // Applies first, then notifies the listener with the OK button's event, then cleans up
            // and disposes, so the listener runs against the updated element while the panes still
            // exist.
            dialog.applyChanges();

            if(dialog.listener != null) {
                dialog.listener.actionPerformed(evt);
            }

            dialog.treePane.cleanup();
            dialog.dimPane.cleanup();
            dialog.dispose();
        }

        private final AnalysisDialog dialog;
    }

    static class ApplyAction extends DesignAction {
        public ApplyAction(AnalysisDialog dialog) {
            // Passes no icon because Apply is a plain text button; unlike OK, it leaves the dialog
            // open and the panes intact.
            super(APPLY, null, 'A');
            this.dialog = dialog;
        }

        public void actionPerformed(ActionEvent evt) {
            dialog.applyChanges();

            if(dialog.listener != null) {
                dialog.listener.actionPerformed(evt);
            }
        }

        private final AnalysisDialog dialog;
    }

    static class TurnIntoTableAction extends DesignAction {
        public TurnIntoTableAction(AnalysisDialog dialog) {
            super(TO_TABLE, TO_TABLE_IMG, 'T');
            this.dialog = dialog;
        }

        public void actionPerformed(ActionEvent evt) {
            Object source = evt.getSource();

            // Acts only for clicks coming from its own tool button; the two actions below follow
            // the same rule.
            if(source == dialog.tableBt) {
                dialog.dimPane.turnIntoTable();
            }
        }

        private final AnalysisDialog dialog;
    }

    static class TurnIntoCrosstabAction extends DesignAction {
        public TurnIntoCrosstabAction(AnalysisDialog dialog) {
            super(TO_CROSSTAB, TO_CROSSTAB_IMG, 'R');
            this.dialog = dialog;
        }

        public void actionPerformed(ActionEvent evt) {
            Object source = evt.getSource();

            if(source == dialog.crosstabBt) {
                dialog.dimPane.turnIntoCrossTab();
            }
        }

        private final AnalysisDialog dialog;
    }

    static class TurnIntoChartAction extends DesignAction {
        public TurnIntoChartAction(AnalysisDialog dialog) {
            super(TO_CHART, TO_CHART_IMG, 'C');
            this.dialog = dialog;
        }

        public void actionPerformed(ActionEvent evt) {
            Object source = evt.getSource();

            if(source == dialog.chartBt) {
                dialog.dimPane.turnIntoChart();
            }
        }

        private final AnalysisDialog dialog;
    }

    static class TrashCanAction extends DesignAction {
        public TrashCanAction(AnalysisDialog dialog) {
            super(TRASH_CAN, TRASH_CAN_IMG, 'S');
            this.dialog = dialog;
        }

        public void actionPerformed(ActionEvent evt) {
            // Toggle rule: this tool's own cursor turns back to the default, and the default turns
            // into the delete cursor. Any other tool cursor leaves curs null, and setCursor(null)
            // makes a component use its parent's cursor.
            String cursorName = dialog.getCursor().getName();
            JTable dimTable = dialog.dimPane.getDimTable();
            Cursor curs = null;

            if(cursorName.equals(getLabel())) {
                curs = Cursor.getDefaultCursor();
            }
            else if(cursorName.equals(Cursor.getDefaultCursor().getName())) {
                curs = dialog.createCursor(this);
            }

            dialog.setCursor(curs);
            // The table header is a separate component with its own cursor, so it is set as well
            // for the tool to show over the header.
            dimTable.getTableHeader().setCursor(curs);
        }

        private final AnalysisDialog dialog;
    }

    static class FormulaAction extends DesignAction {
        public FormulaAction(AnalysisDialog dialog) {
            super(DERIVED_MEASURE, DERIVED_MEASURE_IMG, 'F');
            this.dialog = dialog;
        }

        public void actionPerformed(ActionEvent evt) {
            // Unlike the cursor tools, this acts at once by asking the pane to create a derived
            // measure.
            dialog.dimPane.createDerivedMeasure();
        }

        private final AnalysisDialog dialog;
    }

    static class EightyTwentyAction extends DesignAction {
        public EightyTwentyAction(AnalysisDialog dialog) {
            super(EIGHTY_TWENTY, EIGHTY_TWENTY_IMG, 'E');
            this.dialog = dialog;
        }

        public void actionPerformed(ActionEvent evt) {
            // Clicking the active tool again returns to the default cursor. Clicking it while
            // another tool is active switches straight to this one, for example from drill up to
            // 80/20 with no default step.
            String cursorName = dialog.getCursor().getName();
            JTable dimTable = dialog.dimPane.getDimTable();
            Cursor curs = null;

            if(cursorName.equals(getLabel())) {
                curs = Cursor.getDefaultCursor();
            }
            else {
                curs = dialog.createCursor(this);
            }

            dialog.setCursor(curs);
            dimTable.getTableHeader().setCursor(curs);
        }

        private final AnalysisDialog dialog;
    }

    static class PickToolAction extends DesignAction {
        public PickToolAction(AnalysisDialog dialog) {
            super(PICK_TOOL, PICK_TOOL_IMG, 'P');
            this.dialog = dialog;
        }

        public void actionPerformed(ActionEvent evt) {
            // Always resets to the default cursor, so clicks on the table, crosstab or chart no
            // longer match any tool in DrillListener.
            JTable dimTable = dialog.dimPane.getDimTable();
            Cursor curs = Cursor.getDefaultCursor();
            dialog.setCursor(curs);
            dimTable.getTableHeader().setCursor(curs);
        }

        private final AnalysisDialog dialog;
    }

    static class DrillDownAction extends DesignAction {
        public DrillDownAction(AnalysisDialog dialog) {
            super(DRILL_DW, DRILL_DW_IMG, 'D');
            this.dialog = dialog;
        }

        public void actionPerformed(ActionEvent evt) {
            // Same toggle as the 80/20 tool; the cursor named by this action's label marks drill
            // down as the active mode for DrillListener.
            String cursorName = dialog.getCursor().getName();
            JTable dimTable = dialog.dimPane.getDimTable();
            Cursor curs = null;

            if(cursorName.equals(getLabel())) {
                curs = Cursor.getDefaultCursor();
            }
            else {
                curs = dialog.createCursor(this);
            }

            dialog.setCursor(curs);
            dimTable.getTableHeader().setCursor(curs);
        }

        private final AnalysisDialog dialog;
    }

    static class DrillUpAction extends DesignAction {
        public DrillUpAction(AnalysisDialog dialog) {
            super(DRILL_UP, DRILL_UP_IMG, 'U');
            this.dialog = dialog;
        }

        public void actionPerformed(ActionEvent evt) {
            // Same toggle, making drill up the mode DrillListener dispatches on.
            String cursorName = dialog.getCursor().getName();
            JTable dimTable = dialog.dimPane.getDimTable();
            Cursor curs = null;

            if(cursorName.equals(getLabel())) {
                curs = Cursor.getDefaultCursor();
            }
            else {
                curs = dialog.createCursor(this);
            }

            dialog.setCursor(curs);
            dimTable.getTableHeader().setCursor(curs);
        }

        private final AnalysisDialog dialog;
    }

    static class DrillByAction extends DesignAction {
        public DrillByAction(AnalysisDialog dialog) {
            super(DRILL_BY, DRILL_BY_IMG, 'B');
            this.dialog = dialog;
        }

        public void actionPerformed(ActionEvent evt) {
            // Same toggle, making drill by the active mode.
            String cursorName = dialog.getCursor().getName();
            JTable dimTable = dialog.dimPane.getDimTable();
            Cursor curs = null;

            if(cursorName.equals(getLabel())) {
                curs = Cursor.getDefaultCursor();
            }
            else {
                curs = dialog.createCursor(this);
            }

            dialog.setCursor(curs);
            dimTable.getTableHeader().setCursor(curs);
        }

        private final AnalysisDialog dialog;
    }

    static class DrillThroughAction extends DesignAction {
        public DrillThroughAction(AnalysisDialog dialog) {
            super(DRILL_TH, DRILL_TH_IMG, 'T');
            this.dialog = dialog;
        }

        public void actionPerformed(ActionEvent evt) {
            // Same toggle, making drill through the active mode.
            String cursorName = dialog.getCursor().getName();
            JTable dimTable = dialog.dimPane.getDimTable();
            Cursor curs = null;

            if(cursorName.equals(getLabel())) {
                curs = Cursor.getDefaultCursor();
            }
            else {
                curs = dialog.createCursor(this);
            }

            dialog.setCursor(curs);
            dimTable.getTableHeader().setCursor(curs);
        }

        private final AnalysisDialog dialog;
    }

    /**
     * Makes the delete button a drop target for string payloads: a dropped "kind:index" string
     * removes the matching table column, crosstab header or crosstab measure. It is an inner class
     * so it can use the dialog's trashCanBt and dimPane.
     */
    class TrashCanDropTarget implements DropTargetListener {
        public TrashCanDropTarget() {
            // The DropTarget registers itself on trashCanBt with copy as the default action and is
            // active at once.
            new DropTarget(trashCanBt,
                DnDConstants.ACTION_COPY, this, true);
        }

        public void dragEnter(DropTargetDragEvent evt) {
            // Flavor support is checked only on entry, and acceptableType then holds for the over
            // and action change events of that drag.
            checkTransferType(evt);
            acceptOrRejectDrag(evt);
        }

        public void dragExit(DropTargetEvent evt) {
        }

        public void dragOver(DropTargetDragEvent evt) {
            acceptOrRejectDrag(evt);
        }

        public void drop(DropTargetDropEvent evt) {
            // Drops whose action lacks the copy bit are ignored.
            int dropAct = evt.getDropAction();

            if((dropAct & DnDConstants.ACTION_COPY) != 0) {
                Transferable t = evt.getTransferable();

                if(t != null) {
                    try {
                        evt.acceptDrop(DnDConstants.ACTION_COPY);
                        String cmd = (String) t.getTransferData(
                            DataFlavor.stringFlavor);
                        // The index is everything after the first colon; for example,
                        // "rowHeader:2" removes crosstab row header 2. A prefix not matched below
                        // still completes the drop but removes nothing.
                        int index = Integer.parseInt(
                            cmd.substring(cmd.indexOf(":") + 1));

                        if(cmd.startsWith("col:")) {
                            dimPane.removeDimensionOrMeasureOnTable(index);
                        }
                        else if(cmd.startsWith("rowHeader:")) {
                            dimPane.removeRowHeaderOnCrosstab(index);
                        }
                        else if(cmd.startsWith("colHeader:")) {
                            dimPane.removeColHeaderOnCrosstab(index);
                        }
                        else if(cmd.startsWith("measure:")) {
                            dimPane.removeMeasureOnCrosstab(index);
                        }

                        evt.dropComplete(true);
                    }
                    catch(Exception ex) {
                        // A payload that cannot be read as a string or an index that is not a
                        // number ends up here, and the drop is reported as failed.
                        evt.dropComplete(false);

                        ReportLog.print(ex, 4);

                        return;
                    }
                }
            }
        }

        public void dropActionChanged(DropTargetDragEvent evt) {
            acceptOrRejectDrag(evt);
        }

        private void checkTransferType(DropTargetDragEvent evt) {
            acceptableType = evt.isDataFlavorSupported(DataFlavor.stringFlavor);
        }

        /**
         * Accepts only string data from a source that offers copy. If the current action lacks
         * copy, the drag is still accepted as copy: for example, drop action MOVE with source
         * actions COPY_OR_MOVE is accepted as COPY. The result is true only when the current
         * action already includes copy.
         */
        private boolean acceptOrRejectDrag(DropTargetDragEvent evt) {
            boolean accepted = false;
            int dropAct = evt.getDropAction();
            int sourceAct = evt.getSourceActions();

            if(acceptableType && (sourceAct & DnDConstants.ACTION_COPY) != 0) {
                if((dropAct & DnDConstants.ACTION_COPY) == 0) {
                    evt.acceptDrag(DnDConstants.ACTION_COPY);
                }
                else {
                    evt.acceptDrag(dropAct);
                    accepted = true;
                }
            }
            else {
                evt.rejectDrag();
            }

            return accepted;
        }

        private boolean acceptableType;
    }

    class TrashCanDragSource implements DragGestureListener, DragSourceListener {
        /**
         * Registers a drag gesture recognizer on the cube tree with copy as the source action; the
         * listener methods below have empty bodies.
         */
        public TrashCanDragSource() {
            DragSource ds = DragSource.getDefaultDragSource();
            ds.createDefaultDragGestureRecognizer(
                treePane.getCubeTree(), DnDConstants.ACTION_COPY, this);
        }

        public void dragGestureRecognized(DragGestureEvent evt) {
        }

        public void dragEnter(DragSourceDragEvent evt) {
        }

        public void dragOver(DragSourceDragEvent evt) {
        }

        public void dragExit(DragSourceEvent evt) {
        }

        public void dropActionChanged(DragSourceDragEvent evt) {
        }

        public void dragDropEnd(DragSourceDropEvent evt) {
        }
    }

    class DrillAcrossListener implements ItemListener {
        public void itemStateChanged(ItemEvent evt) {
            // Only selections, not deselections, coming from combo boxes trigger a drill across.
            if(evt.getStateChange() == ItemEvent.SELECTED &&
               evt.getSource() instanceof JComboBox) {
                // The cursor is captured first and restored after drillAcross, so the active tool
                // survives the drill across.
                Cursor curs = getCursor();
                JComboBox cb = (JComboBox) evt.getSource();
                dimPane.drillAcross(cb, true);
                setCursor(curs);
                dimPane.getDimTable().getTableHeader().setCursor(curs);
            }
        }
    }

    static class DrillListener extends MouseAdapter {
        DrillListener(AnalysisDialog dialog) {
            this.dialog = dialog;
        }

        /**
         * Dispatches one click to a DimensionPane operation chosen by the cursor name, which is
         * the active tool, and by the clicked component. With the default cursor no branch matches
         * and nothing happens.
         */
        public void mouseClicked(MouseEvent evt) {
            Cursor cursor = dialog.getCursor();
            String cursorName = cursor.getName();
            JTable table = dialog.dimPane.getDimTable();
            JTable table2 = dialog.dimPane.getCrosstabTable();
            JPanel panel = dialog.dimPane.getChartPane();
            int row = 0;
            int col = 0;

            // Header clicks are handled as clicks on the dimension table; the dimension table's
            // header is the only header registered with this listener.
            if(evt.getSource() == table || evt.getSource() instanceof JTableHeader) {
                if(evt.getSource() instanceof JTableHeader) {
                    // A header click yields row 0, or row -1 for drill down; a drill down click on
                    // the header over column 2 calls drillDownOnTable(-1, 2).
                    col = table.columnAtPoint(evt.getPoint());
                    row = 0;

                    if(cursorName.equals(DRILL_DW)) {
                        row = -1;
                    }
                }
                else {
                    // rowAtPoint and columnAtPoint return -1 outside the cells, and that value is
                    // passed on unchanged.
                    row = table.rowAtPoint(evt.getPoint());
                    col = table.columnAtPoint(evt.getPoint());
                }

                if(cursorName.equals(DRILL_DW)) {
                    dialog.dimPane.drillDownOnTable(row, col);
                }
                else if(cursorName.equals(DRILL_UP)) {
                    dialog.dimPane.drillUpOnTable(row, col);
                }
                else if(cursorName.equals(DRILL_BY)) {
                    dialog.dimPane.drillByOnTable(row, col);
                }
                else if(cursorName.equals(DRILL_TH)) {
                    dialog.dimPane.drillThroughOnTable(row, col);
                }
                else if(cursorName.equals(TRASH_CAN)) {
                    // Delete on the table needs only the column, removing the dimension or measure
                    // shown there.
                    dialog.dimPane.removeDimensionOrMeasureOnTable(col);
                }
                else if(cursorName.equals(EIGHTY_TWENTY)) {
                    dialog.dimPane.eightyTwentyOnTable(row, col);
                }
            }
            else if(evt.getSource() == table2) {
                row = table2.rowAtPoint(evt.getPoint());
                col = table2.columnAtPoint(evt.getPoint());

                if(cursorName.equals(DRILL_DW)) {
                    dialog.dimPane.drillDownOnCrosstab(row, col);
                }
                else if(cursorName.equals(DRILL_UP)) {
                    dialog.dimPane.drillUpOnCrosstab(row, col);
                }
                else if(cursorName.equals(DRILL_BY)) {
                    dialog.dimPane.drillByOnCrosstab(row, col);
                }
                else if(cursorName.equals(DRILL_TH)) {
                    dialog.dimPane.drillThroughOnCrosstab(row, col);
                }
                else if(cursorName.equals(TRASH_CAN)) {
                    dialog.dimPane.removeDimensionOrMeasureOnCrosstab(row, col);
                }
                else if(cursorName.equals(EIGHTY_TWENTY)) {
                    dialog.dimPane.eightyTwentyOnCrosstab(row, col);
                }
            }
            else if(evt.getSource() == panel) {
                // Chart clicks pass the raw pixel coordinates within the chart pane.
                Point pt = evt.getPoint();
                double x = pt.getX();
                double y = pt.getY();

                if(cursorName.equals(DRILL_DW)) {
                    dialog.dimPane.drillDownOnChart(x, y);
                }
                else if(cursorName.equals(DRILL_UP)) {
                    dialog.dimPane.drillUpOnChart(x, y);
                }
                else if(cursorName.equals(DRILL_BY)) {
                    dialog.dimPane.drillByOnChart(x, y);
                }
                else if(cursorName.equals(DRILL_TH)) {
                    dialog.dimPane.drillThroughOnChart(x, y);
                }
                else if(cursorName.equals(TRASH_CAN)) {
                    dialog.dimPane.removeDimensionOrMeasureOnChart(x, y);
                }
                else if(cursorName.equals(EIGHTY_TWENTY)) {
                    dialog.dimPane.eightyTwentyOnChart(x, y);
                }
            }

            // Restores the cursor captured before the operation, so the tool stays active for the
            // next click.
            dialog.setCursor(cursor);
            dialog.dimPane.getDimTable().getTableHeader().setCursor(cursor);
        }

        private final AnalysisDialog dialog;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so the button factories
     * need no try block.
     */
    static Class loadClass(String clsname) {
      try {
         return Class.forName(clsname);
      }
      catch(ClassNotFoundException ex) {
         throw new NoClassDefFoundError(ex.getMessage());
      }
   }

   /**
    * Set lazily by the button factories and shared by all dialogs, so the class is looked up once
    * per process.
    */
   static Class dialogClass;
}
