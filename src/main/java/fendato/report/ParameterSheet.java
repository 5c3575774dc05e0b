package fendato.report;

/**
 * ParameterSheet is a tabular report sheet.
 */
public class ParameterSheet extends TabularSheet {
}
