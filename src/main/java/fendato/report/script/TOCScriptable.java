package fendato.report.script;

import fendato.report.TOC;
import fendato.report.TOCElement;

/**
 * This class provides the scriptable wrapper to the table of contents
 * element.
 */
public class TOCScriptable extends ElementScriptable {
   /**
    * Create a table of contents element wrapper.
    */
   public TOCScriptable() {
      super();

      // toc is typed TOC and goes through getTOC and setTOC of TOCElement.
      addProperty("toc", "getTOC", "setTOC", TOC.class, TOCElement.class);
   }

   public String getClassName() {
      return "TOCElement";
   }
}
