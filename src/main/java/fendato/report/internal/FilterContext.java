package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.uql.XRepository;

/**
 * FilterContext gives the binding editors the environment of the element
 * being bound: the element, its report, the design session and the query
 * repository.
 */
public interface FilterContext {
   /**
    * Get the element being bound.
    */
   public BindableElement getReportElement();

   /**
    * Get the report of the element.
    */
   public ReportSheet getReport();

   /**
    * Get the design session that runs queries for the editors.
    */
   public DesignSession getDesignSession();

   /**
    * Get the query repository.
    */
   public XRepository getRepository();
}
