package fendato.uql;

import fendato.uql.service.XEngine;

/**
 * XFactory hands out the repository and the data service, both the one
 * engine of the program, created when first asked for. The engine reads
 * the registry files that ReportEnv names: datasource.xml and query.xml
 * in the home directory (the sree.home property), or the files named by
 * the datasource.registry.file and query.registry.file properties.
 */
public class XFactory {
   /**
    * Get the repository.
    */
   public static XRepository getRepository() {
      // The repository and the data service are the same engine object.
      return getEngine();
   }

   /**
    * Get the data service.
    */
   public static XDataService getDataService() {
      return getEngine();
   }

   /**
    * The lock makes concurrent first calls create exactly one engine.
    */
   private static synchronized XEngine getEngine() {
      if(engine == null) {
         engine = new XEngine();
      }

      return engine;
   }

   private static XEngine engine;
}
