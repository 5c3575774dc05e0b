package fendato.report.chart.renderer;

/**
 * This class is a renderer to paint 3d Pie chart.
 *
 */
public class Pie3DRenderer extends AbstractPieRenderer {

	/**
	 * Gets the Pie angle.
	 *
	 * @return the angle.
	 */
	protected double getPieAngle() {
		// This non-zero angle goes with the 3D effect. PieRenderer returns 0.
		return 60;
	}

	/**
	 * Checks whether or not the pie chart is a 3D chart.
	 *
	 * @return <tt>true</tt> if 3D, <tt>false</tt> otherwise.
	 */
	protected boolean isEffect3D() {
		// PieRenderer returns false, together with a zero pie angle.
		return true;
	}
}
