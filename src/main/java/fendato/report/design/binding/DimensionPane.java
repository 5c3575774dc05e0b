package fendato.report.design.binding;

import fendato.report.ChartElement;
import fendato.report.ChartPainter;
import fendato.report.Common;
import fendato.report.CubeElement;
import fendato.report.ReportLog;
import fendato.report.TableLens;
import fendato.report.chart.ChartDescriptor;
import fendato.report.filter.CrossTabFilter;
import fendato.report.internal.binding.ChartOption;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.binding.CubeBindingAttr;
import fendato.report.internal.binding.DerivedMeasureRef;
import fendato.report.internal.binding.DimensionRef;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.MeasureRef;
import fendato.report.internal.binding.TableOption;
import fendato.report.lens.DefaultChartLens;
import fendato.report.lens.swing.TableModelLens;
import fendato.uql.XCube;
import fendato.uql.XCubeMember;
import fendato.uql.XDataService;
import fendato.uql.XDimension;
import fendato.uql.XDomain;
import fendato.uql.XDynamicQuery;
import fendato.uql.XNode;
import fendato.uql.XRepository;
import fendato.uql.XTableNode;
import fendato.uql.erm.AbstractDataRef;
import fendato.uql.erm.DataRef;
import fendato.uql.internal.OlapMessage;
import fendato.uql.util.gui.XNodeTransferable;
import fendato.uql.util.gui.XNodeTree;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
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
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * DimensionPane displays tabular result. Depending on the display type,
 * the result can be viewed as plain data, as charts, or even as a cross-tabulated
 * report.  Most of the user's interaction with the result is in DimensionPane.
 * For example the user may right mouse click in a cell to perform OLAP transformation
 * like drill down/across.
 */
public class DimensionPane extends JPanel {
	public static final int TABLE = 1;
	public static final int CHART = 2;
	public static final int CROSSTAB = 3;

	// owner dialog
	private AnalysisDialog dialog;

	// derived measure dialog
	private DerivedMeasureDialog meaDialog;

	// chart element for chart display
	private CubeElement cubeElem;

	// flag to indicate the current viewing mode: tabular, chart, or cross-tab
	private int displayType;

	// three views of query result
	private JScrollPane dataPane;
	private JTable dataTable;
	private DimTableModel dataModel;
	private DimTableModel etModel; // for 80/20 analysis
	private JScrollPane crossTabPane;
	private DimTable crossTabTable;
	private DimTableModel crossTabModel;
	private ChartPainter chartPainter;
	private ChartPanel chartPane;

	// drag and drop utilities
	private DimensionDropTarget dt;
	private DataTableDragSource ds;
	private CrossTabDnD ctabDnd;

	// tree represents the original cube metadata tree in cube explorer
	private XNodeTree cubeTree;

	// map dimension name to vector of combobox models it has set
	private Hashtable dimMap;

	// binding model
	private CubeBindingAttr cubeAttr;

	// xml engine here is shared by the part under this dialog
	private XRepository xengine;

	// domain cached, derived from xengine
	private XDomain domain;

	// cube connection
	private XDataService conn;

	// pop-up menu for actions
	private JPopupMenu actionMenu;

	// menu items
	private JMenuItem menuDrillDn;
	private JMenuItem menuDrillUp;
	private JMenuItem menuDrillBy;
	private JMenuItem menuDrillTh;
	private JMenuItem menuEiTw;
	private JMenuItem menuCancel;

	// listener for popup menu
	private DrillMenuListener menuListener;

	/**
	 * DimensionDropTarget handles dropping node from cube explorer tree
	 * into the dimension pane as well as column drag, column drop within
	 * dimension table.
	 */
	class DimensionDropTarget implements DropTargetListener {
		/** drop targets */
		private DropTarget tableTarget;

		private DropTarget tblHeaderTarget;
		private DropTarget dataPaneTarget;
		private DropTarget ctabTarget;
		private DropTarget ctabPaneTarget;
		private DropTarget chartPaneTarget;

		private boolean acceptableType;

		/** Constructor */
		public DimensionDropTarget() {
			tableTarget = new DropTarget(dataTable, DnDConstants.ACTION_COPY,
					this, true);
			tblHeaderTarget = new DropTarget(dataTable.getTableHeader(),
					DnDConstants.ACTION_COPY, this, true);
			dataPaneTarget = new DropTarget(dataPane.getViewport(),
					DnDConstants.ACTION_COPY, this, true);
			chartPaneTarget = new DropTarget(chartPane,
					DnDConstants.ACTION_COPY, this, true);
			ctabPaneTarget = new DropTarget(crossTabPane.getViewport(),
					DnDConstants.ACTION_COPY, this, true);
		}

		//DropTargetListener implementation-----------------------
		public void dragEnter(DropTargetDragEvent dtde) {
			checkTransferType(dtde);
			acceptOrRejectDrag(dtde);
		}

		public void dragExit(DropTargetEvent dte) {
		}

		public void dragOver(DropTargetDragEvent dtde) {
			acceptOrRejectDrag(dtde);
		}

		public void drop(DropTargetDropEvent dtde) {
			int dropAction = dtde.getDropAction();

			if ((dropAction & DnDConstants.ACTION_COPY) != 0) {
				Transferable tr = dtde.getTransferable();

				if (tr == null) {
					return;
				}

				// if an object has to be transferred
				DataFlavor[] fl = tr.getTransferDataFlavors();

				// node transfers arrive as a LinkedList
				if (fl[0] == XNodeTransferable.xnodeFlavor) {
					LinkedList nodeList = null;

					try {
						nodeList = (LinkedList) tr
								.getTransferData(XNodeTransferable.xnodeFlavor);
					} catch (Exception e) {
						dtde.dropComplete(false);
						ReportLog.print(e, 4);

						return;
					}

					XNode node = (XNode) nodeList.get(0);

					if (node != null)
						addNodeToTable(node);
				} // end if(fl[0]==...
				else if (fl[0] == DataFlavor.stringFlavor) { // transfer column
					String data = null;

					try {
						data = (String) tr
								.getTransferData(DataFlavor.stringFlavor);
					} catch (Exception e) {
						dtde.dropComplete(false);
						ReportLog.print(e, 4);

						return;
					}

					if (data.startsWith("col:") && getDisplayType() == TABLE) {
						int fromIndex = Integer.parseInt(data.substring(data
								.indexOf(":") + 1));
						Point p = dtde.getLocation();
						int toIndex = dataTable.columnAtPoint(p);

						if (fromIndex == toIndex)
							return;

						String srcColName = dataTable.getColumnName(fromIndex);
						String destColName = dataTable.getColumnName(toIndex);

						if (cubeAttr.getDimensionByName(srcColName) != null
								&& cubeAttr.getDimensionByName(destColName) != null) {
							// Dropping onto the column right after the source is handled by moving
							// the target back into the source's slot; this swaps the two adjacent
							// columns instead of reinserting the source at a position one to the
							// right.
							if (toIndex == fromIndex + 1)
								cubeAttr.moveDimension(destColName, fromIndex);
							else
								cubeAttr.moveDimension(srcColName, toIndex);
						} else if (cubeAttr.getMeasureByName(srcColName) != null
								&& cubeAttr.getMeasureByName(destColName) != null) {
							// Same adjacent-column swap rule as for dimensions. A column is only
							// moved within its own group; mixing a dimension and a measure returns
							// without a change.
							if (toIndex == fromIndex + 1)
								cubeAttr.moveMeasure(destColName, fromIndex);
							else
								cubeAttr.moveMeasure(srcColName, toIndex);
						} else
							return;

						// Without both a dimension and a measure no query can run, so only the
						// headers are renamed to the new order in the binding model.
						if (!isSelectionExecutable(cubeAttr)) {
							// only update the column headers
							int colCount = cubeAttr.getSelectionCount();
							Object[] ids = new Object[colCount];
							AbstractDataRef[] dims;
							dims = cubeAttr.getAllDimensions();

							// With no dimensions the selection holds only measures, so the headers
							// come from the measure list.
							if (dims == null || dims.length == 0) {
								dims = cubeAttr.getAllMeasures();
							}

							for (int i = 0; i < colCount; i++)
								ids[i] = dims[i].getAttribute();

							DefaultTableModel tm = (DefaultTableModel) dataTable
									.getModel();
							tm.setColumnIdentifiers(ids);

							return;
						}

						executeAndDisplay(cubeAttr);
					}
				}
			}
		}

		public void dropActionChanged(DropTargetDragEvent dtde) {
			acceptOrRejectDrag(dtde);
		}

		private void checkTransferType(DropTargetDragEvent dtde) {
			this.acceptableType = (dtde
					.isDataFlavorSupported(DataFlavor.stringFlavor) || dtde
					.isDataFlavorSupported(XNodeTransferable.xnodeFlavor));
		}

		private boolean acceptOrRejectDrag(DropTargetDragEvent dtde) {
			boolean ret = false;
			int dropAction = dtde.getDropAction();
			int srcActions = dtde.getSourceActions();
			boolean isAcceptable = false;

			if ((acceptableType) && ((srcActions & DnDConstants.ACTION_COPY) != 0)) {
				isAcceptable = true;
			}

			if (!isAcceptable) {
				dtde.rejectDrag();
			} else {
				// force a copy if the drop action is not a copy
				if ((dropAction & DnDConstants.ACTION_COPY) == 0) {
					dtde.acceptDrag(DnDConstants.ACTION_COPY);
				} else {
					dtde.acceptDrag(dropAction);
					ret = true;
				}
			}

			return ret;
		} // end acceptOrRejectDrag
	}

	/**
	 * DataTableDragSource handles dragging node from JTable header (header only)
	 * and drop in the same table header for move column.
	 */
	class DataTableDragSource implements DragGestureListener, DragSourceListener {
		public DataTableDragSource() {
			JTableHeader th = dataTable.getTableHeader();
			DragSource theSource = DragSource.getDefaultDragSource();
			theSource.createDefaultDragGestureRecognizer(th,
					DnDConstants.ACTION_COPY, this);
		}

		public void dragGestureRecognized(DragGestureEvent dge) {
			Component c = dataTable.getTableHeader();
			Point p = dge.getDragOrigin();
			int col = dataTable.columnAtPoint(p);

			if (col >= 0) {
				// The column index travels as the text "col:<index>"; the table's drop handler
				// parses it.
				String colStr = "col:" + Integer.toString(col);
				Cursor cur = c.getCursor();

				// No drag starts while the header shows a resize cursor, so column resizing is not
				// read as a column move.
				if (cur.getType() == Cursor.E_RESIZE_CURSOR
						|| cur.getType() == Cursor.W_RESIZE_CURSOR)
					return;

				StringSelection text = new StringSelection(colStr);
				dge.startDrag(DragSource.DefaultCopyDrop, text, this);
			}
		}

		public void dragEnter(DragSourceDragEvent dsde) {
		}

		public void dragOver(DragSourceDragEvent dsde) {
		}

		public void dragExit(DragSourceEvent dse) {
		}

		public void dropActionChanged(DragSourceDragEvent dsde) {
		}

		public void dragDropEnd(DragSourceDropEvent dsde) {
		}
	}

	/**
	 * CrossTabDnD handles dragging node or node-data (string) from JTable
	 * data cell and drop in cross table data cell for row/column switch.
	 */
	class CrossTabDnD implements DragGestureListener, DragSourceListener,
			DropTargetListener {
		/** drag sources */
		private DragSource tableSource;
		private DropTarget tableTarget;
		private boolean acceptableType;

		/** Constructor */
		public CrossTabDnD() {
			tableSource = DragSource.getDefaultDragSource();
			tableSource.createDefaultDragGestureRecognizer(crossTabTable,
					DnDConstants.ACTION_COPY, this);
			tableTarget = new DropTarget(crossTabTable,
					DnDConstants.ACTION_COPY, this, true);
		}

		//DragGestureListener implementation-----------------------
		public void dragGestureRecognized(DragGestureEvent dge) {
			Point p = dge.getDragOrigin();
			int col = crossTabTable.columnAtPoint(p);
			int row = crossTabTable.rowAtPoint(p);
			CrosstabAttr cattr = cubeAttr.getCrosstabAttr();
			int rowHeaderCount = cattr.getRowHeaderCount();
			int colHeaderCount = cattr.getColHeaderCount();
			Cursor cur = crossTabTable.getCursor();

			// No drag starts over a column edge, so crosstab column resizing still works.
			if (cur.getType() == Cursor.E_RESIZE_CURSOR
					|| cur.getType() == Cursor.W_RESIZE_CURSOR)
				return;

			// The drag text names what was grabbed: "rowHeader:<column>", "colHeader:<row>", or
			// "measure:<index>". Clicks in the top-left corner start no drag.
			if (col < rowHeaderCount && row >= colHeaderCount) {
				String str = "rowHeader" + ":" + col;
				StringSelection text = new StringSelection(str);
				dge.startDrag(DragSource.DefaultCopyDrop, text, this);
			} else if (col >= rowHeaderCount && row < colHeaderCount) {
				String str = "colHeader" + ":" + row;
				StringSelection text = new StringSelection(str);
				dge.startDrag(DragSource.DefaultCopyDrop, text, this);
			} else if (col < rowHeaderCount || row < colHeaderCount)
				return;
			else {
				int measIndex = getMeasureIndices().length;
				// Measure cells cycle down the rows, one row per selected measure, so the row
				// offset below the column headers modulo the measure count gives the measure's
				// position. Example: 3 measures, 2 header rows, row 7 gives (7 - 2) % 3 = 2. A
				// zero measure count would throw an ArithmeticException here.
				measIndex = (row - colHeaderCount) % measIndex;
				String str = "measure" + ":" + measIndex;
				StringSelection text = new StringSelection(str);
				dge.startDrag(DragSource.DefaultCopyDrop, text, this);
			}
		}

		//DragSourceListener implementation-----------------------
		public void dragEnter(DragSourceDragEvent dsde) {
		}

		public void dragOver(DragSourceDragEvent dsde) {
		}

		public void dragExit(DragSourceEvent dse) {
		}

		public void dropActionChanged(DragSourceDragEvent dsde) {
		}

		public void dragDropEnd(DragSourceDropEvent dsde) {
		}

		//DropTargetListener implementation-----------------------
		public void dragEnter(DropTargetDragEvent dtde) {
			checkTransferType(dtde);
			acceptOrRejectDrag(dtde);
		}

		public void dragExit(DropTargetEvent dte) {
		}

		public void dragOver(DropTargetDragEvent dtde) {
			acceptOrRejectDrag(dtde);
		}

		public void drop(DropTargetDropEvent dtde) {
			int dropAction = dtde.getDropAction();

			if ((dropAction & DnDConstants.ACTION_COPY) != 0) {
				Transferable tr = dtde.getTransferable();

				if (tr == null)
					return;

				// if an object has to be transferred
				DataFlavor[] fl = tr.getTransferDataFlavors();

				// are we transferring a node?
				if (fl[0] == XNodeTransferable.xnodeFlavor) {
					try {
						LinkedList obtainedNodes = (LinkedList) tr
								.getTransferData(XNodeTransferable.xnodeFlavor);
						XNode node = (XNode) obtainedNodes.get(0);

						if (node != null)
							addNodeToTable(node);
					} // end try
					catch (Exception e) {
						dtde.dropComplete(false);
						ReportLog.print(e, 4);
					}

					return;
				} else {
					String data = null;

					try { // otherwise we are dealing with a string
						data = (String) tr
								.getTransferData(DataFlavor.stringFlavor);
					} catch (Exception e) {
						dtde.dropComplete(false);
						ReportLog.print(e, 4);

						return;
					}

					// Only header drags can be dropped; a measure drag is ignored.
					if (data == null
							|| (!data.startsWith("rowHeader") && !data
									.startsWith("colHeader")))
						return;

					Point p = dtde.getLocation();
					int col = crossTabTable.columnAtPoint(p);
					int row = crossTabTable.rowAtPoint(p);
					CrosstabAttr cattr = cubeAttr.getCrosstabAttr();
					int rowHeaderCount = cattr.getRowHeaderCount();
					int colHeaderCount = cattr.getColHeaderCount();

					if (col < rowHeaderCount && row >= colHeaderCount
							&& data.startsWith("colHeader:")) {
						int pos = data.lastIndexOf(":");
						String str = data.substring(pos + 1);
						int colHeaderIndex = Integer.parseInt(str);
						Field colHeader = cattr.getColHeader(colHeaderIndex);
						cattr.removeColHeader(colHeaderIndex);
						cattr.addRowHeader(colHeader);

						// A crosstab needs at least one column header; if the move emptied them,
						// the first row header is moved back to the column side.
						if (cattr.getColHeaders().length <= 0) {
							Field rowHeader = cattr.getRowHeader(0);
							cattr.removeRowHeader(0);
							cattr.addColHeader(rowHeader);
						}
					} else if (col >= rowHeaderCount && row < colHeaderCount
							&& data.startsWith("rowHeader:")) {
						int pos = data.lastIndexOf(":");
						String str = data.substring(pos + 1);
						int rowHeaderIndex = Integer.parseInt(str);
						Field rowHeader = cattr.getRowHeader(rowHeaderIndex);
						cattr.removeRowHeader(rowHeaderIndex);
						cattr.addColHeader(rowHeader);

						// Mirror rule: keeps at least one row header by moving the first column
						// header back.
						if (cattr.getRowHeaders().length <= 0) {
							Field colHeader = cattr.getColHeader(0);
							cattr.removeColHeader(0);
							cattr.addRowHeader(colHeader);
						}
					}

					// Rebuilds the crosstab from the changed header lists. This runs even when the
					// drop matched neither branch.
					turnIntoCrossTab();
				}
			}
		}

		public void dropActionChanged(DropTargetDragEvent dtde) {
			acceptOrRejectDrag(dtde);
		}

		private void checkTransferType(DropTargetDragEvent dtde) {
			this.acceptableType = (dtde
					.isDataFlavorSupported(DataFlavor.stringFlavor) || dtde
					.isDataFlavorSupported(XNodeTransferable.xnodeFlavor));
		}

		private boolean acceptOrRejectDrag(DropTargetDragEvent dtde) {
			boolean ret = false;
			int dropAction = dtde.getDropAction();
			int srcActions = dtde.getSourceActions();
			boolean isAcceptable = false;

			if ((acceptableType) && ((srcActions & DnDConstants.ACTION_COPY) != 0)) {
				isAcceptable = true;
			}

			if (!isAcceptable) {
				dtde.rejectDrag();
			} else {
				// force a copy if the drop action is not a copy
				if ((dropAction & DnDConstants.ACTION_COPY) == 0) {
					dtde.acceptDrag(DnDConstants.ACTION_COPY);
				} else {
					dtde.acceptDrag(dropAction);
					ret = true;
				}
			}

			return ret;
		} // end acceptOrRejectDrag
	}

	/**
	 * DimTableModel extends DefaultTableModel, it fills itself from a table
	 * lens and does not allow table editing.
	 */
	static class DimTableModel extends DefaultTableModel {
		private TableLens lens;
		private final DimensionPane owner;

		/** Constructor */
		DimTableModel(DimensionPane owner) {
			this.owner = owner;
		}

		/** setLens() */
		public void setLens(TableLens lens) {
			this.lens = lens;
			clearModel();
			populateModel();
		}

		/** addColumn() */
		public void addColumn(Object columnIdentifier, Vector columnData) {
			super.addColumn(columnIdentifier, columnData);
			resize();
		}

		/** addColumn() */
		public void addColumn(Object columnIdentifier) {
			super.addColumn(columnIdentifier);
			resize();
		}

		/** setColumnIdentifiers() */
		public void setColumnIdentifiers(Object[] nc) {
			super.setColumnIdentifiers(nc);
			resize();
		}

		public int totalSize() {
			TableColumnModel tcmodel = owner.dataTable.getColumnModel();
			int totalWidth = 0;

			for (int r = 0; r < tcmodel.getColumnCount(); r++) {
				int size = 0;

				for (int c = 0; c < getRowCount(); c++) {
					if (getValueAt(c, r) != null)
						size = (int) Math.max(size, Common.stringWidth(
								getValueAt(c, r).toString(), owner.getFont()));
				}

				tcmodel.getColumn(r).setWidth(size);
				totalWidth += size;
			}

			return totalWidth;
		}

		/**
		 * Turns off auto-resize when the content is wider than the viewport, so a horizontal
		 * scrollbar appears instead of squeezed columns.
		 */
		public void resize() {
			if (totalSize() > owner.dataPane.getViewport().getViewSize().getWidth()) {
				owner.dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			} else {
				owner.dataTable
						.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			}
		}

		// the first row of a non-crosstab lens holds the column headers
		private void populateModel() {
			int rowCount = lens.getRowCount();
			int colCount = lens.getColCount();
			setColumnCount(colCount);

			Object[] rd = new Object[colCount];

			for (int i = 0; i < rowCount; i++) {
				for (int j = 0; j < colCount; j++) {
					rd[j] = lens.getObject(i, j);
				}

				// In a plain lens, row 0 holds the headers and becomes the column identifiers. A
				// CrossTabFilter lens keeps its header rows as data.
				if ((lens instanceof CrossTabFilter) || (i != 0))
					addRow(rd);
				else
					setColumnIdentifiers(rd);
			}
		}

		private void clearModel() {
			int rowCount = getRowCount();

			if (rowCount > 0) {
				for (int i = 0; i < rowCount; i++) {
					// Always removes row 0 because the later rows shift up after each removal.
					removeRow(0);
				}
			}
		}

		public boolean isCellEditable(int row, int column) {
			return false;
		}
	}

	private static class DimTable extends JTable {
		private final DimensionPane owner;

		/** Constructor */
		public DimTable(DimensionPane owner, DefaultTableModel model) {
			super(model);
			this.owner = owner;
		}

		protected void configureEnclosingScrollPane() {
		}

		protected void unconfigureEnclosingScrollPane() {
		}

		public boolean isCellEditable(int rowIndex, int vColIndex) {
			return false;
		}

		public void changeSelection(int rowIndex, int columnIndex,
									boolean toggle, boolean extend) {
			// Selection is skipped while a header column is being resized, so dragging a column
			// edge does not also select cells.
			if (getTableHeader() == null || getTableHeader().getResizingColumn() == null)
				super.changeSelection(rowIndex, columnIndex, toggle, extend);
		}
	}

	private static class ColumnListener extends MouseInputAdapter {
		/**
		 * Records the last mouse press position in screen coordinates.
		 */
		private Point last;

		/**
		 * The currently active table, the table containing the separator being
		 * dragged.
		 */
		private JTable table;

		/**
		 * Whether a column is being resized.
		 */
		private boolean active;

		/**
		 * Index of the column being resized.
		 */
		private int column;

		/**
		 * Cursor before resizing.
		 */
		private Cursor savedCursor;

		private static final int MAGIC_WIDTH = 5;

		/**
		 * Whether we're using straight delta or delta relative to the column width.
		 */
		private static final boolean RELATIVE = false;

		/**
		 * Default constructor.
		 */
		public ColumnListener() {
		}

		public void mousePressed(MouseEvent e) {
			if (SwingUtilities.isLeftMouseButton(e)
					&& e.getComponent().isEnabled()) {
				JTable table = (JTable) e.getComponent();

				if (table.isRequestFocusEnabled())
					table.requestFocus();

				int row = table.rowAtPoint(e.getPoint());
				int c = table.columnAtPoint(e.getPoint());

				if (c != -1) {
					Rectangle r = table.getCellRect(-1, c, true);
					boolean l2r = table.getComponentOrientation()
							.isLeftToRight();

					// A press within MAGIC_WIDTH pixels of a cell edge, capped at half the cell
					// width, starts a resize. In right-to-left layout the column to the left of
					// the edge is resized, and no resize starts before column 0.
					if ((r.x + r.width - e.getX()) < Math.min(r.width / 2,
							MAGIC_WIDTH)) {
						active = true;

						if (!l2r)
						{
							if (--c == -1)
								active = false;
						}
					} else if ((e.getX() - r.x) < MAGIC_WIDTH)
					{
						active = true;

						if (l2r) {
							if (--c == -1)
								active = false;
						}
					}

					if (active) {
						savedCursor = e.getComponent().getCursor();
						e.getComponent().setCursor(
								new Cursor(Cursor.W_RESIZE_CURSOR));
						this.column = c;
						this.table = table;
						this.table.getTableHeader().setResizingColumn(
								this.table.getColumnModel().getColumn(c));
						last = e.getPoint();
						SwingUtilities.convertPointToScreen(last,
								e.getComponent());
					}
				}
			}
		}

		public void mouseReleased(MouseEvent e) {
			if (SwingUtilities.isLeftMouseButton(e) && active) {
				active = false;
				table.getTableHeader().setResizingColumn(null);
				table = null;
				last = null;
				column = -1;
				e.getComponent().setCursor(savedCursor);
			}
		}

		public void mouseDragged(MouseEvent e) {
			if (active) {
				Point screen = e.getPoint();
				SwingUtilities.convertPointToScreen(screen, e.getComponent());

				boolean l2r = table.getComponentOrientation()
							.isLeftToRight();
				int dx = l2r ? 1
						: -1;
				int delta = (screen.x - last.x) * dx;

				TableColumn column = table.getTableHeader().getResizingColumn();

				// Keeps the width between the column's minimum and maximum; last.x moves by the
				// clamped delta so the cursor and the edge stay together.
				if (!RELATIVE) {
					if (delta < 0)
						delta = -Math.min(-delta, column.getWidth()
								- column.getMinWidth());
					else
						delta = Math.min(delta, column.getMaxWidth()
								- column.getWidth());
				}

				column.setWidth(column.getWidth() + delta);
				last.x += delta;

				Rectangle r = table.getVisibleRect();
				Rectangle r2 = table.getCellRect(-1, this.column, true);
				// Scrolls to keep a strip 2 * MAGIC_WIDTH wide around the edge being dragged in
				// view.
				r.x = l2r ? r2.x + r2.width
						: r2.x;
				r.x -= MAGIC_WIDTH;
				r.width = MAGIC_WIDTH * 2;
				table.scrollRectToVisible(r);
			}
		}
	}

	/**
	 * Internal class used to draw chart painter
	 */
	static class ChartPanel extends JPanel {
		ChartPainter painter;
		private final DimensionPane owner;

		ChartPanel(DimensionPane owner) {
			this.owner = owner;
			this.painter = null;
		}

		// overriden method
		public void paintComponent(Graphics g) {
			super.paintComponent(g);

			if (painter != null)
				painter.paint(g, 0, 0, owner.getWidth() - 5, owner.getHeight() - 5);
		}

		public ChartPainter getChartPainter() {
			return painter;
		}

		public void setChartPainter(ChartPainter painter) {
			this.painter = painter;
		}
	}

	/**
	 * Mouse click listener for popup menu
	 */
	private static class DrillMenuListener extends MouseAdapter implements
			ActionListener {
		private final DimensionPane owner;

		/**
		 * Record mouse click position
		 */
		private Point actionPoint;

		private DrillMenuListener(DimensionPane owner) {
			this.owner = owner;
		}

		public void mouseClicked(MouseEvent e) {
			// react to a left or right mouse button click
			if ((e.getModifiers() & (InputEvent.BUTTON1_MASK | InputEvent.BUTTON3_MASK)) != 0) {
				// A changed cursor means a column resize or a query is in progress, so no menu is
				// shown.
				if (owner.getCursor() != Cursor.getDefaultCursor())
					return;

				actionPoint = e.getPoint();

				int x = (int) actionPoint.getX();
				int y = (int) actionPoint.getY();
				owner.actionMenu.show((Component) e.getSource(), x, y);

				// set all unavailable options to disabled state
				// enabling them only if appropriate, or else they remain disabled
				owner.menuDrillDn.setEnabled(false);
				owner.menuDrillUp.setEnabled(false);
				owner.menuDrillBy.setEnabled(false);
				owner.menuDrillTh.setEnabled(false);
				owner.menuEiTw.setEnabled(false);

				if (owner.isDimensionAtPoint(actionPoint)) {
					if (owner.isDimensionCellAtPoint(actionPoint)) {
						owner.menuDrillDn.setEnabled(true);
					}

					owner.menuDrillUp.setEnabled(true);
					owner.menuDrillBy.setEnabled(true);
				}

				if (owner.isMeasureAtPoint(actionPoint)) {
					owner.menuDrillTh.setEnabled(true);
					owner.menuEiTw.setEnabled(true);
				}
			}
		}

		public void actionPerformed(ActionEvent evt) {
			// get the object that generated the event
			Object obj = evt.getSource();
			int type = owner.getDisplayType(); // can be TABLE, CROSSTAB, or CHART

			int row = -1;
			int col = -1;
			double x = 0.0;
			double y = 0.0;

			if (type == TABLE) {
				row = owner.dataTable.rowAtPoint(actionPoint);
				col = owner.dataTable.columnAtPoint(actionPoint);
			} else if (type == CHART) {
				x = actionPoint.getX();
				y = actionPoint.getY();
			} else if (type == CROSSTAB) {
				row = owner.crossTabTable.rowAtPoint(actionPoint);
				col = owner.crossTabTable.columnAtPoint(actionPoint);
			} else {
				return;
			}

			if (obj == owner.menuDrillDn) {
				if (type == TABLE)
					owner.drillDownOnTable(row, col);
				else if (type == CHART)
					owner.drillDownOnChart(x, y);
				else if (type == CROSSTAB)
					owner.drillDownOnCrosstab(row, col);
			} else if (obj == owner.menuDrillUp) {
				if (type == TABLE)
					owner.drillUpOnTable(row, col);
				else if (type == CHART)
					owner.drillUpOnChart(x, y);
				else if (type == CROSSTAB)
					owner.drillUpOnCrosstab(row, col);
			} else if (obj == owner.menuDrillBy) {
				if (type == TABLE)
					owner.drillByOnTable(row, col);
				else if (type == CHART)
					owner.drillByOnChart(x, y);
				else if (type == CROSSTAB)
					owner.drillByOnCrosstab(row, col);
			} else if (obj == owner.menuDrillTh) {
				if (type == TABLE)
					owner.drillThroughOnTable(row, col);
				else if (type == CHART)
					owner.drillThroughOnChart(x, y);
				else if (type == CROSSTAB)
					owner.drillThroughOnCrosstab(row, col);
			} else if (obj == owner.menuEiTw) {
				if (type == TABLE)
					owner.eightyTwentyOnTable(row, col);
				else if (type == CHART)
					owner.eightyTwentyOnChart(x, y);
				else if (type == CROSSTAB)
					owner.eightyTwentyOnCrosstab(row, col);
			} else if (obj == owner.menuCancel) {
			}
		}

		public Point getActionPoint() {
			return actionPoint;
		}
	}

	/**
	 * Constructor
	 */
	public DimensionPane(AnalysisDialog dialog) {
		this.dialog = dialog;
		meaDialog = new DerivedMeasureDialog(dialog, this);

		// create models and table for all three views
		dataModel = new DimTableModel(this);
		etModel = new DimTableModel(this);
		// The data table shows etModel, the 80/20 filtered copy. Query results go into dataModel,
		// which is not displayed.
		dataTable = new JTable(etModel);
		dataPane = new JScrollPane(dataTable);
		crossTabModel = new DimTableModel(this);
		crossTabTable = new DimTable(this, crossTabModel);
		crossTabPane = new JScrollPane(crossTabTable);
		chartPane = new ChartPanel(this);

		// create dnd utilities
		dt = new DimensionDropTarget();
		ds = new DataTableDragSource();
		ctabDnd = new CrossTabDnD();

		// add listeners, events to control table rendering
		dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		dataTable.setRowSelectionAllowed(false);
		dataTable.setColumnSelectionAllowed(false);
		dataTable.getTableHeader().setReorderingAllowed(false);
		crossTabTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		crossTabTable.setRowSelectionAllowed(false);
		crossTabTable.setColumnSelectionAllowed(false);
		crossTabTable.getTableHeader().setReorderingAllowed(false);

		// column resize for crosstab
		ColumnListener colLis = new ColumnListener();
		crossTabTable.addMouseListener(colLis);
		crossTabTable.addMouseMotionListener(colLis);

		// initially put dataPane for table
		this.setLayout(new BorderLayout());
		this.add(dataPane, BorderLayout.CENTER);

		// create a dimension map here
		dimMap = new Hashtable();

		// intialize various object references
		cubeAttr = dialog.getCubeBindingAttr();
		xengine = dialog.getEngine();
		domain = dialog.getDomain();
		conn = dialog.getDataService();
		cubeElem = dialog.getCubeElement();

		// mouse listener to pop-up menu for OLAP action
		menuListener = new DrillMenuListener(this);
		dataTable.addMouseListener(menuListener);
		crossTabTable.addMouseListener(menuListener);
		chartPane.addMouseListener(menuListener);

		// create menu items
		menuDrillDn = new JMenuItem("Drill Down");
		menuDrillUp = new JMenuItem("Drill Up");
		menuDrillBy = new JMenuItem("Drill By");
		menuDrillTh = new JMenuItem("Drill Through");
		menuEiTw = new JMenuItem("80/20 Analysis");
		menuCancel = new JMenuItem("Cancel");

		// set background color
		menuDrillDn.setBackground(Color.lightGray);
		menuDrillUp.setBackground(Color.lightGray);
		menuDrillBy.setBackground(Color.lightGray);
		menuDrillTh.setBackground(Color.lightGray);
		menuEiTw.setBackground(Color.lightGray);
		menuCancel.setBackground(Color.lightGray);

		// add action listener to each menu item
		menuDrillDn.addActionListener(menuListener);
		menuDrillUp.addActionListener(menuListener);
		menuDrillBy.addActionListener(menuListener);
		menuDrillTh.addActionListener(menuListener);
		menuEiTw.addActionListener(menuListener);
		menuCancel.addActionListener(menuListener);

		// create popup menu and add menu items to it
		actionMenu = new JPopupMenu("Menu");
		actionMenu.add(menuDrillDn);
		actionMenu.add(menuDrillUp);
		actionMenu.add(menuDrillBy);
		actionMenu.add(menuDrillTh);
		actionMenu.add(menuEiTw);
		actionMenu.add(menuCancel);

		// populate measure list from the cube binding model
		MeasureRef[] measures = cubeAttr.getAllMeasures();

		if (measures != null) {
			for (int i = 0; i < measures.length; i++) {
				addToList(measures[i].getName());
			}
		}
	}

	public void initialize() {
		if (cubeAttr.getSelectionCount() > 0) {
			populateTableAndComboBox();
		}

		if (cubeAttr.isCrosstabAttrEmpty()) {
			if (cubeElem.getDisplayType() == CHART) {
				turnIntoChart();
			} else {
				setDisplayType(TABLE);
			}
		} else {
			turnIntoCrossTab();
		}
	}

	/**
	 * Adds a dimension or measure node to the selection and refreshes the
	 * current view.
	 */
	public void addNodeToTable(XNode node) {
		if (node == null)
			return;

		// A node from another cube is rejected once the binding has a cube.
		String cubeName = (String) node.getAttribute("CUBE_NAME");
		String selectionType = (String) node.getAttribute("NODE_TYPE");
		String selectionName = node.getName();
		String cubeStr = cubeAttr.getCube();

		if (cubeStr != null && !cubeStr.equals("")) {
			if (cubeName != null && !cubeName.equals(cubeStr)) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						JOptionPane.showMessageDialog(dialog, WRONG_CUBE_MSG,
								Catalog.getString("Error"),
								JOptionPane.ERROR_MESSAGE);
					}
				});

				return;
			}
		}

		if ((cubeAttr.getDimensionByName(selectionName) != null && selectionType
				.equals("DIMENSION"))
				|| (cubeAttr.getMeasureByName(selectionName) != null && selectionType
						.equals("MEASURE"))) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JOptionPane.showMessageDialog(dialog, "Already added!",
							Catalog.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
				}
			});

			return;
		}

		if (selectionType.equals("DIMENSION")) {
			String dimName = node.getName();
			DimensionRef selectedDim = new DimensionRef();
			// The cube tree root names the data source, and the node's grandparent names the cube.
			selectedDim.setDatasource(cubeTree.getRoot().getName());
			selectedDim.setCube(node.getParent().getParent().getName());
			selectedDim.setName(dimName);
			// The first child of the node's first child is taken as the dimension's starting
			// level.
			selectedDim.setLevel(node.getChild(0).getChild(0).getName()); // default to base level
			cubeAttr.addDimension(selectedDim);

			// add to map if there isn't already
			if (dimMap.get(dimName) == null) {
				Vector v = new Vector();
				v.add(new JLabel(dimName));
				dimMap.put(dimName, v);
			}

			if (isSelectionExecutable(cubeAttr)) {
				// A failed query removes the new dimension again. The dimMap entry and the table
				// are left as they were.
				if (!executeAndDisplay(cubeAttr)) {
					cubeAttr.removeDimension(selectedDim);
				} else {
					if (getDisplayType() == CHART) {
						// Switching to table and back rebuilds the chart or crosstab from the new
						// data.
						turnIntoTable();
						turnIntoChart();
					} else if (getDisplayType() == CROSSTAB) {
						turnIntoTable();
						turnIntoCrossTab();
					} else {
						dataTable.revalidate();
						dataTable.repaint();
					}
				}
			} else {
				// add an empty column to the table model
				DefaultTableModel tm = (DefaultTableModel) dataTable.getModel();
				tm.addColumn(dimName, new Vector());
			}
		} else if (selectionType.equals("MEASURE")) {
			String measureName = node.getName();
			MeasureRef selectedMeasure = new MeasureRef();
			selectedMeasure.setDatasource(cubeTree.getRoot().getName());
			selectedMeasure.setCube(node.getParent().getParent().getName());
			selectedMeasure.setName(measureName);
			cubeAttr.addMeasure(selectedMeasure);
			addToList(selectedMeasure.getName());

			if (isSelectionExecutable(cubeAttr)) {
				if (!executeAndDisplay(cubeAttr)) {
					removeFromList(selectedMeasure.getName());
					cubeAttr.removeMeasure(selectedMeasure);
				} else {
					if (getDisplayType() == CHART) {
						turnIntoTable();
						turnIntoChart();
					} else if (getDisplayType() == CROSSTAB) {
						turnIntoTable();
						turnIntoCrossTab();
					} else {
						dataTable.revalidate();
						dataTable.repaint();
					}
				}
			} else {
				// add an empty column to the table model
				DefaultTableModel tm = (DefaultTableModel) dataTable.getModel();
				tm.addColumn(measureName, new Vector());
			}
		}

		dialog.getCubeTreePane().repaint();
	}

	/**
	 * Get DimJTable, which is the JTable inside DimensionPane
	 */
	public JTable getDimTable() {
		return dataTable;
	}

	/**
	 * Get crosstabTable
	 */
	public JTable getCrosstabTable() {
		return crossTabTable;
	}

	/**
	 * Get chartPane
	 */
	public JPanel getChartPane() {
		return chartPane;
	}

	/**
	 * Get DimJPane, which is the JScrollPane inside DimensionPane
	 */
	public JScrollPane getDimPane() {
		return dataPane;
	}

	/**
	 * Get cubeTree
	 */
	public XNodeTree getCubeTree() {
		return this.cubeTree;
	}

	/**
	 * Set cubeTree so that DimensionPane can have its own reference to it
	 */
	public void setCubeTree(XNodeTree tree) {
		this.cubeTree = tree;
	}

	// execute a whole selection. The selection must have been validated.
	// returns the result table of this execution
	public XTableNode executeDataSelection(CubeBindingAttr attr)
			throws Exception {
		XDynamicQuery query = cubeAttr.createDynamicQuery();
		Object completion = null;

		// The query comes from the pane's own binding, not from the attr argument.
		return (XTableNode) conn.execute(completion, query, null);
	}

	// display results in a JTable, used by executeAndDisplay() and
	// displayDrillThroughResult()
	private void displayResult(XTableNode result, JTable table, boolean setLens) {
		if (result != null) {
			// always set column identifiers first!
			Vector colVec = new Vector();
			int colCount = result.getColCount();

			// Column names come from the result, so they follow the query's column order.
			for (int i = 0; i < colCount; i++) {
				colVec.add(result.getName(i));
			}

			DimTableModel model = (DimTableModel) table.getModel();

			// A query result always fills dataModel, whatever the table's own model is. The
			// visible table shows etModel, which is built from dataModel below.
			if (setLens)
				// called from executeAndDisplay()
				model = dataModel;

			model.setColumnIdentifiers(colVec);

			// clean table
			clearModelRows(model);

			// populate data and pass to table
			Object[] rowData = new Object[colCount];

			while (result.next()) {
				for (int i = 0; i < colCount; i++) {
					rowData[i] = result.getObject(i);
				}

				// table model is always in row major
				model.addRow(rowData);
			}

			if (setLens) { // set crosstab filter here too
				// etModel is the 80/20 filtered view of dataModel. The crosstab reads from
				// etModel, so the 80/20 filter has to be applied first.
				TableModelLens tml = new TableModelLens(this.dataModel);
				TableLens lens = cubeAttr.createEightyTwentyFilter(tml, null);
				etModel.setLens(lens);

				// update chart painter here too
				if (chartPainter != null) {
					chartPainter = createChartPainter();
				}

				// if chart is now the displaying mode refresh it
				if (getDisplayType() == CHART) {
					turnIntoChart();
				}

				if (!cubeAttr.isCrosstabAttrEmpty()) {
					// has crosstab attributes
					int[] measureIndeces = getMeasureIndices();
					int[] rowIndeces = getRowIndices();
					int[] colIndeces = getColIndices();

					TableModelLens resultLens = new TableModelLens(etModel);
					CrossTabFilter filter = new CrossTabFilter(resultLens,
							rowIndeces, colIndeces, measureIndeces, null);

					crossTabModel.setLens(filter);
				}

				model.resize();
			}

			// The result cursor is closed only after every row has been copied out.
			result.close();
			table.revalidate();
			table.repaint();
		}
	}

	// this method displays drill-through result in a separate dialog
	public void displayDrillThroughResult(XTableNode result) {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBorder(BorderFactory.createEtchedBorder());
		panel.setPreferredSize(new Dimension(500, 400));

		JTable dtThrTable = new JTable(new DimTableModel(this));
		dtThrTable.setRowSelectionAllowed(false);
		dtThrTable.setColumnSelectionAllowed(false);
		dtThrTable.getTableHeader().setReorderingAllowed(false);

		JScrollPane dtThrScp = new JScrollPane(dtThrTable);
		panel.add(dtThrScp, BorderLayout.CENTER);

		// change the cursor while waiting
		dtThrScp.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		displayResult(result, dtThrTable, false);

		// restore cursor to normal
		dtThrScp.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

		// pop up a dialog
		JDialog dtThrDialog = new JDialog(dialog);
		dtThrDialog.setModal(false);
		dtThrDialog.getContentPane().add(panel);
		Tool.show(dtThrDialog);
	}

	/**
	 * Execute a non-null selection (must have been verified by the caller) and
	 * display the result in a JTable.
	 * @return <code>boolean</code> true if executed successfully
	 */
	public boolean executeAndDisplay(CubeBindingAttr attr) {
		XTableNode result = null;
		boolean executedSuccessfully = true;

		// change the cursor while waiting
		Cursor waitCurs = new Cursor(Cursor.WAIT_CURSOR);
		Cursor notCurs = Cursor.getDefaultCursor();
		dialog.setCursor(waitCurs);
		dataTable.getTableHeader().setCursor(waitCurs);

		try {
			// Any Throwable, not just an Exception, is shown to the user and logged. The cursor is
			// reset first, because the method returns early.
			result = executeDataSelection(attr);
		} catch (Throwable t) {
			dialog.setCursor(notCurs);
			dataTable.getTableHeader().setCursor(notCurs);
			JOptionPane.showMessageDialog(dialog, t.toString(), Catalog
					.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
			ReportLog.print(t, 1);

			return false;
		}

		if (result != null) {
			displayResult(result, dataTable, true);

			// restore cursor to normal
			dialog.setCursor(notCurs);
			dataTable.getTableHeader().setCursor(notCurs);
		} else {
			// restore cursor to normal
			dialog.setCursor(notCurs);
			dataTable.getTableHeader().setCursor(notCurs);
			JOptionPane.showMessageDialog(dialog, NULL_RESULT_MSG, Catalog
					.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
			executedSuccessfully = false;
		}

		return executedSuccessfully;
	}

	/**
	 * Drill the named dimension down to its next level, filtering on the
	 * given member, and add a combo box for the member list.
	 */
	public void drillDown(String dimName, Object member) {
		XCube cube = domain.getCube(cubeAttr.getCube());
		XDimension dimension = cube.getDimension(dimName);
		DimensionRef selectedDim = cubeAttr.getDimensionByName(dimName);
		String currLevel = selectedDim.getLevel();
		// The scope is the current level's depth in the dimension. Level 0 is the top level, and
		// levelCount - 1 is the bottom level.
		int scope = dimension.getScope(currLevel);

		// check if current level is last level
		if (scope == (dimension.getLevelCount() - 1)) {
			JOptionPane.showMessageDialog(dialog, CAN_NOT_DRILL_DOWN, Catalog
					.getString("Information"), JOptionPane.INFORMATION_MESSAGE);

			return;
		}

		// condition on this member at the current level
		DimensionRef tempCondition = new DimensionRef(selectedDim);
		tempCondition.setFilter(member);

		// set new level and filter
		selectedDim.setLevel(dimension.getLevelAt(scope + 1).getName());
		cubeAttr.addCondition(tempCondition);

		// On failure, both the condition and the level are rolled back so the binding matches the
		// data shown.
		if (!executeAndDisplay(cubeAttr)) {
			cubeAttr.removeCondition(tempCondition);
			selectedDim.setLevel(currLevel);

			return;
		}

		// on success, add a combo box model for the drilled level

		// find it's corresponding vector from <dimension, vector> map
		Vector v = (Vector) dimMap.get(dimName);

		// create new enumeration
		DefaultComboBoxModel newModel = new DefaultComboBoxModel();
		// dimMap holds, for each dimension, its JLabel at index 0 followed by one combo box model
		// per drill-down level. drillUp and drillAcross depend on this order.
		v.add(newModel);

		Enumeration newEnum = getLevelMembers(cubeAttr, selectedDim,
				currLevel);
		populateModelWithMembers(newModel, newEnum, member);

		// reuse the combo box of this dimension if there is one already
		Container ctrPanel = dialog.getComboBoxPanel();
		Component[] comps = getLabelAndComboBox(dimName);

		// A dimension's label and combo box are added to the panel as a pair; getLabelAndComboBox
		// and getDimensionName expect the combo box right after its label.
		if (comps == null) {
			JLabel label = (JLabel) v.elementAt(0);
			ctrPanel.add(label);

			JComboBox newCombo = new JComboBox();
			ctrPanel.add(newCombo);
			setComboBoxModelAndToolTip(newCombo, newModel, tempCondition.getLevel());
			newCombo.addItemListener(dialog.getDrillAcrossListener());
			refreshComponent(dialog.getComboSP());
		} else {
			setComboBoxModelAndToolTip((JComboBox) comps[1], newModel,
					tempCondition.getLevel());
		}
	}

	/**
	 * If (row, col) within rectangle of table is a dimension member, do the
	 * drill down action
	 * @param row row from which the user right-clicked
	 * @param col column from which the user right-clicked
	 */
	public void drillDownOnTable(int row, int col) {
		if (row < 0 || col < 0) {
			JOptionPane.showMessageDialog(dialog, CLICK_DIMENSION_DRILL_DW_MSG,
					Catalog.getString("Information"),
					JOptionPane.INFORMATION_MESSAGE);

			return;
		}

		String colName = dataTable.getColumnName(col);
		DefaultTableModel tm = (DefaultTableModel) this.dataTable.getModel();

		// member at this position is to be set as filter
		Object member = tm.getValueAt(row, col);

		// Dimensions occupy the leftmost columns, so a column at or beyond the dimension count
		// cannot be a dimension, even if its name matches one.
		if (cubeAttr.getDimensionByName(colName) == null
				|| col + 1 > cubeAttr.getAllDimensions().length) {
			JOptionPane.showMessageDialog(dialog,
					CLICK_DIMENSION_DRILL_DW_MSG, Catalog
							.getString("Information"),
					JOptionPane.INFORMATION_MESSAGE);

			return;
		}

		drillDown(colName, member);
	}

	/**
	 * Drill down on the row or column header dimension at the given cell.
	 */
	public void drillDownOnCrosstab(int row, int col) {
		Object member = crossTabTable.getValueAt(row, col);
		CrosstabAttr cattr = cubeAttr.getCrosstabAttr();
		int rowHeaderCount = cattr.getRowHeaderCount();
		int colHeaderCount = cattr.getColHeaderCount();
		DimensionRef dim = null;

		if (col < rowHeaderCount && row >= colHeaderCount) {
			dim = (DimensionRef) cattr.getRowHeader(col);
		} else if (col >= rowHeaderCount && row < colHeaderCount) {
			dim = (DimensionRef) cattr.getColHeader(row);
		} else {
			JOptionPane.showMessageDialog(dialog, CLICK_HEADER_DRILL_DW_MSG,
					Catalog.getString("Information"),
					JOptionPane.INFORMATION_MESSAGE);

			return;
		}

		drillDown(dim.getName(), member);
	}

	/**
	 * Drill down action on chart; the user chooses the dimension to drill.
	 */
	public void drillDownOnChart(double x, double y) {
		int[] indices = getIndicesByPoint(x, y);

		if (indices == null) {
			JOptionPane.showMessageDialog(dialog, CLICK_DATA_DRILL_DW_MSG,
					Catalog.getString("Information"),
					JOptionPane.INFORMATION_MESSAGE);

			return;
		}

		int[] measIndices = getNumericMeasureIndices();
		int row = indices[0];
		int col = indices[1];
		int dimCount = cubeAttr.getAllDimensions().length;
		String[] dimensions = new String[dimCount];

		for (int i = 0; i < dimCount; i++) {
			dimensions[i] = this.dataTable.getColumnName(i);
		}

		JOptionPane pane = new JOptionPane();
		// showInputDialog is static; the pane instance only serves as a receiver. With no
		// dimensions, dimensions[0] throws.
		String selectedDim = (String) pane.showInputDialog(dialog,
				"Please choose a dimension from the list",
				"Choose dimension", JOptionPane.INFORMATION_MESSAGE, null,
				dimensions, dimensions[0]);

		if (selectedDim == null)
			return;

		DimensionRef selectedDimRef = cubeAttr.getDimensionByName(selectedDim);
		int dimIndex = cubeAttr.getIndex(selectedDimRef);
		// The chart's row index is the same as the data table row, because the chart lens is built
		// row by row from dataTable.
		Object member = dataTable.getValueAt(row, dimIndex);
		drillDown(selectedDim, member);
	}

	/**
	 * Change dimension to higher level.
	 */
	public void drillUp(String dimName) {
		DimensionRef selectedDim = cubeAttr.getDimensionByName(dimName);
		XCube cube = domain.getCube(cubeAttr.getCube());
		XDimension dimension = cube.getDimension(dimName);
		String currLevel = selectedDim.getLevel();
		int scope = dimension.getScope(currLevel);

		// Level 0 is the top level, so there is nothing above it to drill up to.
		if (scope == 0) {
			// popup info dialog
			JOptionPane.showMessageDialog(dialog, CAN_NOT_DRILL_UP, Catalog
					.getString("Information"), JOptionPane.INFORMATION_MESSAGE);

			return;
		}

		// set new level
		selectedDim.setLevel(dimension.getLevelAt(scope - 1).getName());

		// remove corresponding condition
		cubeAttr.removeCondition(selectedDim);

		// refresh
		executeAndDisplay(cubeAttr);

		// find it's corresponding vector from <dimension, vector> map
		Vector v = (Vector) dimMap.get(dimName);
		Container ctrPanel = dialog.getComboBoxPanel();
		Component[] comps = getLabelAndComboBox(dimName);
		// Drops the combo box model of the level just left. Index 0 stays the label, so a size of
		// 2 or more means an earlier drill-down level remains.
		v.removeElement(v.lastElement());

		if (v.size() >= 2) {
			// The remaining last model belongs to the level two steps up from the original scope,
			// the level whose member filters the current one.
			String newCurrLevel = dimension.getLevelAt(scope - 2).getName();
			setComboBoxModelAndToolTip((JComboBox) comps[1], (DefaultComboBoxModel) v.lastElement(),
					newCurrLevel);
		} else {
			((JComboBox) comps[1]).removeItemListener(dialog.getDrillAcrossListener());
			ctrPanel.remove(comps[0]);
			ctrPanel.remove(comps[1]);
			refreshComponent(dialog.getComboSP());
		}
	}

	/**
	 * If (row, col) is within the rectangle of the table, do the drill up
	 * action, that is, combo box is removed, model shows less columns
	 * @param row row from which the user right-clicked
	 * @param col column from which the user right-clicked
	 */
	public void drillUpOnTable(int row, int col) {
		if (row < 0 || col < 0)
			return;

		String dimName = dataTable.getColumnName(col);
		DimensionRef selectedDim = cubeAttr.getDimensionByName(dimName);

		if (cubeAttr.getDimensionByName(dimName) == null
				|| col + 1 > cubeAttr.getAllDimensions().length) {
			JOptionPane.showMessageDialog(dialog,
					CLICK_DIMENSION_DRILL_UP_MSG,
					Catalog.getString("Information"),
					JOptionPane.INFORMATION_MESSAGE);

			return;
		}

		drillUp(dimName);
	}

	/**
	 * Drill up action on crosstab table
	 */
	public void drillUpOnCrosstab(int row, int col) {
		Object member = crossTabTable.getValueAt(row, col);
		CrosstabAttr cattr = cubeAttr.getCrosstabAttr();
		int rowHeaderCount = cattr.getRowHeaderCount();
		int colHeaderCount = cattr.getColHeaderCount();
		DimensionRef dim = null;

		if (col < rowHeaderCount && row >= colHeaderCount) {
			dim = (DimensionRef) cattr.getRowHeader(col);
		} else if (col >= rowHeaderCount && row < colHeaderCount) {
			dim = (DimensionRef) cattr.getColHeader(row);
		} else {
			JOptionPane.showMessageDialog(dialog, CLICK_HEADER_DRILL_UP_MSG,
					Catalog.getString("Information"),
					JOptionPane.INFORMATION_MESSAGE);

			return;
		}

		drillUp(dim.getName());
	}

	/**
	 * Drill up action on chart
	 */
	public void drillUpOnChart(double x, double y) {
		int dimCount = cubeAttr.getAllDimensions().length;
		String[] dimensions = new String[dimCount];

		for (int i = 0; i < dimCount; i++) {
			dimensions[i] = this.dataTable.getColumnName(i);
		}

		JOptionPane pane = new JOptionPane();
		String selectedDim = (String) pane.showInputDialog(dialog,
				"Please choose a dimension from the list",
				"Choose dimension", JOptionPane.INFORMATION_MESSAGE, null,
				dimensions, dimensions[0]);

		if (selectedDim == null)
			return;

		// the dimension to be drilled up
		drillUp(selectedDim);
	}

	/**
	 * Replace the specified dimension with another dimension of the cube
	 */
	public void drillBy(String dimName) {
		DimensionRef selectedDim = cubeAttr.getDimensionByName(dimName);

		if (cubeAttr.getDimensionByName(dimName) == null) {
			JOptionPane.showMessageDialog(dialog,
					CLICK_DIMENSION_DRILL_BY_MSG, Catalog
							.getString("Information"),
					JOptionPane.INFORMATION_MESSAGE);

			return;
		}

		XNode root = cubeTree.getRoot();
		XNode currCube = root.getChild(cubeAttr.getCube());
		XNode dimRoot = currCube.getChild(CubeTreePane.DIMENSION_ROOT);
		int count = dimRoot.getChildCount();
		// "Rail" is the number of dimensions already selected. When every cube dimension is in
		// use, there is nothing to swap in.
		int railCount = cubeAttr.getAllDimensions().length;

		if (count == railCount) {
			JOptionPane.showMessageDialog(dialog, NO_AVAILABLE_DIMENSIONS_MSG,
					Catalog.getString("Information"),
					JOptionPane.INFORMATION_MESSAGE);

			return;
		}

		String[] dimensions = new String[count - railCount];

		// Collects the cube dimensions not yet selected; j stays below count - railCount because
		// selected names are skipped.
		for (int i = 0, j = 0; i < count; i++) {
			XNode subNode = dimRoot.getChild(i);

			if (cubeAttr.getDimensionByName(subNode.getName()) == null) {
				dimensions[j++] = subNode.getName();
			}
		}

		JOptionPane pane = new JOptionPane();
		String newDimName = (String) pane.showInputDialog(dialog,
				"Please choose a dimension from the list",
				"Choose dimension", JOptionPane.PLAIN_MESSAGE, null,
				dimensions, dimensions[0]);

		if (newDimName == null)
			return;

		if (isSelectionExecutable(cubeAttr)) {
			int crosstabFlag = 0;
			String levelStr = dimRoot.getChild(newDimName).getChild(0)
					.getChild(0).getName();

			// keep crosstab info
			Field[] rowHeaders = null;
			Field[] colHeaders = null;

			// The crosstab headers are saved and cleared before the swap, then re-added and
			// patched, so the replaced dimension keeps its row or column position.
			if (!cubeAttr.isCrosstabAttrEmpty()) {
				crosstabFlag = 1;

				CrosstabAttr crosstabAttr = cubeAttr.getCrosstabAttr();
				rowHeaders = crosstabAttr.getRowHeaders();
				colHeaders = crosstabAttr.getColHeaders();
				cubeAttr.clearCrosstabAttr();
			}

			// keep filter for removal
			DimensionRef[] filters = cubeAttr
					.getConditionsOnDimension(selectedDim);

			// The new dimension is inserted at the old one's index so the table column order stays
			// the same.
			int index = cubeAttr.getIndex(selectedDim);

			// keep selection for removal
			cubeAttr.removeDimension(selectedDim);

			// get new dim
			DimensionRef newDim = new DimensionRef(selectedDim);
			newDim.setName(newDimName);
			newDim.setLevel(levelStr);
			newDim.setFilter(null);
			cubeAttr.addDimension(index, newDim);

			if (crosstabFlag != 0) {
				CrosstabAttr crosstabAttr = cubeAttr.getCrosstabAttr();

				for (int i = 0; i < rowHeaders.length; i++) {
					crosstabAttr.addRowHeader(rowHeaders[i]);
				}

				for (int i = 0; i < colHeaders.length; i++) {
					crosstabAttr.addColHeader(colHeaders[i]);
				}

				// find the crosstab header of the replaced dimension
				int rowIndex = cubeAttr.getRowHeaderIndex(dimName);
				DimensionRef cube = null;

				if (rowIndex >= 0) {
					cube = (DimensionRef) crosstabAttr.getRowHeader(rowIndex);
				} else {
					int colIndex = cubeAttr.getColHeaderIndex(dimName);

					if (colIndex >= 0) {
						cube = (DimensionRef) crosstabAttr.getColHeader(colIndex);
					}
				}

				if (cube != null) {
					cube.setName(newDimName);
					cube.setLevel(levelStr);
					cube.setFilter(null);
				}
			}

			// The rollback restores the dimension and its conditions, but the crosstab header
			// patched above keeps the new name.
			if (!executeAndDisplay(cubeAttr)) {
				cubeAttr.removeDimension(newDim);
				cubeAttr.addDimension(index, selectedDim);

				if (filters != null && filters.length > 0) {
					for (int i = 0; i < filters.length; i++) {
						cubeAttr.addCondition(filters[i]);
					}
				}

				return;
			}

			// on success: remove all elements from this vector
			// then populate the vector with new info
			removeLabelAndComboBox(dimName);

			// The dimMap entry is moved to the new name and reset to just a label; the old
			// drill-down models do not apply to another dimension.
			Vector v = (Vector) dimMap.remove(dimName);
			v.removeAllElements();
			v.add(new JLabel(newDimName));
			dimMap.put(newDimName, v);
		} else {
			// remove rail from table
			int index = cubeAttr.getIndex(selectedDim);

			// remove selection to be replaced
			cubeAttr.removeDimension(selectedDim);

			String levelStr = dimRoot.getChild(newDimName).getChild(0)
					.getChild(0).getName();
			DimensionRef newDim = new DimensionRef(selectedDim);
			newDim.setName(newDimName);
			newDim.setLevel(levelStr);
			newDim.setFilter(null);
			cubeAttr.addDimension(index, newDim);

			// refresh table
			TableColumn col = dataTable.getColumnModel().getColumn(index);
			col.setHeaderValue(newDimName);
			dataTable.getTableHeader().resizeAndRepaint();
		}
	}

	/**
	 * Drill-by action on table
	 */
	public void drillByOnTable(int row, int col) {
		if (col < 0)
			return;

		// Only the leading columns, one per selected dimension, can be drilled by.
		if (col + 1 > cubeAttr.getAllDimensions().length) {
			JOptionPane.showMessageDialog(dialog,
					CLICK_DIMENSION_DRILL_BY_MSG, Catalog
							.getString("Information"),
					JOptionPane.INFORMATION_MESSAGE);

			return;
		}

		String dimName = dataTable.getColumnName(col);
		drillBy(dimName);
	}

	/**
	 * Crosstab drill by action
	 */
	public void drillByOnCrosstab(int row, int col) {
		Object member = crossTabTable.getValueAt(row, col);
		CrosstabAttr cattr = cubeAttr.getCrosstabAttr();
		int rowHeaderCount = cattr.getRowHeaderCount();
		int colHeaderCount = cattr.getColHeaderCount();
		DimensionRef dim = null;

		if (col < rowHeaderCount && row >= colHeaderCount) {
			dim = (DimensionRef) cattr.getRowHeader(col);
		} else if (col >= rowHeaderCount && row < colHeaderCount) {
			dim = (DimensionRef) cattr.getColHeader(row);
		} else {
			JOptionPane.showMessageDialog(dialog, CLICK_HEADER_DRILL_BY_MSG,
					Catalog.getString("Information"),
					JOptionPane.INFORMATION_MESSAGE);

			return;
		}

		drillBy(dim.getName());
	}

	/**
	 * Drill by on chart
	 */
	public void drillByOnChart(double x, double y) {
		int dimCount = cubeAttr.getAllDimensions().length;
		String[] dimensions = new String[dimCount];

		for (int i = 0; i < dimCount; i++) {
			dimensions[i] = this.dataTable.getColumnName(i);
		}

		JOptionPane pane = new JOptionPane();
		String selectedDim = (String) pane.showInputDialog(dialog,
				"Please choose a dimension from the list",
				"Choose dimension", JOptionPane.INFORMATION_MESSAGE, null,
				dimensions, dimensions[0]);

		if (selectedDim == null)
			return;

		// the dimension to be drilled by
		drillBy(selectedDim);
	}

	/**
	 * Run a drill-through query and show its result
	 */
	public void drillThrough(String[] dimNames, Object[] filters,
							 String targetMName) {
		// request drill-through query
		Object completion = null;
		XDynamicQuery query = cubeAttr.createDrillThroughQuery(dimNames,
				filters, targetMName);
		XTableNode result;

		try {
			result = (XTableNode) conn.execute(completion, query, null);
		} catch (OlapMessage e) {
			ReportLog.print(e, 3);
			JOptionPane.showMessageDialog(dialog, e.toString(), Catalog
					.getString("INFO"), JOptionPane.INFORMATION_MESSAGE);

			return;
		} catch (Exception e) {
			ReportLog.print(e, 4);
			JOptionPane.showMessageDialog(dialog, e.toString(), Catalog
					.getString("ERROR"), JOptionPane.ERROR_MESSAGE);

			return;
		}

		displayDrillThroughResult(result);
	}

	/**
	 * Drill through in table Get all the selected dimensions. Measure: can be
	 * non-numeric
	 */
	public void drillThroughOnTable(int row, int col) {
		String colName = this.dataTable.getColumnName(col);
		MeasureRef measureRef = cubeAttr.getMeasureByName(colName);

		// row is -1 if otherwise, handled by this if
		if (row < 0 || col < 0 || measureRef == null
				|| col < cubeAttr.getAllDimensions().length) {
			JOptionPane.showMessageDialog(dialog, CLICK_MEASURE_DRILL_TH_MSG,
					Catalog.getString("Information"),
					JOptionPane.INFORMATION_MESSAGE);

			return;
		}

		int[] dimIndices = getDimensionIndices();
		int dimCount = dimIndices.length;

		if (dimCount <= 0)
			return;

		String[] dimNames = new String[dimCount];
		Object[] filters = new Object[dimCount];

		for (int i = 0; i < dimCount; i++) {
			dimNames[i] = this.dataTable.getColumnName(dimIndices[i]);
			filters[i] = this.dataTable.getValueAt(row, dimIndices[i]);
		}

		drillThrough(dimNames, filters, colName);
	}

	/**
	 * Handle right click on crosstab cell.
	 */
	public void drillThroughOnCrosstab(int row, int col) {
		Object member = crossTabTable.getValueAt(row, col);
		CrosstabAttr cattr = cubeAttr.getCrosstabAttr();
		int rowHeaderCount = cattr.getRowHeaderCount();
		int colHeaderCount = cattr.getColHeaderCount();

		if (col < rowHeaderCount || row < colHeaderCount) {
			JOptionPane.showMessageDialog(dialog, CLICK_CELL_DRILL_TH_MSG,
					Catalog.getString("Information"),
					JOptionPane.INFORMATION_MESSAGE);

			return;
		}

		// Filters list the row header members first, then the column header members; the names use
		// the same order.
		int dimCount = rowHeaderCount + colHeaderCount;
		String[] filterNames = new String[dimCount];
		Object[] filters = new Object[dimCount];
		int measIndex = getMeasureIndices().length;
		// Same row-to-measure mapping as the drag gesture: (row - colHeaderCount) modulo the
		// number of measures selects the measure column in the data table.
		measIndex = (row - colHeaderCount) % measIndex;
		int index = getMeasureIndices()[measIndex];
		String colName = dataTable.getColumnName(index);

		for (int i = 0; i < rowHeaderCount; i++) {
			filterNames[i] = ((DimensionRef) cattr.getRowHeader(i)).getName();
			filters[i] = crossTabTable.getValueAt(row, i);
		}

		for (int i = 0; i < colHeaderCount; i++) {
			filterNames[rowHeaderCount + i] = ((DimensionRef) cattr
					.getColHeader(i)).getName();
			// A column header member is read from header row i in the clicked column.
			filters[rowHeaderCount + i] = crossTabTable.getValueAt(i, col);
		}

		drillThrough(filterNames, filters, colName);
	}

	/**
	 * Handle right click on chart.
	 */
	public void drillThroughOnChart(double x, double y) {
		int[] indices = getIndicesByPoint(x, y);

		if (indices == null) {
			JOptionPane.showMessageDialog(dialog, CLICK_DATA_DRILL_TH_MSG,
					Catalog.getString("Information"),
					JOptionPane.INFORMATION_MESSAGE);

			return;
		}

		int[] dimIndices = getDimensionIndices();
		int dimCount = dimIndices.length;
		String[] dimNames = new String[dimCount];
		Object[] members = new Object[dimCount];
		String targetMName = this.dataTable.getColumnName(indices[1]);

		for (int i = 0; i < dimCount; i++) {
			dimNames[i] = this.dataTable.getColumnName(dimIndices[i]);
			members[i] = this.dataTable.getValueAt(indices[0], dimIndices[i]);
		}

		drillThrough(dimNames, members, targetMName);
	}

	/**
	 * JComboBox listener for drill across operation.
	 * Changes the last condition of the combo box's dimension to the
	 * selected member.
	 * @param execute whether to apply the selected member
	 * <dl><dt>Warning: <dd>
	 * Don't change the cursor in this method. The cursor is changed
	 * for the AnalysisDialog in executeAndDisplay.
	 *
	 */
	public void drillAcross(JComboBox jc, boolean execute) {
		DefaultComboBoxModel dcbm = (DefaultComboBoxModel) jc.getModel();
		String dimName = getDimensionName(jc);
		Object member = jc.getSelectedItem();
		DimensionRef selectedDim = cubeAttr.getDimensionByName(dimName);
		DimensionRef[] conds = cubeAttr
				.getConditionsOnDimension(selectedDim);
		// conds.length is read before the null test below, so a null array would throw here, not
		// return.
		int scope = conds.length;

		if (member == null || conds == null || scope == 0) {
			return;
		}

		DimensionRef lastCondition = conds[scope - 1];
		Object lastMember = lastCondition.getFilter();

		// With execute false, the combo box is set back to the member actually in the binding and
		// nothing runs.
		if (!execute) {
			// restore the last selected member
			dcbm.setSelectedItem(lastMember);

			return;
		}

		// user selected a new member
		cubeAttr.changeCondition(lastCondition, member);

		// On failure, both the condition and the combo box are set back to the previous member.
		if (!executeAndDisplay(cubeAttr)) {
			cubeAttr.changeCondition(lastCondition, lastMember);
			dcbm.setSelectedItem(lastMember);
		}
	}

	public void eightyTwenty(String mName) {
		MeasureRef measureRef = cubeAttr.getMeasureByName(mName);

		if (mName == null || mName.equals("") || measureRef == null)
			return;

		MeasureRef currentMeasure = cubeAttr.getEightyTwentyMeasure();

		// if user clicked a different measure column, switch the
		// previous measure off and turn this one on
		if (currentMeasure != null && currentMeasure != measureRef) {
			currentMeasure.setEightyTwenty(0);
			measureRef.setEightyTwenty(1);
		} // if user clicked the same measure column, cycle its status
		else {
			// Clicking the same measure cycles its state 0 -> 1 -> 2 -> 0.
			int currStatus = measureRef.getEightyTwenty();

			if (currStatus == 0) {
				measureRef.setEightyTwenty(1);
			} else if (currStatus == 1) {
				measureRef.setEightyTwenty(2);
			} else {
				measureRef.setEightyTwenty(0);
			}
		}

		TableModelLens tml = new TableModelLens(this.dataModel);
		TableLens lens = cubeAttr.createEightyTwentyFilter(tml, null);
		etModel.setLens(lens);

		// update chart painter here too
		if (chartPainter != null) {
			chartPainter = createChartPainter();
		}

		// refresh the current view
		if (getDisplayType() == CHART) {
			turnIntoTable();
			turnIntoChart();
		} else if (getDisplayType() == CROSSTAB) {
			turnIntoTable();
			turnIntoCrossTab();
		} else {
			dataTable.revalidate();
			dataTable.repaint();
		}
	}

	/**
	 * Do the 80/20 analysis on the measure column at the given table cell.
	 */
	public void eightyTwentyOnTable(int row, int col) {
		String colName = dataTable.getColumnName(col);
		MeasureRef measureRef = cubeAttr.getMeasureByName(colName);

		if (row < 0 || col < 0 || measureRef == null
				|| col < cubeAttr.getAllDimensions().length) {
			JOptionPane.showMessageDialog(dialog, CLICK_MEASURE_80_20_MSG,
					Catalog.getString("Information"),
					JOptionPane.INFORMATION_MESSAGE);

			return;
		}

		eightyTwenty(colName);
	}

	/**
	 * Do the 80/20 analysis on this specific measure.
	 */
	public void eightyTwentyOnCrosstab(int row, int col) {
		Object member = crossTabTable.getValueAt(row, col);
		CrosstabAttr cattr = cubeAttr.getCrosstabAttr();
		int rowHeaderCount = cattr.getRowHeaderCount();
		int colHeaderCount = cattr.getColHeaderCount();

		if (col < rowHeaderCount || row < colHeaderCount) {
			JOptionPane.showMessageDialog(dialog, CLICK_CELL_80_20_MSG,
					Catalog.getString("Information"),
					JOptionPane.INFORMATION_MESSAGE);

			return;
		}

		int measIndex = getMeasureIndices().length;
		// Row-to-measure mapping: with 2 measures and 1 header row, row 4 gives (4 - 1) % 2 = 1,
		// so the second measure column is used.
		measIndex = (row - colHeaderCount) % measIndex;
		int index = getMeasureIndices()[measIndex];
		String colName = dataTable.getColumnName(index);
		eightyTwenty(colName);
	}

	public void eightyTwentyOnChart(double x, double y) {
		int[] indices = getIndicesByPoint(x, y);

		if (indices == null) {
			JOptionPane.showMessageDialog(dialog, CLICK_DATA_80_20_MSG,
					Catalog.getString("Information"),
					JOptionPane.INFORMATION_MESSAGE);

			return;
		}

		String colName = dataTable.getColumnName(indices[1]);
		eightyTwenty(colName);
	}

	/**
	 * Right mouse click menu 'Remove from table'
	 */
	public void removeDimensionOrMeasureOnTable(int col) {
		if (col < 0)
			return;

		String colName = dataTable.getColumnName(col);

		DimensionRef dimRef = null;
		MeasureRef measRef = null;

		if (col + 1 > cubeAttr.getAllDimensions().length) {
			measRef = cubeAttr.getMeasureByName(colName);
		} else {
			dimRef = cubeAttr.getDimensionByName(colName);
		}

		if (dimRef != null) {
			String dimName = colName;
			DimensionRef[] allDims = cubeAttr.getAllDimensions();

			// With no measures, no query can run, so the column is only dropped from the binding
			// and the table.
			if (!cubeAttr.hasMeasure()) {
				// no measure, just remove the dim from table
				cubeAttr.removeDimension(dimRef);

				// refresh table
				removeColumn(dataTable, col);
			} else {
				// there are both dimensions and measures(& probably filters)

				if (allDims.length >= 2) {
					// keep filter(s) under this dimension for removal
					DimensionRef[] filters = cubeAttr
							.getConditionsOnDimension(dimRef);

					// there are >= 2 dims, anyway, so table model can still
					// stand, ok to remove this dimension now
					cubeAttr.removeDimension(dimRef);

					if (executeAndDisplay(cubeAttr)) {
						// refresh combo panel
						removeLabelAndComboBox(dimName);

						Vector v = (Vector) dimMap.remove(dimName);
					} else {
						// The rollback puts the dimension back with addDimension without an index,
						// so it is appended and may not return to its old position.
						cubeAttr.addDimension(dimRef);

						// restore all removed filters if any
						if (filters != null && filters.length > 0) {
							for (int i = 0; i < filters.length; i++) {
								cubeAttr.addCondition(filters[i]);
							}
						}
					}
				} else {
					// last dimension: no query to run, just refresh
					// table & combo panel
					cubeAttr.removeDimension(dimRef);
					removeLabelAndComboBox(dimName);

					Vector v = (Vector) dimMap.remove(dimName);

					// refresh table
					clearModelRows((DimTableModel) dataTable.getModel());
					dataTable.revalidate();
					dataTable.repaint();
					removeColumn(dataTable, col);
				}
			}
		} else if (measRef != null) {
			String measName = colName;
			MeasureRef[] allMeas = cubeAttr.getAllMeasures();

			if (!cubeAttr.hasDimension()) {
				// no dimension, just remove the meas from table
				removeFromList(measRef.getName());
				cubeAttr.removeMeasure(measRef);
				removeColumn(dataTable, col);
			} // there are measure(s) & dimension(s)
			else {
				DimensionRef[] allDims = cubeAttr.getAllDimensions();

				// Removing the last measure leaves only dimensions. Every dimension then loses its
				// drill state: combo boxes, conditions, and level, which goes back to level 0.
				if (allMeas.length < 2) {
					// there's only one measure, remove it and reset
					// all dimensions
					removeFromList(measRef.getName());
					cubeAttr.removeMeasure(measRef);

					XCube cube = domain.getCube(cubeAttr.getCube());

					// remove & clean this dim from various structures
					for (int i = 0; i < allDims.length; i++) {
						// remove & clean combo panel
						removeLabelAndComboBox(allDims[i].getName());

						// get rid of combo box models if any, should do for
						// each dim
						Vector v = (Vector) dimMap.get(allDims[i].getName());
						// Keeps only the JLabel at index 0 of the dimMap vector and drops the
						// combo box models.
						Object obj = v.elementAt(0);

						v.removeAllElements();
						v.add(obj);

						// remove all sub filters
						cubeAttr.removeConditionsOnDimension(allDims[i]);

						// reset all levels to first level for all dims
						XDimension xdim = cube.getDimension(allDims[i]
								.getName());
						String dimLevel0 = xdim.getLevelAt(0).getName();
						allDims[i].setLevel(dimLevel0);
					}

					// now clean table cols
					clearModelRows((DimTableModel) dataTable.getModel());
					dataTable.revalidate();
					dataTable.repaint();
					removeColumn(dataTable, col);
				} // end if(allMeas.length<2
				else
				{
					// there are dimensions and more than one measure
					// only has to remove one measure column
					removeFromList(measRef.getName());
					cubeAttr.removeMeasure(measRef);

					if (!executeAndDisplay(cubeAttr)) {
						// restore the measure if the execution failed
						cubeAttr.addMeasure(measRef);
						addToList(measRef.getName());
					}
				}
			}
		}

		dialog.getCubeTreePane().repaint();
	}

	/**
	 * Remove the dimension or measure at the given crosstab cell.
	 */
	public void removeDimensionOrMeasureOnCrosstab(int row, int col) {
		CrosstabAttr cattr = cubeAttr.getCrosstabAttr();
		int rowHeaderCount = cattr.getRowHeaderCount();
		int colHeaderCount = cattr.getColHeaderCount();

		if (col < rowHeaderCount && row >= colHeaderCount) {
			removeRowHeaderOnCrosstab(col);
		} else if (col >= rowHeaderCount && row < colHeaderCount) {
			removeColHeaderOnCrosstab(row);
		} else if (col >= rowHeaderCount && row >= colHeaderCount) {
			int measIndex = getMeasureIndices().length;
			// Converts the clicked data row into a measure position, which removeMeasureOnCrosstab
			// maps back to a data table column.
			measIndex = (row - colHeaderCount) % measIndex;
			removeMeasureOnCrosstab(measIndex);
		} else {
			JOptionPane.showMessageDialog(dialog,
					CLICK_HEADER_DATA_RM_MSG, Catalog
							.getString("Information"),
					JOptionPane.INFORMATION_MESSAGE);

			return;
		}
	}

	/**
	 * Remove a row header dimension from crosstab
	 */
	public void removeRowHeaderOnCrosstab(int index) {
		DimensionRef header = (DimensionRef) cubeAttr.getCrosstabAttr()
				.getRowHeader(index);
		String dimName = header.getName();
		DimensionRef selectedDim = cubeAttr.getDimensionByName(dimName);
		int index_dim = cubeAttr.getIndex(selectedDim);
		// Removal is done in table mode because column indices refer to dataTable.
		turnIntoTable();
		removeDimensionOrMeasureOnTable(index_dim);

		// if at least two dimensions, turn back into crosstab
		if (cubeAttr.getDimensionCount() >= 2)
			turnIntoCrossTab();
	}

	/**
	 * Remove a column header dimension from crosstab
	 */
	public void removeColHeaderOnCrosstab(int index) {
		DimensionRef header = (DimensionRef) cubeAttr.getCrosstabAttr()
				.getColHeader(index);
		String dimName = header.getName();
		DimensionRef selectedDim = cubeAttr.getDimensionByName(dimName);
		int index_dim = cubeAttr.getIndex(selectedDim);
		turnIntoTable();
		removeDimensionOrMeasureOnTable(index_dim);

		// if at least two dimensions, turn back into crosstab
		if (cubeAttr.getDimensionCount() >= 2)
			turnIntoCrossTab();
	}

	/**
	 * Remove measure in a specific column in crosstab
	 */
	public void removeMeasureOnCrosstab(int measIndex) {
		int index = getMeasureIndices()[measIndex];
		turnIntoTable();
		removeDimensionOrMeasureOnTable(index);

		// if any measure is left, turn back into crosstab
		if (cubeAttr.getMeasureCount() >= 1)
			turnIntoCrossTab();
	}

	/**
	 * Remove a dimension or measure from the chart
	 */
	public void removeDimensionOrMeasureOnChart(double x, double y) {
		int[] indices = getIndicesByPoint(x, y);
		DimensionRef dimRef = null;
		int ind = -1;

		// A click that misses every chart shape falls back to asking the user for a dimension to
		// remove.
		if (indices == null) {
			int dimCount = cubeAttr.getDimensionCount();
			String[] dimensions = new String[dimCount];

			for (int i = 0; i < dimCount; i++) {
				dimensions[i] = this.dataTable.getColumnName(i);
			}

			JOptionPane pane = new JOptionPane();
			String selectedDim = (String) pane.showInputDialog(dialog,
					"Please choose a dimension from the list",
					"Choose dimension", JOptionPane.INFORMATION_MESSAGE, null,
					dimensions, dimensions[0]);

			if (selectedDim == null)
				return;

			dimRef = cubeAttr.getDimensionByName(selectedDim);
			ind = cubeAttr.getIndex(dimRef);
		} else {
			ind = indices[1];
		}

		if (ind >= 0) {
			// refresh table model, then refresh ChartPainter if exists
			turnIntoTable();
			removeDimensionOrMeasureOnTable(ind);

			// update the chart painter
			if (isSelectionExecutable(cubeAttr)) {
				turnIntoChart();
			}
		}
	}

	/**
	 * Display DisplayType as table mode
	 */
	public void turnIntoTable() {
		this.removeAll();
		this.add(dataPane, BorderLayout.CENTER);
		this.repaint();

		// Switching views also switches the binding option, so the saved element matches the view
		// on screen.
		if (!(cubeAttr.getBindingOption() instanceof TableOption))
			cubeAttr.setBindingOption(new TableOption());

		setDisplayType(TABLE);
		dataTable.revalidate();
		dataTable.repaint();
	}

	/**
	 * Displays DisplayType as crosstab mode.
	 */
	public void turnIntoCrossTab() {
		if (!isSelectionExecutable(cubeAttr)) {
			JOptionPane.showMessageDialog(dialog, NO_EXECUTION_MSG, Catalog
					.getString("Error"), JOptionPane.ERROR_MESSAGE);

			return;
		}

		// set table model
		int[] dimIndices = getDimensionIndices();
		int[] measIndices = getMeasureIndices();
		int dimCount = dimIndices.length;
		// With no stored headers, the first half of the dimensions, rounded down, become row
		// headers. Example: 5 dimensions give 2 row and 3 column headers.
		int rowHeaderCount = dimIndices.length / 2;
		int[] rowIndices = null;
		int[] colIndices = null;
		int[] measureIndices = measIndices;

		if (dimCount <= 1) {
			JOptionPane.showMessageDialog(dialog, NOT_ENOUGH_DIMENSION_MSG,
					Catalog.getString("Error"), JOptionPane.ERROR_MESSAGE);

			return;
		}

		CrosstabAttr cattr = cubeAttr.getCrosstabAttr();
		Field[] rowHeaders = cattr.getRowHeaders();
		Field[] colHeaders = cattr.getColHeaders();

		// Stored headers are used only if both sides are non-empty; otherwise they are cleared and
		// rebuilt from the split.
		if (rowHeaders.length <= 0 || colHeaders.length <= 0) {
			cattr.clear();
			rowIndices = new int[rowHeaderCount];
			colIndices = new int[dimCount - rowHeaderCount];
			System.arraycopy(dimIndices, 0, rowIndices, 0, rowHeaderCount);
			System.arraycopy(dimIndices, rowHeaderCount, colIndices, 0, dimCount
					- rowHeaderCount);

			for (int i = 0; i < rowIndices.length; i++) {
				String dimName = dataTable.getColumnName(rowIndices[i]);
				cattr.addRowHeader(cubeAttr.getDimensionByName(dimName));
			}

			for (int i = 0; i < colIndices.length; i++) {
				String dimName = dataTable.getColumnName(colIndices[i]);
				cattr.addColHeader(cubeAttr.getDimensionByName(dimName));
			}
		} else {
			rowIndices = getRowIndices();
			colIndices = getColIndices();
		}

		TableModelLens resultLens = new TableModelLens(etModel);
		CrossTabFilter filter = new CrossTabFilter(resultLens, rowIndices,
				colIndices, measureIndices, null);
		crossTabModel.setLens(filter);

		// refresh the scroll pane
		this.removeAll();
		this.add(crossTabPane, BorderLayout.CENTER);
		// Drops the scroll pane's column header; DimTable turns off the usual header setup, and
		// the crosstab shows its headers as cells.
		crossTabPane.setColumnHeader(null);
		this.revalidate();
		this.repaint();

		if (!(cubeAttr.getBindingOption() instanceof TableOption))
			cubeAttr.setBindingOption(new TableOption());

		setDisplayType(CROSSTAB);
	}

	/**
	 * Displays DisplayType as chart mode.
	 */
	public void turnIntoChart() {
		if (!isSelectionExecutable(cubeAttr)) {
			JOptionPane.showMessageDialog(dialog, NO_EXECUTION_MSG, Catalog
					.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return;
		}

		// The painter is cached; data changes replace it in displayResult and eightyTwenty.
		if (chartPainter == null)
			chartPainter = createChartPainter();

		this.removeAll();
		chartPane.setChartPainter(chartPainter);
		this.add(chartPane, BorderLayout.CENTER);
		this.revalidate();
		this.repaint();

		if (!(cubeAttr.getBindingOption() instanceof ChartOption))
			cubeAttr.setBindingOption(new ChartOption());

		setDisplayType(CHART);
	}

	/** Get enumeration of all distinct member values of a given level, in a dimension */
	public Enumeration getLevelMembers(CubeBindingAttr attr, DimensionRef ref,
									   String level) {
		DimensionRef[] conds = attr.getConditionsOnDimension(ref);
		String dimName = ref.getName();
		String cubeName = attr.getCube();
		XDomain domain = this.domain;
		XCube cube = domain.getCube(cubeName);
		XDimension dim = cube.getDimension(dimName);
		int scope = dim.getScope(level);
		// One filter for each level above the requested one, taken in order from the dimension's
		// conditions. It assumes there are at least scope conditions.
		Object[] filters = new Object[scope];

		if (conds != null && scope > 0) {
			for (int i = 0; i < scope; i++) {
				filters[i] = conds[i].getFilter();
			}
		}

		try {
			// A null return means the lookup failed. populateModelWithMembers treats null as "no
			// members".
			return this.conn
					.getLevelMembers(cubeAttr.getDatasource(),
							null, null, null, cubeAttr.getCube(),
							dimName, level, filters);
		} catch (Exception ex) {
			ReportLog.print(ex, 4);
		}

		return null;
	}

	// Gets the Chart Painter
	public ChartPainter getChartPainter() {
		return chartPainter;
	}

	// Gets the Display Type
	public int getDisplayType() {
		return displayType;
	}

	// Sets the Display Type
	public void setDisplayType(int type) {
		displayType = type;
	}

	/**
	 * Create a new derived measure
	 */
	public void createDerivedMeasure() {
		String cube = cubeAttr.getCube();

		if (cube == null || cube.equals("")) {
			JOptionPane.showMessageDialog(dialog, NO_CUBE_MSG, Catalog.getString("Information"),
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// The dialog is shown before its fields are set, so Tool.show must not block until the
		// dialog closes.
		Tool.show(meaDialog);

		String[] measures = getAllMeasuresOfCube(cube);
		meaDialog.setTitle("Creating new derived measure");
		meaDialog.clearFields();
		meaDialog.populateMeasures(measures);
		meaDialog.focusFormulaField();
	}

	/**
	 * Add new derived measure to binding model
	 */
	public void addDerivedMeasure(String newMeasure, String expression) {
		DerivedMeasureRef measureRef = new DerivedMeasureRef();
		measureRef.setDatasource(cubeAttr.getDatasource());
		measureRef.setCube(cubeAttr.getCube());
		measureRef.setName(newMeasure);
		measureRef.setExpression(expression);
		cubeAttr.addMeasure(measureRef);
		addToList(measureRef.getName());

		// have to recalculate and repopulate the table here
		if (isSelectionExecutable(cubeAttr)) {
			if (!executeAndDisplay(cubeAttr)) {
				// On a failed run the measure stays in the measure list; only the binding is
				// rolled back.
				cubeAttr.removeMeasure(measureRef);
			}
		} else {
			// add an empty column to the table model
			DefaultTableModel tm = (DefaultTableModel) dataTable.getModel();
			tm.addColumn(newMeasure, new Vector());
		}
	}

	/**
	 * Get all measures of a given cube
	 */
	public String[] getAllMeasuresOfCube(String cubeName) {
		XCube cube = domain.getCube(cubeName);
		Enumeration eObj = cube.getMeasures();
		Vector cName = new Vector();

		while (eObj.hasMoreElements()) {
			XCubeMember curr = (XCubeMember) eObj.nextElement();
			cName.add(curr.getName());
		}

		String[] measures = (String[]) cName.toArray(new String[cName.size()]);

		return measures;
	}

	/**
	 * Check if the name given for the derived measure is valid: it must not
	 * be empty and must not match a selected measure or a measure of the cube.
	 *
	 * @param newMeasure
	 * derived measure name
	 */
	public boolean checkDerivedMeasureName(String newMeasure) {
		String cube = cubeAttr.getCube();

		if (newMeasure == null || newMeasure.equals("") || cube == null
				|| cube.equals(""))
			return false;
		else {
			// the name must not match a selected measure
			if (cubeAttr.getMeasureByName(newMeasure) != null)
				return false;

			// Get all measures from the cube field
			String[] measures = getAllMeasuresOfCube(cube);

			// Compare all measures in cube field for possible
			// duplicates
			for (int i = 0; i < measures.length; i++) {
				if (newMeasure.equals(measures[i]))
					return false;
			}

			return true;
		}
	}

	/**
	 * Check if there is at least one measure of the cube used in the
	 * expression. The expression itself is not validated.
	 *
	 * @param expression
	 * formula for the new measure
	 */
	public boolean checkDerivedMeasureExpression(String expression) {
		String cube = cubeAttr.getCube();

		if (expression == null || expression.equals("") || cube == null
				|| cube.equals(""))
			return false;
		else {
			// Get all measures from the cube field
			String[] measures = getAllMeasuresOfCube(cube);

			// Check if expression contain measure from this cube
			for (int i = 0; i < measures.length; i++) {
				// A plain substring test: a measure name inside a longer word also counts, and the
				// formula's syntax is not checked.
				if (expression.indexOf(measures[i]) >= 0)
					return true;
			}

			return false;
		}
	}

	/**
	 * Release the reference to the owner dialog.
	 */
	public void cleanup() {
		this.dialog = null;
	}

	/**
	 * Returns the row and measure column index of the first chart shape
	 * containing the given x,y coordinates, or null if there is none.
	 */
	private int[] getIndicesByPoint(double x, double y) {
		int valueCount = dataTable.getRowCount();
		int[] measIndices = getNumericMeasureIndices();

		for (int i = 0; i < valueCount; i++) {
			for (int j = 0; j < measIndices.length; j++) {
				// Shapes are indexed by dataset (the position in the numeric measure list) and
				// row, in the same order as createChartPainter builds the lens.
				Shape[] shapes = chartPainter.getShapes(j, i);

				for (int k = 0; k < shapes.length; k++) {
					if (shapes[k].contains(x, y)) {
						int[] result = new int[2];
						// Returns the data table row and the data table column of the measure, not
						// the dataset position.
						result[0] = i;
						result[1] = measIndices[j];
						return result;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Updates the value of the table and combo box
	 */
	private void populateTableAndComboBox() {
		if (isSelectionExecutable(cubeAttr)) {
			DimensionRef[] dim = cubeAttr.getAllDimensions();
			MeasureRef[] measure = cubeAttr.getAllMeasures();

			if (executeAndDisplay(cubeAttr))
				populateComboBox();
			else {
				DataRef[] dataRef = cubeAttr.getAllDimensionsAndMeasures();
				DefaultTableModel model = (DefaultTableModel) dataTable.getModel();
				setTableHeaders(model, dataRef);
			}
		} else {
			if (cubeAttr.hasDimension()) {
				DimensionRef[] dim = cubeAttr.getAllDimensions();
				DefaultTableModel model = (DefaultTableModel) dataTable.getModel();
				setTableHeaders(model, dim);
			} else {
				MeasureRef[] measure = cubeAttr.getAllMeasures();
				DefaultTableModel model = (DefaultTableModel) dataTable.getModel();
				setTableHeaders(model, measure);
			}
		}
	}

	/**
	 * Updates the value of the combo boxes
	 */
	private void populateComboBox() {
		Container ctrPanel = dialog.getComboBoxPanel();
		DimensionRef[] araRef = cubeAttr.getAllDimensions();

		if (araRef.length == 0)
			return;

		for (int i = 0; i < araRef.length; i++) {
			DimensionRef currDim = araRef[i];
			Vector v = new Vector();
			JLabel label = new JLabel(currDim.getName());
			v.add(label);
			dimMap.put(currDim.getName(), v);

			// create a combo box model for each condition on the
			// dimension. Caution: COULD BE NULL.
			DimensionRef[] conds = cubeAttr
					.getConditionsOnDimension(currDim);

			// check if any condition and how many
			String prevAssignedLevel = null;
			if (conds != null && conds.length > 0) {
				for (int j = 0; j < conds.length; j++) {
					DefaultComboBoxModel model = new DefaultComboBoxModel();
					DimensionRef ref = conds[j];
					String levelName = ref.getLevel();

					Enumeration e = getLevelMembers(cubeAttr, ref,
							levelName);
					populateModelWithMembers(model, e, ref.getFilter());
					v.add(model);

					// The last condition's level labels the combo box, which shows the model of
					// that last condition.
					if (j == conds.length - 1)
						// set last assigned level
						prevAssignedLevel = ref.getLevel();
				}
			}

			// add a combo box only if the dimension has conditions
			if (v.size() >= 2) {
				// the label goes right before the combo box
				ctrPanel.add((java.awt.Component) v.elementAt(0));

				// add the combo box
				JComboBox newCombo = new JComboBox();
				ctrPanel.add(newCombo);
				setComboBoxModelAndToolTip(newCombo,
						(DefaultComboBoxModel) v.lastElement(), prevAssignedLevel);
				newCombo.addItemListener(dialog.getDrillAcrossListener());
			}
		}

		// now refresh combo panel
		refreshComponent(dialog.getComboSP());
	}

	/** Populate partially selected/filtered level members and add to model */
	private void populateModelWithMembers(DefaultComboBoxModel model,
										  Enumeration e, Object prevMember) {
		if (model == null || e == null)
			return;

		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			model.addElement(o);

			// select the previously chosen member
			if (o.equals(prevMember))
				model.setSelectedItem(o);
		}
	}

	/** Clear all rows of the model */
	private void clearModelRows(DimTableModel model) {
		int rowCount = model.getRowCount();

		// Always removes row 0 so the shrinking indices never skip a row.
		if (rowCount > 0) {
			for (int i = 0; i < rowCount; i++) {
				model.removeRow(0);
			}
		}
	}

	/** Refresh the given component */
	private void refreshComponent(JComponent comp) {
		comp.invalidate();
		comp.validate();
		comp.repaint();
	}

	/** Return a JLabel-JComboBox pair on combo panel for given dimension */
	private Component[] getLabelAndComboBox(String dimName) {
		Component[] comps = dialog.getComboBoxPanel().getComponents();
		int count = comps.length;
		int pos = -1;
		Component[] ret = null;

		if (count > 0) {
			for (int i = 0; i < count; i++) {
				Component curr = comps[i];

				if (curr instanceof JLabel) {
					JLabel la = (JLabel) curr;

					if (la.getText().equals(dimName)) {
						// the combo box follows its label
						pos = i;
						ret = new Component[2];
						ret[0] = la;
						// Assumes a combo box always follows a matching label; a label in the last
						// position would index past the end.
						ret[1] = comps[pos + 1];
						break;
					}
				}
			}
		}

		return ret;
	}

	private void removeLabelAndComboBox(String dimName) {
		Container ctrPanel = dialog.getComboBoxPanel();
		Component[] comps = getLabelAndComboBox(dimName);

		if (comps != null) {
			((JComboBox) comps[1]).removeItemListener(dialog.getDrillAcrossListener());
			ctrPanel.remove(comps[0]);
			ctrPanel.remove(comps[1]);
			refreshComponent(dialog.getComboSP());
		}
	}

	/**
	 * Remove column from table
	 */
	private void removeColumn(JTable table, int col) {
		DefaultTableModel tModel = (DefaultTableModel) table.getModel();
		TableColumnModel cModel = table.getColumnModel();
		int colCount = tModel.getColumnCount();
		Vector colVec = new Vector();

		// Column names come from dataTable no matter which table is passed in; every caller passes
		// dataTable.
		for (int i = 0; i < colCount; i++)
			colVec.add(this.dataTable.getColumnName(i));

		TableColumn col0 = cModel.getColumn(col);
		this.dataTable.removeColumn(col0);
		colVec.removeElementAt(col);
		// Shrinks the model and then sets the identifiers so model and column model end up the
		// same size.
		tModel.setColumnCount(colCount - 1);
		tModel.setColumnIdentifiers(colVec);
	}

	/**
	 * Create chart painter from current selection and chart display descriptor.
	 */
	private ChartPainter createChartPainter() {
		if (!isSelectionExecutable(cubeAttr))
			return null;

		int[] dimIndices = getDimensionIndices();
		int[] measIndices = getNumericMeasureIndices();
		int rowCount = dataTable.getRowCount();
		int measCount = measIndices.length;

		// chart lens is ready for Chart Painter
		String[] dimArray = new String[rowCount];
		String[] measArray = new String[measCount];
		Number[][] messArray = new Number[measCount][rowCount];

		for (int i = 0; i < rowCount; i++) {
			StringBuffer currDimVal = new StringBuffer();

			// Builds each category label by joining the row's dimension values with ".", e.g.
			// "2004.Q1.East".
			for (int j = 0; j < dimIndices.length; j++) {
				currDimVal.append(dataTable.getValueAt(i, dimIndices[j]));

				if (j < dimIndices.length - 1)
					currDimVal.append(".");
			}

			dimArray[i] = currDimVal.toString();

			for (int j = 0; j < measCount; j++) {
				// Non-numeric measure values are charted as 0 and logged, so the arrays have no
				// nulls.
				if (dataTable.getValueAt(i, measIndices[j]) instanceof java.lang.Number)
					messArray[j][i] = (java.lang.Number) dataTable.getValueAt(i,
							measIndices[j]);
				else {
					messArray[j][i] = new Integer(0);
					ReportLog.print(
							"Setting NAN to zero for chart display",
							2);
				}
			}
		}

		DefaultChartLens lens = new DefaultChartLens(dimArray, messArray);

		for (int i = 0; i < measCount; i++) {
			measArray[i] = dataTable.getColumnName(measIndices[i]);
			lens.setDatasetLabel(i, measArray[i]);
		}

		// Create chart painter with lens and a copy of chart descriptor
		ChartElement chart = dialog.getCubeElement().getChartElement();
		// The descriptor is cloned so the 45-degree label rotation does not change the element's
		// own chart settings.
		ChartDescriptor des = (ChartDescriptor) chart.getChartDescriptor()
				.clone();
		des.getCoordDescriptor().setXLabelRotation(Math.PI / 4.0);

		return new ChartPainter(lens, chart, des);
	}

	/** Get dimensions indices in the data table */
	private int[] getDimensionIndices() {
		int maxCount = cubeAttr.getAllDimensions().length;
		int[] allDimIndices = new int[maxCount];
		int count = 0;

		// Only the first N columns are checked, N being the number of selected dimensions, since
		// dimensions lead the table.
		for (int i = 0; i < maxCount; i++) {
			String dimName = this.dataTable.getColumnName(i);

			if (cubeAttr.getDimensionByName(dimName) != null)
				allDimIndices[count++] = i;
		}

		int[] ret = new int[count];

		for (int i = 0; i < count; i++)
			ret[i] = allDimIndices[i];

		return ret;
	}

	/** Get numeric measures indices in the data table */
	private int[] getNumericMeasureIndices() {
		int maxCount = this.dataTable.getColumnCount();
		int[] indices = new int[maxCount];
		int c = 0;
		int startIndex = cubeAttr.getAllDimensions().length;
		XCube cube = domain.getCube(cubeAttr.getCube());

		// Measures start after the dimension columns; only those whose cube type is a primitive
		// numeric type are charted.
		for (int i = startIndex; i < maxCount; i++) {
			String name = this.dataTable.getColumnName(i);

			if (cubeAttr.getMeasureByName(name) != null) {
				XCubeMember measure = cube.getMeasure(name);

				if (measure == null) {
					// calculated field is assumed to be numeric
					indices[c++] = i;
					continue;
				}

				String datatype = measure.getType();

				if (datatype.equals("byte") || datatype.equals("float")
						|| datatype.equals("double") || datatype.equals("long")
						|| datatype.equals("short")
						|| datatype.equals("integer")) {
					indices[c++] = i;
				}
			}
		}

		int[] ret = new int[c];

		for (int i = 0; i < c; i++) {
			ret[i] = indices[i];
		}

		return ret;
	}

	/** Get measure indices in the data table */
	private int[] getMeasureIndices() {
		int maxCount = this.dataTable.getColumnCount();
		int[] indices = new int[maxCount];
		int c = 0;
		int startIndex = cubeAttr.getAllDimensions().length;
		XCube cube = domain.getCube(cubeAttr.getCube());

		for (int i = startIndex; i < maxCount; i++) {
			String name = this.dataTable.getColumnName(i);

			if (cubeAttr.getMeasureByName(name) != null) {
				indices[c++] = i;
			}
		}

		int[] ret = new int[c];

		for (int i = 0; i < c; i++)
			ret[i] = indices[i];

		return ret;
	}

	/**
	 * Given the JComboBox, fetch its dimension name from the JLabel placed
	 * right before it. Return null if not found.
	 */
	private String getDimensionName(JComboBox jc) {
		Component[] comps = dialog.getComboBoxPanel().getComponents();
		int count = comps.length;
		String dimName = null;

		if (count > 1) {
			for (int i = 1; i < count; i++) {
				if (comps[i] == jc) {
					// The label right before the combo box names its dimension, the same pairing
					// getLabelAndComboBox uses.
					JLabel label = (JLabel) comps[i - 1];
					dimName = label.getText();
					break;
				}
			}
		}

		return dimName;
	}

	/** Return true if given selection has a pair of dimension and measure */
	private boolean isSelectionExecutable(CubeBindingAttr attr) {
		// A query needs at least one dimension and at least one measure.
		return attr.hasDimension() && attr.hasMeasure();
	}

	/** Set column headers of table model to given dimensions or measures */
	private void setTableHeaders(DefaultTableModel model, DataRef[] headers) {
		if (headers == null)
			return;

		String[] colIDs = new String[headers.length];

		for (int i = 0; i < headers.length; i++) {
			DataRef ref = headers[i];

			if (ref instanceof DimensionRef)
				colIDs[i] = ((DimensionRef) ref).getName();
			else if (ref instanceof MeasureRef)
				colIDs[i] = ((MeasureRef) ref).getName();
		}

		model.setColumnIdentifiers(colIDs);
	}

	/**
	 * Get data table indices of the crosstab row header dimensions
	 */
	private int[] getRowIndices() {
		CrosstabAttr cattr = cubeAttr.getCrosstabAttr();
		Field[] rowHeaders = cattr.getRowHeaders();
		int[] rowIndices = new int[rowHeaders.length];

		for (int i = 0; i < rowIndices.length; i++) {
			String dim = ((DimensionRef) rowHeaders[i]).getName();
			DimensionRef dimRef = cubeAttr.getDimensionByName(dim);
			// Maps each header back to its position in the binding, which is also its column in
			// the data table.
			rowIndices[i] = cubeAttr.getIndex(dimRef);
		}

		return rowIndices;
	}

	/**
	 * Get data table indices of the crosstab column header dimensions
	 */
	private int[] getColIndices() {
		CrosstabAttr cattr = cubeAttr.getCrosstabAttr();
		Field[] colHeaders = cattr.getColHeaders();
		int[] colIndices = new int[colHeaders.length];

		for (int i = 0; i < colIndices.length; i++) {
			String dim = ((DimensionRef) colHeaders[i]).getName();
			DimensionRef dimRef = cubeAttr.getDimensionByName(dim);
			colIndices[i] = cubeAttr.getIndex(dimRef);
		}

		return colIndices;
	}

	/** Set combo box model and tool tip text */
	private void setComboBoxModelAndToolTip(JComboBox combo,
											ComboBoxModel model, String toolTip) {
		combo.setModel(model);
		combo.setToolTipText(toolTip);
	}

	/** Returns true if at x,y is a dimenstion */
	private boolean isDimensionAtPoint(Point actionPoint) {
		boolean result = true;
		int col = 0;
		int row = 0;

		if (displayType == TABLE) {
			row = dataTable.rowAtPoint(actionPoint);
			col = dataTable.columnAtPoint(actionPoint);

			// In table view the leading columns are dimensions, so any column left of the
			// dimension count counts as a dimension.
			if (col < cubeAttr.getDimensionCount()) {
				result = true;
			} else {
				result = false;
			}
		} else if (displayType == CHART) {
			// no matter where is clicked, it's dimensions will be dealt with
			// we enable the item anyway
			result = true;
		} else if (displayType == CROSSTAB) {
			row = crossTabTable.rowAtPoint(actionPoint);
			col = crossTabTable.columnAtPoint(actionPoint);

			CrosstabAttr cattr = cubeAttr.getCrosstabAttr();
			int rowHeaderCount = cattr.getRowHeaderCount();
			int colHeaderCount = cattr.getColHeaderCount();

			// Dimension cells are the row headers below the column header rows, or the column
			// headers to the right of the row header columns. The top-left corner is neither.
			if ((col < rowHeaderCount && row >= colHeaderCount)
					|| (row < colHeaderCount && col >= rowHeaderCount)) {
				result = true;
			} else {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Returns true if at x, y is a dimension cell (tables and crosstabs) or
	 * a chart shape (charts)
	 */
	private boolean isDimensionCellAtPoint(Point actionPoint) {
		boolean result = false;
		int col = 0;
		int row = 0;

		if (displayType == TABLE || displayType == CROSSTAB) {
			result = isDimensionAtPoint(actionPoint);
		} else {
			double x = actionPoint.getX();
			double y = actionPoint.getY();
			int[] indices = getIndicesByPoint(x, y);

			if (indices == null) {
				result = false;
			} else {
				result = true;
			}
		}

		return result;
	}

	/** Returns true if at x, y is a measure cell */
	private boolean isMeasureAtPoint(Point actionPoint) {
		// if the position at which user clicked the right mouse buttom
		// is a measure or not. default: yes
		boolean result = true;
		int col = 0;
		int row = 0;

		if (displayType == TABLE) {
			row = dataTable.rowAtPoint(actionPoint);
			col = dataTable.columnAtPoint(actionPoint);

			if (col < cubeAttr.getDimensionCount()) {
				result = false;
			} else {
				result = true;
			}
		} else if (displayType == CHART) {
			double x = actionPoint.getX();
			double y = actionPoint.getY();
			int[] indices = getIndicesByPoint(x, y);

			if (indices == null) {
				result = false;
			} else {
				result = true;
			}
		} else if (displayType == CROSSTAB) {
			row = crossTabTable.rowAtPoint(actionPoint);
			col = crossTabTable.columnAtPoint(actionPoint);

			CrosstabAttr cattr = cubeAttr.getCrosstabAttr();
			int rowHeaderCount = cattr.getRowHeaderCount();
			int colHeaderCount = cattr.getColHeaderCount();

			// Data cells lie below the column headers and to the right of the row headers.
			if (col >= rowHeaderCount && row >= colHeaderCount) {
				result = true;
			} else {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Remove measure from the measure list
	 */
	private void removeFromList(String name) {
		((DefaultListModel) dialog.getMeasureList().getModel()).removeElement
				(name);
	}

	/**
	 * Add new measure to list
	 */
	private void addToList(String name) {
		((DefaultListModel) dialog.getMeasureList().getModel()).addElement(name);
	}

	// Strings used in popup messages
	static final String CAN_NOT_DRILL_UP = Catalog.getString("Cannot drill up on the top level.");
	static final String CAN_NOT_DRILL_DOWN = Catalog
			.getString("Cannot drill down on the bottom level.");
	static final String NULL_RESULT_MSG = Catalog
			.getString("No result returned from OLAP server.");
	static final String CLICK_DIMENSION_DRILL_DW_MSG = Catalog
			.getString("Please click in a dimension cell to drill down.");
	static final String CLICK_HEADER_DRILL_DW_MSG = Catalog
			.getString("Please click in row/column header to drill down.");
	static final String CLICK_DATA_DRILL_DW_MSG = Catalog
			.getString("Please click in measure data to drill down.");
	static final String CLICK_DIMENSION_DRILL_UP_MSG = Catalog
			.getString("Please click in a dimension column to drill up.");
	static final String CLICK_HEADER_DRILL_UP_MSG = Catalog
			.getString("Please click in row/column header to drill up.");
	static final String CLICK_DIMENSION_DRILL_BY_MSG = Catalog
			.getString("Please click in a dimension column to drill by.");
	static final String CLICK_HEADER_DRILL_BY_MSG = Catalog
			.getString("Please click in row/column header to drill by.");
	static final String NO_AVAILABLE_DIMENSIONS_MSG = Catalog
			.getString("Dimension unavailable to drill by.");
	static final String CLICK_MEASURE_DRILL_TH_MSG = Catalog
			.getString("Please click in a measure cell to drill through.");
	static final String CLICK_CELL_DRILL_TH_MSG = Catalog
			.getString("Please click in data cell to drill through.");
	static final String CLICK_DATA_DRILL_TH_MSG = Catalog
			.getString("Please click in measure data to drill through.");
	static final String CLICK_MEASURE_80_20_MSG = Catalog
			.getString("Please click a measure column to do 80/20 analysis.");
	static final String CLICK_CELL_80_20_MSG = Catalog
			.getString("Please click in data cell to do 80/20 analysis.");
	static final String CLICK_DATA_80_20_MSG = Catalog
			.getString("Please click in measure data to do 80/20 analysis.");
	static final String CLICK_HEADER_DATA_RM_MSG = Catalog
			.getString("Please click in header or data cell to remove.");
	static final String WRONG_CUBE_MSG = Catalog.getString("Not from the same cube!");
	static final String NO_EXECUTION_MSG = Catalog.getString("Selection is invalid.");
	static final String NOT_ENOUGH_DIMENSION_MSG = Catalog
			.getString("You must choose at least two dimensions!");
	static final String NO_CUBE_MSG = Catalog.getString("Cube is not selected yet.");
}
