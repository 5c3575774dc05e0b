package fendato.report.chart.renderer;

/**
 * This interface marks a renderer that uses bubble coordinates.
 */

public interface BubbleCoordRenderer {
}
