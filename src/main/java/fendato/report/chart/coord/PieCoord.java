/*
 * Lays out one pie chart per dataset in a grid of cells inside the coord bounds, or uses the whole
 * bounds for a single dataset. paint lays out first, then calls paintAxes to draw cell borders and
 * dataset labels. It then fills each cell's background and hands each renderer its cell, drawing
 * them in dataset order. getGridDimensions picks the column and row counts, and
 * getClientBounds(index) turns a row-major dataset index into that cell's rectangle.
 */
package fendato.report.chart.coord;

import fendato.report.Common;
import fendato.report.ReportLog;
import fendato.report.chart.ChartConfig;
import fendato.report.chart.ChartCoord;
import fendato.report.chart.ChartFactory;
import fendato.report.chart.ChartRenderer;
import fendato.report.chart.CoordTranslator;
import fendato.report.chart.internal.ChartUtil;
import fendato.report.chart.renderer.PieCoordRenderer;
import fendato.report.internal.MetaImage;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

/**
 * PieCoord arranges rectangular pie chart renderers.
 *
 */
public class PieCoord extends ChartCoord {
	/**
	 * Layout the polar plane.
	 */
	protected void layout() {
	}

	/**
	 * Paint the renderer's content.
	 */
	public void paint(Graphics g) {
		FontMetrics ofm = Common.getFontMetrics(getChartElement().getFont());
		// The offset is the label line height plus 5 pixels, so a pie in a multi-dataset cell
		// starts below the label that paintAxes drew at the top of the cell.
		int offset = ofm.getHeight() + 5;

		ChartRenderer renderer = getChartRenderer();
		layout();
		paintAxes(g); // paints the grid
		renderer.setCoordTranslator(getCoordTranslator());
		renderer.setShapeContainer(getShapeContainer());
		Rectangle bounds = getClientBounds(0);

		renderer.setBounds(bounds);

		if(getChartLens().getDatasetCount() > 1) {
			bounds.y += offset;
			bounds.height -= offset;
			paintPlotBackground(g, bounds);
		}
		else {
			// A single dataset has no label, so the pie uses the full coord bounds inset by 5
			// pixels on every side instead of a grid cell.
			bounds = getBounds();
			paintPlotBackground(g, bounds);
			bounds.x += 5;
			bounds.y += 5;
			bounds.width -= 10;
			bounds.height -= 10;
			renderer.setBounds(bounds);
		}

		// renderer.paint returns the index of the next dataset still to draw, so one renderer may
		// consume several datasets. A dataset whose style cannot be combined with the chart's main
		// style is logged at level 4 and skipped one index at a time.
		for(int i = renderer.paint(g, 0); i < getChartLens().getDatasetCount();) {
			if(!(ChartUtil.areStylesCompatible(
				getChartDescriptor().getChartStyle(),
				getChartDescriptor().getChartStyle(i)))) {
				ReportLog.print(
					ChartConfig.getDisplayName(getChartDescriptor().getChartStyle()) +
					" and " + ChartConfig.getDisplayName(getChartDescriptor().getChartStyle(i)) +
					" charts cannot be rendered together.",
					4);
				i++;
			}
			else {
				renderer = ChartFactory.createChartRenderer(
					getChartLens(), getChartElement(), getChartDescriptor(), i);
				renderer.setCoordTranslator(getCoordTranslator());
				renderer.setShapeContainer(getShapeContainer());
				bounds = getClientBounds(i);
				bounds.y += offset;
				bounds.height -= offset;

				paintPlotBackground(g, bounds);
				renderer.setBounds(bounds);
				i = renderer.paint(g, i);
			}
		}
	}

	// background in default coordinate space
	private void paintPlotBackground(Graphics g, Rectangle bounds) {
		 // The background is painted per cell only when the plot descriptor limits it to the plot
		 // area; otherwise this draws nothing.
		 if(!getChartDescriptor().getPlotDescriptor().isBackgroundPlotOnly()) {
			 return;
		 }

		if(getChartDescriptor().getBackgroundImage() != null) {
			Image back = getChartDescriptor().getBackgroundImage();
			if(back instanceof MetaImage) {
				back = ((MetaImage)back).getImage();
			}

			if(back != null) {
				Common.waitForImage(back);

				Graphics2D g2 = ChartUtil.createGraphics2D(g);
				AffineTransform tx = new AffineTransform();
				double x = bounds.x;
				double y = bounds.y;
				double w = bounds.width;
				double h = bounds.height;

				tx.setToTranslation(x, y);
				// The image is stretched to fill the bounds without keeping its aspect ratio; for
				// example, a 200x100 image in a 400x300 cell is scaled by 2 horizontally and 3
				// vertically.
				tx.scale(w/back.getWidth(null), h/back.getHeight(null));

				g2.transform(tx);
				g2.drawImage(back,0,0,null);
				g2.dispose();
			}
		}
		else if(getChartElement().getBackground() != null) {
			Common.fill(g, bounds, getChartElement().getBackground());
		}
	}

	/**
	 * Paint the axes and grid.
	 */
	protected void paintAxes(Graphics g) {
		// With no datasets nothing is drawn. With one dataset only the optional border around the
		// full bounds is drawn, with no label.
		if(getChartLens().getDatasetCount() < 1) {
			return;
		}
		else if(getChartLens().getDatasetCount() == 1) {
			Rectangle bounds = getBounds();

			if(getChartDescriptor().getPlotDescriptor().isPlotAreaBorder()) {
				Common.drawRect(g, bounds.x, bounds.y, bounds.width, bounds.height,
					4097);
			}

			return;
		}

		Dimension grid = getGridDimensions();

		// Cells are visited row by row and the walk stops at the dataset count, so unused trailing
		// cells in the last row get no border or label.
		for(int y = 0, x = 0; y < grid.height &&
				(y * grid.width) + x < getChartLens().getDatasetCount(); x=0, y++) {
			for(int i = 0; i < grid.width &&
					(y * grid.width) + i < getChartLens().getDatasetCount(); i++) {
				Rectangle bounds = getClientBounds(y * grid.width + i);

				if(getChartDescriptor().getPlotDescriptor().isPlotAreaBorder()) {
					Common.drawRect(g, bounds.x, bounds.y, bounds.width, bounds.height,
						4097);
				}

				String label = getChartLens().getDatasetLabel(y * grid.width + i);
				String text = label != null ? label : "";

				g.setFont(getChartElement().getFont());
				g.setColor(getChartElement().getForeground());
				FontMetrics fm = g.getFontMetrics();

				// The label is centred horizontally, and its baseline sits one line height minus
				// the descent below the cell top, so the text lies just inside the top edge.
				Common.drawString(g, text,
					bounds.x + (bounds.width - fm.stringWidth(text))/2,
					bounds.y + fm.getHeight() - fm.getDescent());
			}
		}
	}

	/**
	 * Return the coordinate translator for this coord.
	 */
	protected CoordTranslator getCoordTranslator()
		throws IllegalStateException
	{
		return null;
	}

	/**
	 * Check if a renderer is supported by this coord.
	 */
	protected boolean isRendererSupported(ChartRenderer renderer) {
		// Only PieCoordRenderer instances are accepted.
		return renderer instanceof PieCoordRenderer;
	}

	/**
	 * Compute the dimensions of a grid appropriate for holding
	 * the specified number of datasets.
	 */
	private Dimension getGridDimensions() {
		int count = getChartLens().getDatasetCount();
		Dimension size = new Dimension();

		// The column count is ceil(sqrt(count)), but never less than 2, and one row is dropped if
		// the cells still fit. With 5 datasets this gives 3 columns, and since 5 <= 3*2 there are
		// 2 rows; with 1 or 2 datasets it gives 2 columns and 1 row.
		size.width = (int) Math.ceil(Math.sqrt(count)) - 2;
		size.width = size.width < 0 ? 0 : size.width;
		size.width += 2;
		size.height = count <= size.width * (size.width - 1) ? size.width -1 : size.width;

		return size;
	}

	/**
	 * Get the area where values are plotted.
	 */
	protected Rectangle getClientBounds() {
		return null;
	}

	/**
	 * Get the client area for one of the rectangles holding a 2D pie chart.
	 */
	private Rectangle getClientBounds(int index) {
		Dimension grid = getGridDimensions();
		int x = 0, y = 0;

// The labelled break leaves both loops at the cell whose row-major position equals index, so x and
// y hold its column and row.
loop:	for(y = 0; y < grid.height; y++) {
			for(x = 0; x < grid.width; x++) {
				if((y * grid.width) + x == index) {
					break loop;
				}
			}
		}

		Rectangle r = getBounds();
		Rectangle wrapper = new Rectangle();

		// Cell width and height are the bounds split evenly minus 10, and each cell is inset 5
		// pixels. For a 400-wide bounds with 2 columns the width is 190, and column 1 starts at
		// r.x + 190 + 5.
		wrapper.width = (r.width / grid.width) - 10;
		wrapper.height = (r.height / grid.height) - 10;
		wrapper.x = r.x + (wrapper.width * x) + 5;
		wrapper.y = r.y + (wrapper.height * y) + 5;

		return wrapper;
	}
	
	/**
	 * Check if is valid coord.
	 */
	public boolean isValid() {
		return true;
	}
}
