package fendato.report.io;

import fendato.report.ReportSheet;
import fendato.report.internal.ReportGenerator;
import fendato.report.io.excel.BiffConstants;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * ExcelSheetGenerator, that creates Excel sheet from a report sheet,
 * generating every page to a sheet of the Excel
 */
public class ExcelSheetGenerator extends ExcelGenerator {
	/**
	 * Constructor of ExcelSheetGenerator with a given version.
	 * @param version the type defined in public constants, as:
	 * <pre>EXCEL2000
	 * EXCEL95</pre>
	 * @see #EXCEL2000
	 * @see #EXCEL95
	 */
	protected ExcelSheetGenerator(OutputStream output, String version) {
		super(output, version);
		// Also a static setting, changed for all generators when this is built.
		BiffConstants.setGenerateType(EXCEL_SHEET);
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
		// Given pages are generated as they are; with none, the whole sheet is generated.
		if(pages != null) {
			super.generate(sheet, pages);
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

		// Uses ReportGenerator.generate with false instead of generateAll.
		this.generate(ReportGenerator.generate(sheet, false));
	}
}
