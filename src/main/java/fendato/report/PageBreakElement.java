package fendato.report;

/**
 * A page break moves the printing to the next page.
 */
public interface PageBreakElement extends ReportElement {
}
