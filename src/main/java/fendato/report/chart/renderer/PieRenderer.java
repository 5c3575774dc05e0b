package fendato.report.chart.renderer;

/**
 * This class is a renderer to paint pie chart.
 *
 */
public class PieRenderer extends AbstractPieRenderer {
	/**
	 * Get the angle.
	 *
	 * @return the angle.
	 */
	protected double getPieAngle() {
		// This zero angle goes with the flat pie. Pie3DRenderer returns 60.
		return 0;
	}

	/**
	 * Checks whether or not the pie chart is a 3D chart.
	 *
	 * @return <tt>true</tt> if 3D, <tt>false</tt> otherwise.
	 */
	protected boolean isEffect3D() {
		// Pie3DRenderer returns true, together with a 60 degree angle.
		return false;
	}
}
