package fendato.report.design;

import fendato.report.ReportEnv;

/**
 * DesignEnv holds the settings of the designer, such as the defaults the
 * designer dialogs start with. They are kept with the report environment
 * properties (ReportEnv), under the keys the dialogs give.
 */
public class DesignEnv {
   /**
    * Get a design setting.
    * @param key the setting name.
    * @param defval the value used when the setting is not set.
    */
   public static String getProperty(String key, String defval) {
      return ReportEnv.getProperty(key, defval);
   }

   /**
    * Set a design setting.
    * @param key the setting name.
    * @param value the value, null to remove the setting.
    */
   public static void setProperty(String key, String value) {
      ReportEnv.setProperty(key, value);
   }

   /**
    * Get a true/false design setting.
    * @param key the setting name.
    * @return the value, null if the setting is not set.
    */
   public static Boolean getBoolean(String key) {
      String val = ReportEnv.getProperty(key);

      // Boolean.valueOf gives true only for "true" in any case, and false for any other set value.
      // An unset key stays null so callers can tell it apart from false.
      return (val == null) ? null : Boolean.valueOf(val);
   }
}
