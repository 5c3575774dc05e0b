/*
 * Joins a ChartLens data source, a ChartDescriptor and a ChartElement behind one set of get/set
 * pairs. Data queries such as dataset count, size, values and labels read from the lens.
 * Appearance settings such as ranges, gaps, colors, titles, grid and legend go to the descriptor
 * or its plot and coordinate parts, and section and level go to the element. Chart style is the
 * one value that is translated: setStyle stores the code as given, while getStyle converts the
 * descriptor's code through a fixed table, so a style written and then read back may differ.
 */
package fendato.report.internal.chart50;

import fendato.report.ChartElement;
import fendato.report.ChartLens;
import fendato.report.SectionElement;
import fendato.report.chart.ChartDescriptor;

import java.awt.Font;
import java.awt.Image;

public class ChartLens50 {
	/**
	 * The three package-private fields are set by the constructor, and only the chart can be
	 * replaced later, through setChart.
	 */
	ChartLens chart;
	ChartDescriptor descriptor;
	ChartElement element;

	/**
	 * Stores the references without copying or null checks, so a null argument fails only when a
	 * method dereferences it.
	 */
	public ChartLens50(ChartLens chart, ChartDescriptor desc, ChartElement elem) {
		this.chart = chart;
		this.descriptor = desc;
		this.element = elem;
	}

	public void reset() {
	}

	public void setChart(ChartLens chart) {
		this.chart = chart;
	}

	public ChartLens getChart() {
		return chart;
	}

	public int getDatasetCount() {
		return chart.getDatasetCount();
	}

	public void setDatasetCount(int count) {
	}

	public int getDatasetSize() {
		return chart.getDatasetSize();
	}

	public void setDatasetSize(int size) {
	}

	/**
	 * Both indices go to ChartLens.getData in the same order, with no range check here.
	 */
	public Number getData(int dID, int dIn) {
		return chart.getData(dID, dIn);
	}

	public String getLabel(int index) {
		return chart.getLabel(index);
	}

	public void setLabel(int index, String label) {
	}

	public String getDatasetLabel(int ID) {
		return chart.getDatasetLabel(ID);
	}

	public void setDatasetLabel(int ID, String label) {
	}

	/**
	 * The style accessors without an index work on index 0. getStyle() therefore returns the
	 * translated code of the first entry, not the raw stored one.
	 */
	public int getStyle() {
		return getStyle(0);
	}

	public void setStyle(int style) {
		setStyle(0, style);
	}

	public Number getMaximum() {
		return descriptor.getCoordDescriptor().getMaximum();
	}

	public void setMaximum(Number n) {
		descriptor.getCoordDescriptor().setMaximum(n);
	}

	public Number getMinimum() {
		return descriptor.getCoordDescriptor().getMinimum();
	}

	public void setMinimum(Number val) {
		descriptor.getCoordDescriptor().setMinimum(val);
	}

	public Number getIncrement() {
		return descriptor.getCoordDescriptor().getIncrement();
	}

	public void setIncrement(Number val) {
		descriptor.getCoordDescriptor().setIncrement(val);
	}

	public Number getMinorIncrement() {
		return descriptor.getCoordDescriptor().getMinorIncrement();
	}

	public void setMinorIncrement(Number val) {
		descriptor.getCoordDescriptor().setMinorIncrement(val);
	}

	public int getGap() {
		return descriptor.getPlotDescriptor().getGap();
	}

	public void setGap(int depth) {
		descriptor.getPlotDescriptor().setGap(depth);
	}

	public void setBarAsOneDataset(boolean b) {
		descriptor.getPlotDescriptor().setBarAsOneDataset(b);
	}

	public boolean isBarAsOneDataset() {
		return descriptor.getPlotDescriptor().isBarAsOneDataset();
	}

	/**
	 * The color count and the style count both return descriptor.getSize(), so the two always
	 * agree.
	 */
	public int getColorsCount() {
		return descriptor.getSize();
	}

	/**
	 * Colors are typed as Object and passed to the plot descriptor without any type check here.
	 */
	public Object getColor(int index) {
		return descriptor.getPlotDescriptor().getColor(index);
	}

	public void setColor(int index, Object color) {
		descriptor.getPlotDescriptor().setColor(index, color);
	}

	public void setBlackWhite(boolean b) {
	}

	public boolean isBlackWhite() {
		return false;
	}

	public String getXTitle() {
		return descriptor.getXTitle();
	}

	public void setXTitle(String title) {
		descriptor.setXTitle(title);
	}

	public String getYTitle() {
		return descriptor.getYTitle();
	}

	public void setYTitle(String str) {
		descriptor.setYTitle(str);
	}

	public Font getTitleFont() {
		return descriptor.getTitleFont();
	}

	public void setTitleFont(Font font) {
		descriptor.setTitleFont(font);
	}

	public int getGridStyle() {
		return descriptor.getPlotDescriptor().getGridStyle();
	}

	public void setGridStyle(int gs) {
		descriptor.getPlotDescriptor().setGridStyle(gs);
	}

	public int getBorderStyle() {
		return descriptor.getBorderStyle();
	}

	public void setBorderStyle(int bc) {
		descriptor.setBorderStyle(bc);
	}

	public boolean isShowValue() {
		return descriptor.getPlotDescriptor().isShowValue();
	}

	public void setShowValue(boolean b) {
		descriptor.getPlotDescriptor().setShowValue(b);
	}

	public int getPrecision() {
		return descriptor.getCoordDescriptor().getPrecision();
	}

	public void setPrecision(int pre) {
		descriptor.getCoordDescriptor().setPrecision(pre);
	}

	public void setBarImage(int index, Image image) {
		descriptor.getPlotDescriptor().setBarImage(index, image);
	}

	public int getLegendPosition() {
		return descriptor.getLegendPosition();
	}

	public void setLegendPosition(int position) {
		descriptor.setLegendPosition(position);
	}

	public int getStylesCount() {
		return descriptor.getSize();
	}

	// Maps the descriptor's chart style to the legacy chart style code.
	public int getStyle(int index) {
		// The code is matched in an if-else chain. Any code not listed falls to the final branch
		// and returns 5, the same result that input 5 gives.
		int style = descriptor.getChartStyle(index);

		// Inputs 5, 1 and 3 keep their value, and the others are replaced. For example, 7 becomes
		// 9 and 6 becomes 7, so one input's result can equal another input's raw code.
		if (style == 5)
			style = 5;
		else if (style == 7) {
			style = 9;
		}
		else if (style == 9) {
			// The result depends on the pie-label flag: with pie labels shown, input 9 gives 8,
			// and without them it gives 8200. Input 8 further down follows the same pattern,
			// giving 6 or 8198.
			if (descriptor.getPlotDescriptor().isShowPieLabels()) {
				style = 8;
			}
			else {
				style = 8200;
			}
		}
		else if (style == 6) {
			style = 7;
		}
		else if (style == 15) {
			style = 12;
		}
		else if (style == 1) {
			style = 1;
		}
		else if (style == 23) {
			style = 528;
		}
		else if (style == 26) {
			style = 20;
		}
		else if (style == 13) {
			style = 5141;
		}
		else if (style == 25) {
			style = 18;
		}
		else if (style == 2) {
			style = 257;
		}
		else if (style == 14) {
			style = 5397;
		}
		else if (style == 11) {
			style = 5378;
		}
		else if (style == 20) {
			style = 5380;
		}
		else if (style == 4) {
			style = 259;
		}
		else if (style == 10) {
			// Inputs 10 and 12 both give 5122, so a result of 5122 cannot tell which of the two
			// was stored.
			style = 5122;
		}
		else if (style == 8) {
			if (descriptor.getPlotDescriptor().isShowPieLabels()) {
				style = 6;
			}
			else {
				style = 8198;
			}

		}
		else if (style == 19) {
			style = 5124;
		}
		else if (style == 24) {
			style = 1041;
		}
		else if (style == 12) {
			style = 5122;
		}
		else if (style == 21) {
			style = 5636;
		}
		else if (style == 16) {
			style = 14;
		}
		else if (style == 3) {
			style = 3;
		}
		else if (style == 18) {
			style = 4107;
		}
		else if (style == 17) {
			style = 4106;
		}
		else if (style == 22) {
			style = 5634;
		}
		else {
			style = 5;
		}

		return style;
	}

	/**
	 * Stores the code untranslated. If the descriptor returns it unchanged, setStyle(0, 7)
	 * followed by getStyle(0) yields 9.
	 */
	public void setStyle(int index, int style) {
		descriptor.setChartStyle(index, style);
	}

	/**
	 * The copy holds the same chart, descriptor and element references, so settings changed
	 * through either object are seen by both.
	 */
	public Object clone() {
		return new ChartLens50(chart, descriptor, element);
	}

	/**
	 * Section and level are kept on the element, so every lens built on the same element shares
	 * them.
	 */
	public void setSection(SectionElement section) {
		this.element.setSection(section);
	}

	public SectionElement getSection() {
		return element.getSection();
	}

	public void setLevel(int level) {
		element.setLevel(level);
	}

	public int getLevel() {
		return element.getLevel();
	}
}
