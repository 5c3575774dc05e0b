package fendato.report.chart.renderer;

/**
 * Coord2DRenderer is the interface for 2-dimension coordinate systems.
 */
public interface Coord2DRenderer
{
 
}
