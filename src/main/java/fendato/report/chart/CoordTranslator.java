package fendato.report.chart;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

/**
 * Coordinate translator translates data to chart coordinates.
 */
public interface CoordTranslator {
	/**
	 * Translate value coordinate into chart coordinate.
	 * @param valueX x value coordinate.
	 * @return x coordinate in chart.
	 */
	public Number translateX(Number valueX);

	/**
	 * Translate value coordinate into chart coordinate.
	 * @param valueY y value coordinate.
	 * @param aux auxialary coordinate or not.
	 * @return y coordinate in chart.
	 */
	public Number translateY(Number valueY, boolean aux);

        /**
         * Get preferred depth in visual units. This can be viewed as z-axis
         * coordinate length.
         * @return 3D depth of coordinator.
         */
        public int getDepth();

        /**
         * Translate value coordinate into chart coordinate.
         * @param valueX x value coordinate in chart.
         * @param valueY y value coordinate in chart.
         * @param aux auxiliary coordinate or not.
         * @return point coordinate in chart.
         */
        public Point2d translatePoint(double valueX, double valueY, boolean aux);

        /**
         * Translate value coordinate into chart coordinate.
         * @param point 3D point.
         * @return point coordinate in display.
         */
        public Point2d translatePoint(Point3d point);

        /**
         * Get the x axis start position.
         * @return the position of x axis.
         */
        public double getXStart();

        /**
         * Get the y axis start position.
         * @return the position of y axis.
         */
        public double getYStart();

        /**
	 * Get the z axis start position.
	 * @return the position of z axis.
	 */
	public double getZStart();
}
