/*
 * Declares the callbacks through which a ReportSheet is converted into one output format: a
 * whole-sheet write and prolog, header start and end markers, a style write, one write overload
 * per kind of report element, and a final end. Only the interface is declared here, so any order
 * of calls comes from the caller.
 */
package fendato.report.io;

import fendato.report.AreaBreakElement;
import fendato.report.BeanElement;
import fendato.report.ChartElement;
import fendato.report.CompositeElement;
import fendato.report.CondPageBreakElement;
import fendato.report.CubeElement;
import fendato.report.FormElement;
import fendato.report.HeadingElement;
import fendato.report.NewlineElement;
import fendato.report.PageBreakElement;
import fendato.report.PageLayoutElement;
import fendato.report.PainterElement;
import fendato.report.ReportSheet;
import fendato.report.SectionElement;
import fendato.report.SeparatorElement;
import fendato.report.SpaceElement;
import fendato.report.TOCElement;
import fendato.report.TabElement;
import fendato.report.TableElement;
import fendato.report.TextBoxElement;
import fendato.report.TextElement;
import fendato.report.style.XTableStyle;

import java.io.IOException;

/**
 * Formatter is an interface for a class that converts a ReportSheet
 * to a specific format, with a write callback for each kind of element.
 */
public abstract interface Formatter {
	/**
	 * Java chooses among these write overloads by the argument's static type, so a caller holding
	 * a general element reference must cast it to reach the matching overload.
	 */
	public void write(ReportSheet r) throws IOException;
	public void prolog(ReportSheet r);

	public void startHeader(int level);
	public void startHeader(String label, boolean dupLabel);
	public void endHeader();
	public void write(XTableStyle s);
	public void write(TextElement elem);
	public void write(HeadingElement elem);
	public void write(TableElement elem);
	/**
	 * Only a few overloads declare IOException, so the others cannot pass a checked I/O failure on
	 * to the caller.
	 */
	public void write(SectionElement elem) throws IOException;
	public void write(FormElement elem);
	public void write(PainterElement elem);
	public void write(ChartElement elem);
	public void write(TextBoxElement elem);
	public void write(TabElement elem);
	public void write(NewlineElement elem);
	public void write(AreaBreakElement elem);
	public void write(PageBreakElement elem);
	public void write(PageLayoutElement elem) throws IOException;
	public void write(CondPageBreakElement elem);
	public void write(SpaceElement elem);
	public void write(SeparatorElement elem);
	public void write(TOCElement elem) throws IOException;

	public void write(CompositeElement elem) throws IOException;
	public void write(BeanElement elem) throws IOException;
	public void write(CubeElement elem) throws IOException;

	public void end() throws IOException;
}
