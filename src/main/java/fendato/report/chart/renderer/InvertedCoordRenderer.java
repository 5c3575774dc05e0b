package fendato.report.chart.renderer;

/**
 * Marker interface for renderers that draw with the x and y axes swapped.
 */
public interface InvertedCoordRenderer {
}
