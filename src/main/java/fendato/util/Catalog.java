package fendato.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Catalog gives the messages the program shows to its users in the
 * language of the default locale. The messages are the English text
 * itself: each is looked up as a key in the resource bundle
 * fendato.util.catalog (fendato/util/catalog_fr.properties for French,
 * ...), and shown as it is where the bundle has no text for it.
 */
public class Catalog {
   /**
    * Get the localized text of a message.
    * @param key the message, in English.
    * @return the text for the default locale, or the key itself if there
    * is none.
    */
   public static String getString(String key) {
      if(key == null) {
         // ResourceBundle.getString throws NullPointerException on a null key, so null is returned
         // first.
         return null;
      }

      ResourceBundle bundle = getBundle();

      if(bundle != null) {
         try {
            return bundle.getString(key);
         }
         catch(MissingResourceException ex) {
         }
      }

      return key;
   }

   /**
    * Get the bundle of the default locale, null if there is none.
    */
   private static synchronized ResourceBundle getBundle() {
      Locale locale = Locale.getDefault();

      // The default locale is checked on every call, so after it changes the next message loads
      // the new bundle.
      if(!locale.equals(bundleLocale)) {
         // The locale is recorded before loading, so a locale with no bundle caches null and is
         // not looked up again on each call.
         bundleLocale = locale;

         try {
            bundle = ResourceBundle.getBundle("fendato.util.catalog", locale);
         }
         catch(MissingResourceException ex) {
            bundle = null;
         }
      }

      return bundle;
   }

   private static ResourceBundle bundle;
   private static Locale bundleLocale;
}
