package fendato.report.design;

import fendato.report.XSessionManager;
import fendato.uql.builder.XBuildView;

/**
 * DesignRuntime gives the designer dialogs the services of the designer
 * they run in: the session manager that runs the queries (a DesignSession
 * once the designer has started it) and the query builder.
 */
public interface DesignRuntime {
   /**
    * Get the session manager of the designer.
    * @return the session manager, null while the designer is still
    * starting it.
    */
   public XSessionManager getSessionManager();

   /**
    * Get the query builder of the designer.
    * @return the builder view, null if the designer has none.
    */
   public XBuildView getBuilder();
}
