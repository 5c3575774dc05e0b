/*
 * Holds the static registry of chart and trendline types, keyed by integer type, and fills it
 * lazily from the classpath resource config.xml the first time any public method runs. Each public
 * method calls the synchronized init(), which parses the file with a SAX ConfigHandler, adopts the
 * handler's maps, and builds sorted arrays of the type numbers. Renderer, coordinate and trendline
 * classes are stored as class-name strings and turned into Class objects on first lookup, then
 * cached back into the same map. Display names and labels are stored as catalog keys and
 * translated through Catalog on every call.
 */
package fendato.report.chart;

import fendato.report.ReportLog;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Configuration class for the various supported chart types. This class will
 * initialize the chart classes when one of the methods is first called.
 * This will prevent chart classes from being loaded in an unnecessary manner.
 */
public final class ChartConfig {
   /**
    * Get the list of available chart types.
    */
   public static int[] getChartTypes() {
      // The live array is returned, not a copy, and its order is ascending as built by init()
      // unless addChartType has appended to it since.
      init();
      return types;
   }

   /**
    * Add a chart type.
    */
   public static void addChartType(int type, String displayName,
                                   Class renderer, Class coord,
                                   boolean colorOnly, boolean drawPoints,
                                   boolean effect3D, boolean stack) {
      init();

      // Every map is keyed by Integer objects, matching the Integer.valueOf keys the parser
      // stores, so a later put for the same number replaces the file's entry.
      Integer typenum = new Integer(type);

      // Class objects are stored directly here, so getRenderer and getCoord skip their
      // string-resolution step for types added this way.
      ChartConfig.displayNames.put(typenum, displayName);
      ChartConfig.renderers.put(typenum, renderer);
      ChartConfig.coords.put(typenum, coord);
      ChartConfig.colorOnly.put(typenum, new Boolean(colorOnly));
      ChartConfig.drawPoints.put(typenum, new Boolean(drawPoints));
      ChartConfig.effect3d.put(typenum, new Boolean(effect3D));
      ChartConfig.stack.put(typenum, new Boolean(stack));

      // Grows the array by one and appends at the end without re-sorting. For example, [1, 2, 5]
      // plus type 3 becomes [1, 2, 5, 3]. A type number already present is appended a second time.
      synchronized(types) {
         int[] ntypes = new int[types.length+1];

         System.arraycopy(types, 0, ntypes, 0, types.length);
         ntypes[types.length] = type;
         types = ntypes;
      }
   }

   /**
    * Get the renderer class for a given chart type.
    */
   public static Class getRenderer(int style) {
      init();

      Object obj = renderers.get(new Integer(style));

      // Style 0 or negative is not logged when missing. The chart factory falls back to the
      // primary style when a per-set style is 0.
      if(style > 0 && obj == null) {
         ReportLog.print("Renderer not found for style: " + style, 3);
      }

      // On first lookup the map still holds the class name from the XML. Resolving it and putting
      // the Class back means later calls skip Class.forName. If the class is missing, the entry is
      // removed, so later calls return null and log it as not found.
      if(obj instanceof String) {
         try {
            obj = Class.forName((String) obj);
            renderers.put(new Integer(style), obj);
         }
         catch(ClassNotFoundException ex) {
            ReportLog.print("Unable to find renderer class", 4);
            obj = null;
            renderers.remove(new Integer(style));
         }
      }

      return (Class) obj;
   }

   /**
    * Get the coordinate class for a given chart type.
    */
   public static Class getCoord(int style) {
      init();

      // Coordinate classes follow the same resolve-once and cache scheme as renderers. The stored
      // name is the class mapped from the chart's coord attribute through the parser's coord
      // definitions.
      Object obj = coords.get(new Integer(style));

      if(style > 0 && obj == null) {
         ReportLog.print("Coord not found for style: " + style, 3);
      }

      if(obj instanceof String) {
         try {
            obj = Class.forName((String) obj);
            coords.put(new Integer(style), obj);
         }
         catch(ClassNotFoundException ex) {
            ReportLog.print("Unable to find coord class", 4);
            obj = null;
            coords.remove(new Integer(style));
         }
      }

      return (Class) obj;
   }

   /**
    * Get the display name for the given chart type.
    */
   public static String getDisplayName(int style) {
      init();

      String display = (String) displayNames.get(new Integer(style));

      // The stored value is a catalog key. It is translated on every call, so the result follows
      // the current Catalog strings.
      if(display != null) {
         display = Catalog.getString(display);
      }
      else if(style > 0) {
         ReportLog.print("Display name not found for style: " + style, 3);
      }

      return display;
   }

   /**
    * Check if the specified chart type only supports colors.
    */
   public static boolean isColorOnly(int style) {
      init();

      boolean result = false;
      // A type with no entry reads as false. The flags below work the same way, each from its own
      // map.
      Boolean obj = (Boolean) colorOnly.get(new Integer(style));

      if(obj != null) {
         result = obj.booleanValue();
      }
      else if(style > 0) {
         ReportLog.print("Color only not found for style: " + style, 3);
      }

      return result;
   }

   /**
    * Check if the specified chart type supports point shapes.
    */
   public static boolean isDrawPoints(int style) {
      init();

      boolean result = false;
      Boolean obj = (Boolean) drawPoints.get(new Integer(style));

      if(obj != null) {
         result = obj.booleanValue();
      }
      else if(style > 0) {
         ReportLog.print("Draw points not found for style: " + style, 3);
      }

      return result;
   }

   /**
    * Check if the specified chart type supports 3D effect.
    */
   public static boolean isEffect3D(int style) {
      init();

      boolean result = false;
      Boolean obj = (Boolean) effect3d.get(new Integer(style));

      if(obj != null) {
         result = obj.booleanValue();
      }
      else if(style > 0) {
         ReportLog.print("Effect 3D not found for style: " + style, 3);
      }

      return result;
   }

   /**
    * Check if the specified chart type supports stacking.
    */
   public static boolean isStack(int style) {
      init();

      boolean result = false;
      Boolean obj = (Boolean) stack.get(new Integer(style));

      if(obj != null) {
         result = obj.booleanValue();
      }
      else if(style > 0) {
         ReportLog.print("Stack not found for style: " + style, 3);
      }

      return result;
   }

   /**
    * Get the list of available trendline types.
    */
   public static int[] getTrendlineTypes() {
      init();
      return trendlineTypes;
   }

   /**
    * Get the trendline class for a given trendline type.
    */
   public static Class getTrendline(int type) {
      init();

      // Trendlines are resolved and cached like renderers. An unloadable class name is dropped
      // from the map after the first failure.
      Object obj = trendlines.get(new Integer(type));

      if(type > 0 && obj == null) {
         ReportLog.print("Trendline not found for type: " + type, 3);
      }

      if(obj instanceof String) {
         try {
            obj = Class.forName((String) obj);
            trendlines.put(new Integer(type), obj);
         }
         catch(ClassNotFoundException ex) {
            ReportLog.print("Unable to find trendline class", 4);
            obj = null;
            trendlines.remove(new Integer(type));
         }
      }

      return (Class) obj;
   }

   /**
    * Get the name of a given trendline type.
    */
   public static String getTrendlineName(int type) {
      init();

      String name = (String) trendlineNames.get(new Integer(type));

      if(name != null) {
         name = Catalog.getString(name);
      }
      else if(type > 0) {
         ReportLog.print("Trendline name not found for type: " + type, 3);
      }

      return name;
   }

   /**
    * Get the required datasets for a chart type.
    */
   public static int getRequiredDatasets(int style) {
      init();

      // Types whose chart element had no reqSets attribute need one dataset.
      Integer obj = (Integer) requiredDatasets.get(new Integer(style));

      if(obj != null) {
         return obj.intValue();
      }

      return 1;
   }

   /**
    * Get the default labels for the chart types data sets.
    */
   public static String[] getDefaultLabels(int style) {
      init();

      // Returns a new array of translated labels, so callers never see the stored keys. It returns
      // null when the chart element had no setLabels attribute.
      String[] labels = (String[]) defaultLabels.get(new Integer(style));
      String[] nlabels = null;

      if(labels != null) {
         nlabels = new String[labels.length];

         for(int i = 0; i < labels.length; i++) {
            nlabels[i] = Catalog.getString(labels[i]);
         }
      }

      return nlabels;
   }

   /**
    * Initialize the global hashmaps. Reads the ChartConfig XML file and
    * puts the values into the HashMaps that will be used to get the chart
    * information.
    */
   private static synchronized void init() {
      // A non-null renderers map is the sign that loading finished. It is assigned only after a
      // successful parse, so a missing or unparsable file leaves it null and the next call tries
      // again.
      if(renderers != null) {
         return;
      }

      try {
         Class cls = null;

         if(configClass == null) {
            // configClass is set once and reused. loadClass turns a missing class into
            // NoClassDefFoundError.
            configClass = loadClass("fendato.report.chart.ChartConfig");
         }

         cls = configClass;

         // The leading slash makes the path absolute from the classpath root rather than relative
         // to this class's package.
         InputStream input =
            cls.getResourceAsStream("/fendato/report/chart/config.xml");

         if(input == null) {
            ReportLog.print("Chart configuration file not found", 4);
            return;
         }

         ConfigHandler handler = new ConfigHandler();
         SAXParserFactory factory = SAXParserFactory.newInstance();
         SAXParser parser = factory.newSAXParser();

         parser.parse(input, handler);
         input.close();

         renderers = handler.getRenderers();
         coords = handler.getCoords();
         displayNames = handler.getDisplayNames();
         colorOnly = handler.getColorOnly();
         drawPoints = handler.getDrawPoints();
         effect3d = handler.getEffect3D();
         stack = handler.getStack();

         // HashMap keys come back in no set order, hence the sort below. For example, keys {7, 1,
         // 3} become [1, 3, 7].
         types = new int[renderers.size()];
         Iterator keys = renderers.keySet().iterator();

         for(int i = 0; keys.hasNext(); i++) {
            types[i] = ((Integer) keys.next()).intValue();
         }

         Arrays.sort(types);

         trendlines = handler.getTrendlines();
         trendlineNames = handler.getTrendlineNames();
         trendlineTypes = new int[trendlines.size()];

         keys = trendlines.keySet().iterator();

         for(int i = 0; keys.hasNext(); i++) {
            trendlineTypes[i] = ((Integer) keys.next()).intValue();
         }

         requiredDatasets = handler.getRequiredDatasets();
         defaultLabels = handler.getDefaultLabels();

         // Sorting after the required-dataset and label maps are assigned is harmless; only the
         // trendline array is affected.
         Arrays.sort(trendlineTypes);
      }
      catch(IOException ex) {
         ReportLog.print("Error reading chart configuration file", 4);
         ReportLog.print(ex, 4);
      }
      catch(ParserConfigurationException ex) {
         ReportLog.print("Unable to create SAX parser instance", 4);
         ReportLog.print(ex, 4);
      }
      catch(SAXException ex) {
         ReportLog.print("Error parsing chart configuration file", 4);
         ReportLog.print(ex, 4);
      }
   }

   /**
    * Internal function to load a class.
    */
   static Class loadClass(String name) {
      // Unlike the lookups above, which log and return null, this turns a missing class into an
      // Error that propagates to the caller.
      try {
         return Class.forName(name);
      }
      catch(ClassNotFoundException ex) {
         throw new NoClassDefFoundError(ex.getMessage());
      }
   }

   /**
    * After init() these hold the handler's maps by reference. renderers, coords and trendlines mix
    * String class names and resolved Class objects as values.
    */
   private static HashMap renderers = null;
   private static HashMap coords = null;
   private static HashMap displayNames = null;
   private static HashMap colorOnly = null;
   private static HashMap drawPoints = null;
   private static HashMap effect3d = null;
   private static HashMap stack = null;
   private static HashMap trendlines = null;
   private static HashMap trendlineNames = null;
   private static HashMap requiredDatasets = null;
   private static HashMap defaultLabels = null;
   private static int[] types = null;
   private static int[] trendlineTypes = null;

   /**
    * Used for the configuration file parse handler.
    *
    */
   static class ConfigHandler extends DefaultHandler {
      /**
       * Called when Element is currently being parsed.
       */
      public void startElement(String uri, String local, String name,
                               Attributes attr) throws SAXException {
         // Coord definitions are looked up by name when a chart element is read. A coord element
         // must come before any chart that names it, or that chart's coords entry is stored as
         // null.
         if(name.equals("coord")) {
            String cdname = attr.getValue("name");
            coordDefs.put(cdname, attr.getValue("class"));
         }
         else if(name.equals("chart")) {
            // The type attribute must be a decimal integer. It becomes the Integer key shared by
            // every map for this chart.
            Integer type = Integer.valueOf(attr.getValue("type"));

            displayNames.put(type, attr.getValue("displayName"));
            renderers.put(type, attr.getValue("renderer"));

            String cname = attr.getValue("coord");
            String cd = (String) coordDefs.get(cname);
            coords.put(type, cd);

            // Only the exact text "true" gives TRUE; any other value gives FALSE. The drawPoint,
            // effect3d and stack flags follow the same rule.
            Boolean ob = attr.getValue("colorOnly").equals("true") ?
               Boolean.TRUE : Boolean.FALSE;
            colorOnly.put(type, ob);

            ob = attr.getValue("drawPoint").equals("true") ?
               Boolean.TRUE : Boolean.FALSE;
            drawPoints.put(type, ob);

            ob = attr.getValue("effect3d").equals("true") ?
               Boolean.TRUE : Boolean.FALSE;
            effect3d.put(type, ob);

            ob = attr.getValue("stack").equals("true") ?
               Boolean.TRUE : Boolean.FALSE;
            stack.put(type, ob);

            // reqSets and setLabels are optional. Without them, getRequiredDatasets falls back to
            // 1 and getDefaultLabels to null.
            String reqSets = attr.getValue("reqSets");
            if(reqSets != null) {
               requiredDatasets.put(type, Integer.valueOf(reqSets));
            }

            String setLabels = null;
            if((setLabels = attr.getValue("setLabels")) != null) {
               // Labels are split on commas and kept as untranslated catalog keys. For example,
               // "Open,Close" yields two keys.
               String[] labels = Tool.split(setLabels, ',');
               defaultLabels.put(type, labels);
            }

            ReportLog.print("Adding chart type " + type + " (" +
               displayNames.get(type) + ")", 0);
         }
         else if(name.equals("trendline")) {
            // Trendline entries keep only a display name and class name, and go into maps separate
            // from the chart types.
            Integer type = Integer.valueOf(attr.getValue("type"));

            String dname = attr.getValue("displayName");
            trendlineNames.put(type, dname);

            String cls = attr.getValue("class");
            trendlines.put(type, cls);

            ReportLog.print("Adding trendline type " + type + " (" +
               trendlineNames.get(type) + ")", 0);
         }
      }

      /**
       * Method to get the parsed renderers.
       *
       */
      public HashMap getRenderers() {
         // Each getter returns the handler's own map. init() keeps these maps as the static
         // registry, so they are not copied.
         return renderers;
      }

      /**
       * Method to get the parsed coordinates.
       *
       */
      public HashMap getCoords() {
         return coords;
      }

      /**
       * Method to get the parsed display names.
       *
       */
      public HashMap getDisplayNames() {
         return displayNames;
      }

      /**
       * Method to get the parsed colorOnly.
       */
      public HashMap getColorOnly() {
         return colorOnly;
      }

      /**
       * Method to get the parsed drawPoints.
       *
       */
      public HashMap getDrawPoints() {
         return drawPoints;
      }

      /**
       * Method to get the parsed 3D effect.
       *
       */
      public HashMap getEffect3D() {
         return effect3d;
      }

      /**
       * Method to get the parsed stack.
       *
       */
      public HashMap getStack() {
         return stack;
      }

      /**
       * Method to get the parsed trendlines.
       */
      public HashMap getTrendlines() {
         return trendlines;
      }

      /**
       * Method to get the parsed trendline names.
       */
      public HashMap getTrendlineNames() {
         return trendlineNames;
      }

      /**
       * Method to get the parsed required datasets.
       */
      public HashMap getRequiredDatasets() {
         return requiredDatasets;
      }

      /**
       * Method to get the parsed default labels.
       */
      public HashMap getDefaultLabels() {
         return defaultLabels;
      }

      private HashMap renderers = new HashMap();
      private HashMap coords = new HashMap();
      private HashMap displayNames = new HashMap();
      private HashMap colorOnly = new HashMap();
      private HashMap drawPoints = new HashMap();
      private HashMap effect3d = new HashMap();
      private HashMap stack = new HashMap();
      private HashMap trendlines = new HashMap();
      private HashMap trendlineNames = new HashMap();
      /**
       * Holds coord name to class name only while parsing. No getter hands it out, so it is never
       * part of the registry.
       */
      private HashMap coordDefs = new HashMap(); // used to parse file
      private HashMap requiredDatasets = new HashMap();
      private HashMap defaultLabels = new HashMap();
   }

   /**
    * Package-visible cache of this class's Class object, filled once in init() and used to locate
    * the configuration resource.
    */
   static Class configClass;
}
