package fendato.report;

/**
 * The style constants of the report: alignments, line styles, table
 * layouts and chart styles. Table and chart lenses, painters and sheets
 * implement this interface; scripts see the constants as
 * StyleReport.NAME, and templates name them as Tool.getStyleConstantsFromString
 * reads them.
 * <p>
 * Alignments are bits, a horizontal and a vertical one or-ed together.
 * A line style is made of bits too: the width in points in the lowest
 * four bits (or, for lines thinner than a point, sixteenths of a point
 * in bits 16-19), the dash length in bits 4-7, and 0x1000 for a solid
 * line, 0x2000 for a double line, 0x4000 for a raised and 0x8000 for a
 * lowered 3D line.
 */
public interface StyleConstants {
   /**
    * Align to the left.
    */
   public static final int H_LEFT = 1;
   /**
    * Center horizontally.
    */
   public static final int H_CENTER = 2;
   /**
    * Align to the right.
    */
   public static final int H_RIGHT = 4;
   /**
    * Align to the top.
    */
   public static final int V_TOP = 8;
   /**
    * Center vertically.
    */
   public static final int V_CENTER = 16;
   /**
    * Align to the bottom.
    */
   public static final int V_BOTTOM = 32;
   /**
    * Align on the text baseline.
    */
   public static final int V_BASELINE = 64;
   /**
    * Align to the left (H_LEFT).
    */
   public static final int LEFT = H_LEFT;
   /**
    * Center (H_CENTER).
    */
   public static final int CENTER = H_CENTER;
   /**
    * Align to the right (H_RIGHT).
    */
   public static final int RIGHT = H_RIGHT;

   /**
    * No line.
    */
   public static final int NONE = 0;
   /**
    * No border.
    */
   public static final int NO_BORDER = 0;
   /**
    * A solid line of a quarter point.
    */
   public static final int ULTRA_THIN_LINE = 0x41000;
   /**
    * A solid line of half a point.
    */
   public static final int THIN_THIN_LINE = 0x81000;
   /**
    * A solid line of one point.
    */
   public static final int THIN_LINE = 0x1001;
   /**
    * A solid line of two points.
    */
   public static final int MEDIUM_LINE = 0x1002;
   /**
    * A solid line of three points.
    */
   public static final int THICK_LINE = 0x1003;
   /**
    * A double line, three points wide.
    */
   public static final int DOUBLE_LINE = 0x2003;
   /**
    * A raised 3D line, two points wide.
    */
   public static final int RAISED_3D = 0x6002;
   /**
    * A lowered 3D line, two points wide.
    */
   public static final int LOWERED_3D = 0xA002;
   /**
    * A raised double 3D line, three points wide.
    */
   public static final int DOUBLE_3D_RAISED = 0x6003;
   /**
    * A lowered double 3D line, three points wide.
    */
   public static final int DOUBLE_3D_LOWERED = 0xA003;
   /**
    * A dotted line of one point.
    */
   public static final int DOT_LINE = 0x1011;
   /**
    * A dashed line of one point, dashes of three.
    */
   public static final int DASH_LINE = 0x1031;
   /**
    * A dashed line of one point, dashes of six.
    */
   public static final int MEDIUM_DASH = 0x1061;
   /**
    * A dashed line of one point, dashes of nine.
    */
   public static final int LARGE_DASH = 0x1091;

   /**
    * Table columns as wide as their content.
    */
   public static final int TABLE_FIT_CONTENT = 0;
   /**
    * Table as wide as the page.
    */
   public static final int TABLE_FIT_PAGE = 1;
   /**
    * Table columns of equal width.
    */
   public static final int TABLE_EQUAL_WIDTH = 2;
   /**
    * Table columns as wide as their content, one page wide at most.
    */
   public static final int TABLE_FIT_CONTENT_1PP = 3;
   /**
    * Table columns as wide as their content, wrapped to the page.
    */
   public static final int TABLE_FIT_CONTENT_PAGE = 4;

   /**
    * Bar chart.
    */
   public static final int CHART_BAR = 1;
   /**
    * Bar chart with horizontal bars.
    */
   public static final int CHART_INVERTED_BAR = 2;
   /**
    * Stacked bar chart.
    */
   public static final int CHART_STACKBAR = 3;
   /**
    * Stacked bar chart with horizontal bars.
    */
   public static final int CHART_INVERTED_STACKBAR = 4;
   /**
    * 3D bar chart.
    */
   public static final int CHART_BAR3D = 5;
   /**
    * 3D stacked bar chart.
    */
   public static final int CHART_STACKBAR3D = 6;
   /**
    * 3D bar chart with the datasets one behind the other.
    */
   public static final int CHART_BAR3D3D = 7;
   /**
    * Pie chart.
    */
   public static final int CHART_PIE = 8;
   /**
    * 3D pie chart.
    */
   public static final int CHART_PIE3D = 9;
   /**
    * Line chart.
    */
   public static final int CHART_LINE = 10;
   /**
    * Line chart with the value axis horizontal.
    */
   public static final int CHART_INVERTED_LINE = 11;
   /**
    * Ribbon chart.
    */
   public static final int CHART_RIBBON = 12;
   /**
    * Curve chart.
    */
   public static final int CHART_CURVE = 13;
   /**
    * Curve chart with the value axis horizontal.
    */
   public static final int CHART_INV_CURVE = 14;
   /**
    * Area chart.
    */
   public static final int CHART_AREA = 15;
   /**
    * Stacked area chart.
    */
   public static final int CHART_STACKAREA = 16;
   /**
    * Stock chart.
    */
   public static final int CHART_STOCK = 17;
   /**
    * Stick chart.
    */
   public static final int CHART_STICK = 18;
   /**
    * Point chart.
    */
   public static final int CHART_POINT = 19;
   /**
    * Point chart with the value axis horizontal.
    */
   public static final int CHART_INVERTED_POINT = 20;
   /**
    * X-Y scatter chart.
    */
   public static final int CHART_XYSCATTER = 21;
   /**
    * X-Y line chart.
    */
   public static final int CHART_XYLINE = 22;
   /**
    * Bubble chart.
    */
   public static final int CHART_BUBBLE = 23;
   /**
    * Radar chart.
    */
   public static final int CHART_RADAR = 24;
   /**
    * Filled radar chart.
    */
   public static final int CHART_FILLED_RADAR = 25;
   /**
    * Candle chart.
    */
   public static final int CHART_CANDLE = 26;
   /**
    * Surface chart.
    */
   public static final int CHART_SURFACE = 27;
   /**
    * Volume chart.
    */
   public static final int CHART_VOLUME = 28;
   /**
    * Waterfall chart.
    */
   public static final int CHART_WATERFALL = 29;
   /**
    * Pareto chart.
    */
   public static final int CHART_PARETO = 30;
}
