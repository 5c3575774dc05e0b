package fendato.report.io;

import fendato.report.internal.binding.old.GroupAttrOld;
import fendato.report.io.crystal.MigratorLog;

import java.awt.Color;
import java.io.File;
import java.util.Hashtable;

/**
 * MigratorUtil includes utility functions which are used for converting
 * Crystal Reports(r) files into StyleReport(r) files
 *
 */
public class MigratorUtil {

   /**
    * Extract a substring from a parent between two characters
    */
   public static String substring(String str, String start, String end) {
      // A null or missing start reads from index 0, and a null or missing end reads to the end of
      // the string. Both are searched from the start of the string, so an end that occurs before
      // the start makes substring throw. For example, ("{#Total}", "{#", "}") gives "Total".
      int st=(start==null)?-1:str.indexOf(start);
      int ed=(end==null)?-1:str.indexOf(end);
      st=(st<0)?0:st+start.length();
      if(ed<0) ed = str.length();
      return str.substring(st,ed);
   }

   /**
    * A special case of extracting a substring
    * Extract running total name
    */
   public static String getRunningTotalName(String rtstr) {
      return substring(rtstr,"{#","}");
   }

   /**
    * Extract field name from a CR field
    */
   public static String getLinkName(String field) {
      // For example, "{Customer.Name}" gives "Customer.Name". Without "{" the start is 0; without
      // "}" substring throws.
      int st = field.indexOf("{") + 1;
      int ed = field.indexOf("}");
      return field.substring(st,ed);
   }
   /**
    * Determine which type the name belongs to
    *
    */
   public static int getNameFieldType(String field) {
      String name = getLinkName(field);
      // A leading "@" marks a formula; every other name is treated as a field.
      if(name.startsWith("@")) {
         return FORMULA;
      }
      // treat all other legal names as field
      if(name.indexOf(".") > 0) {
         return FIELD;
      }
      // defaultly assume the name is a field
      return FIELD;
   }

   /**
    * Extract group name from a CR group string
    */
   public static String getGroupName(String str) {
      // The empty check comes first because getLinkName throws on a string without "}".
      if(str.length() <= 0) return "";
      switch(getNameFieldType(str)) {
      case FIELD:
         // Field names keep only the part after the first dot, e.g. "{Customer.Name}" gives
         // "Name". A name with no dot gives "".
         int ed0 = str.indexOf(".");
         int ed1 = str.indexOf("}");
         if(ed0<0 || ed1<0 || ed0>=ed1) {
            return "";
         }
         return str.substring(ed0+1,ed1);
      case FORMULA:
         return getFormulaName(str);
      default:
         return "";
      }
   }

   /**
    * Extract summary name from a string of a summary object
    */
   public static String getSummaryName(String str) {
      return getGroupName(str);
   }

   /**
    * Extract group condition field
    */
   public static String getConditionName(String field) {
      return getGroupName(field);
   }

   /**
    * Extract formula name
    */
   public static String getFormulaName(String str) {
      // For example, "{@Total}" gives "Total".
      int st=str.indexOf("@");
      int ed=str.indexOf("}");
      if(st<0 || ed<0 || st>=ed) {
         return "";
      }
      return str.substring(st+1,ed);
   }

   /**
    * translate a Crystal Reports(r) color to a Java color
    */
   public static Color getJavaColor(String crColor) {
      long cr = 0;
      try {
         cr = Long.parseLong(crColor);
      }
      catch(NumberFormatException nfe) {
      }
      // The value holds red in the low byte, then green, then blue, e.g. 255 gives pure red and
      // 16711680 gives pure blue. An unparseable string counts as 0 and gives black. Anything
      // above 0xFFFFFF gives null.
      if((cr & ~0xFFFFFFL) > 0) {//invalid color
         return null;
      }
      int ncr = (int) (cr & 0xFFFFFF);
      return new Color(ncr & 0xFF,(ncr & 0xFF00) >> 8,(ncr & 0xFF0000) >> 16);
   }

   /**
    * get text alignment type in StyeReport
    *
    */
   public static int getTextAlignment(int alignment) {
      switch(alignment) {
      case 0://the default alignment of CR, map to left alignment
         return 1;
      case 1:
         return 1;
      case 2:
         return 2;
      case 3:
         return 4;
      case 4://justified alignment, map to left alignment
         return 1;
      default://unknown alignment type, map to left alignment
         return 1;
      }
   }

   /**
    * get the Java font name for a Crystal Reports(r) font name
    */
   public static String getFontName(String crFont) {
      // The lookup ignores case. Unmapped names come back unchanged, in their original case.
      Object obj = fontnames.get(crFont.toLowerCase());
      if(obj == null) {
         return crFont;
      }
      return obj.toString();
   }

   /**
    * Change formula text to CR formula syntax
    *
    */
   public static String getFormulaText(String fText) {
      String newFText = "";
      // Each line is prefixed with "// " and keeps its newline, e.g. "a\nb" gives "// a\n// b". A
      // trailing newline adds a final "// ", and an empty string gives "// ".
      while(true) {
         String tempStr = "";
         int index = -1;
         index = fText.indexOf("\n");
         if(index >= 0) {
            tempStr = fText.substring(index + 1,fText.length());
            fText = fText.substring(0,index + 1);
         }
         newFText += ("// " + fText);
         fText = tempStr;
         if(index < 0) {
            break;
         }
      }
      return newFText;
   }

   /**
    * Generate function to wrap up migrated formula text
    *
    */
   public static String genFormulaText(String fText) {
      // For example, "Total" gives the comment line followed by this.text='@Total';.
      return "//overwrite the script below.\n" +
                   "this.text='@" + fText + "';";
   }

   /**
    * get main name of a file
    *
    */
   public static String getFileMainName(String fileName) {
      File file = new File(fileName);
      String mainName = file.getName();
      // Only a lowercase ".rpt" is cut, e.g. "reports/sales.rpt" gives "sales". Other names are
      // kept whole.
      mainName = substring(mainName,null,".rpt");
      return mainName;
   }

   /**
    * Generate sub srt file name
    *
    */
   public static String genSubFileName(String mainName, String subName) {
      // The result is always lowercase and keeps the extension at the end, e.g. ("Main.srt",
      // "_sub1") gives "main_sub1.srt".
      String mln = mainName.toLowerCase();
      String ext = "";
      if(mln.endsWith(MigratorUtil.SR_EXTENSION)) {
         ext = MigratorUtil.SR_EXTENSION;
         mln = substring(mln,null,MigratorUtil.SR_EXTENSION);
      }
      return mln + subName + ext;
   }

   /**
    * Get sorting method type in StyleReport
    *
    */
   public static int GetSortingMethod(String sort, String type, String name) {
      int method = 0;
      try {
         // An unparseable value counts as 0, the same as sort method 0.
         method = Integer.parseInt(sort);
      }
      catch(NumberFormatException nfe) {
      }

      switch(method) {
      case 0:
         return 1;
      case 1:
         return 2;
      default:
         Warning(type + " " + name + ": unsupported sord method: " + sort
                 + ". Convert to SORT_NONE.");
         return 0;
      }
   }

   /**
    * Get line style type in StyleReport referred to a Crystal Reports(r) line
    * style.
    */
   public static int getLineStyle(String line_style, String obj_type,
                                 String obj_name) {
      try {
         return getLineStyle(Integer.parseInt(line_style), null, obj_type,
                      obj_name);
      }
      catch(NumberFormatException e) {
         // An unparseable style gives 4097 with no warning.
         return 4097;
      }
   }

   /**
    * Get line style type in StyleReport referred to a Crystal Reports(r) line
    * style.
    */
   public static int getLineStyle(String line_style, String sub_style, String obj_type,
                                 String obj_name) {
      try {
         return getLineStyle(Integer.parseInt(line_style), sub_style, obj_type,
                      obj_name);
      }
      catch(NumberFormatException e) {
         return 4097;
      }
   }

   /**
    * Get line style type in StyleReport referred to a Crystal Reports(r) line
    * style.
    */
   public static int getLineStyle(int line_style, String obj_type,
                                  String obj_name) {
      return getLineStyle(line_style, null, obj_type, obj_name);
   }

   /**
    * Get line style type in StyleReport referred to a Crystal Reports(r) line
    * style.
    */
   public static int getLineStyle(int line_style, String sub_style, String obj_type, String obj_name) {
      switch(line_style) {
      case 0:
         return 0;
      case 1:
         if(sub_style == null) {
            return 4097;
         }

         // An unparseable sub-style counts as 0 and maps to 266240.
         int sub = 0;

         try {
            sub = Integer.parseInt(sub_style);
         }
         catch(NumberFormatException nfe) {
         }

         switch(sub) {
         case 0:
            return 266240;
         case 10:
            return 4097;
         case 20:
         case 30:
            return 4098;
         case 40:
         case 50:
         case 60:
         case 70:
            return 4099;
         default:
            return 4097;
         }
      case 2:
         return 8195;
      case 3:
         return 4241;
      case 4:
         return 4145;
      default:
         Warning(obj_type + " " + obj_name + ": Line style: " + line_style +
                 " is not supported in StyleReport" +
                 " and will be treated as NO_BORDER.");
         return 0;
      }
   }

   /**
    * getJoinType
    * Get table join type in StyleReport referred to a Crystal Reports(r) join
    * type.
    */
   public static String getJoinType(int joinType, String reportName,
                                    String dbName) {
      // Cases are keyed on joinType + 1, e.g. joinType 3 gives "=" and 4 gives "*=". Unknown types
      // log a warning and fall back to "=".
      switch(joinType + 1) {
      case 4:
         return "=";
      case 5:
         return "*=";
      case 6:
         return "=*";
      case 8:
         return ">";
      case 9:
         return "<";
      case 10:
         return ">=";
      case 11:
         return "<=";
      case 12:
         return "!=";
      default:
         Warning(reportName + " " + dbName + ": Join type: " + joinType +
                 " is not supported in StyleReport" + " and will be treated as " +
                 "EQUAL.");
         return "=";
      }
   }

   /**
    * Output a warning to log
    *
    */
   public static void Warning(String str) {
      MigratorLog.print("Warning: " + str);
      // The count is static and shared by every conversion in the process. resetWarningCount sets
      // it back to zero when a report starts.
      warnings++;
   }

   /**
    * Output a warning to log
    *
    */
   public static void Warning(String str, boolean newContext) {
      MigratorLog.print("Warning: " + str, newContext);
      warnings++;
   }

   /**
    * At the starting of loading a report reset warning number
    *
    */
   public static void resetWarningCount() {
      warnings = 0;
   }

   /**
    * Get number of warnings after migrating a report
    *
    */
   public static int getWarningCount() {
      return warnings;
   }

   /**
    * Check if group attr has a table column
    */
   public static boolean hasGroupColumn(GroupAttrOld group, String col) {
      String[][] groupCols = group.getGroupCols();

      for(int i = 0; i < groupCols.length; i++) {
         for(int j = 0; j < groupCols[i].length; j++) {
            // The match is exact and case-sensitive, across all group levels.
            if(groupCols[i][j].equals(col)) {
               return true;
            }
         }
      }

      return false;
   }


   public static final int TWIP = 20;
   public static final String SR_EXTENSION = ".srt";

   private static int warnings = 0;

   private static final int FIELD = 1;
   private static final int FORMULA = 2;

   // A map from Crystal Reports(r) font name to Java font name
   private static Hashtable fontnames = new Hashtable();

   // the font name map, filled when the class is loaded, before getFontName
   static {
      fontnames.put("system", "dialog");
      fontnames.put("helvetica", "dialog");
      fontnames.put("courier", "dialoginput");
      fontnames.put("times", "serif");
      fontnames.put("arial", "serif");
   }

}
