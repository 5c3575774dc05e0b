package fendato.report;

/**
 * An area break moves the printing to the next page area (or the next
 * page when the current area is the last one on the page).
 */
public interface AreaBreakElement extends ReportElement {
}
