package fendato.report.internal;

/**
 * A report key identifies one configuration of the report environment.
 * ReportEnv, ReportLog, LibManager and the registries keep their state
 * per key, so two keys never share properties, logs or libraries. The
 * key is named by its home directory, where the configuration files of
 * the key are found.
 */
public class ReportKey implements java.io.Serializable {
   /**
    * Create a key for a home directory.
    * @param home the home directory of the configuration.
    */
   public ReportKey(String home) {
      // A null home becomes "", so null and "" are the same key, and equals and hashCode never see
      // null.
      this.home = (home == null) ? "" : home;
   }

   /**
    * Get the home directory of this key.
    * @return the home directory, an empty string if none.
    */
   public String getHome() {
      return home;
   }

   /**
    * Keys with the same home are the same key.
    */
   public boolean equals(Object obj) {
      // The homes are compared exactly, so paths that differ only in case or separators are
      // different keys.
      return obj instanceof ReportKey && ((ReportKey) obj).home.equals(home);
   }

   public int hashCode() {
      return home.hashCode();
   }

   /**
    * The home directory of the key.
    */
   public String toString() {
      return home;
   }

   private String home;
}
