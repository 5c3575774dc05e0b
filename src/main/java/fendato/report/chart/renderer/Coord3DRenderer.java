package fendato.report.chart.renderer;

/**
 * Coord3DRenderer is the interface for 3-dimension coordinate systems.
 */
public interface Coord3DRenderer
{
}
