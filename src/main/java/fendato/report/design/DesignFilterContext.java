package fendato.report.design;

import fendato.report.ReportSheet;
import fendato.report.internal.BaseElement;
import fendato.report.internal.BindableElement;
import fendato.report.internal.DesignSession;
import fendato.report.internal.FilterContext;
import fendato.uql.XFactory;
import fendato.uql.XRepository;
import fendato.uql.builder.XBuildView;

/**
 * DesignFilterContext is the environment of the designer dialogs that
 * edit the data binding of an element: the element and its report, the
 * design session that runs the queries, the query repository, the query
 * builder and the designer view.
 */
public class DesignFilterContext implements FilterContext {
   /**
    * Create a context.
    * @param session the design session.
    * @param builder the query builder, null if there is none.
    * @param elem the element being bound.
    * @param view the designer view.
    */
   public DesignFilterContext(DesignSession session, XBuildView builder,
                              BindableElement elem, DesignView view) {
      // This constructor gives a context for a non-modal dialog.
      this(session, builder, elem, view, false);
   }

   /**
    * Create a context.
    * @param session the design session.
    * @param builder the query builder, null if there is none.
    * @param elem the element being bound.
    * @param view the designer view.
    * @param blocked true if the dialog is modal, so the query builder (a
    * window of its own) can't be used from it.
    */
   public DesignFilterContext(DesignSession session, XBuildView builder,
                              BindableElement elem, DesignView view,
                              boolean blocked) {
      this.session = session;
      this.builder = builder;
      this.elem = elem;
      this.view = view;
      this.blocked = blocked;
   }

   /**
    * Get the element being bound.
    */
   public BindableElement getReportElement() {
      return elem;
   }

   /**
    * Get the report of the element.
    */
   public ReportSheet getReport() {
      // Only a BaseElement carries its report; any other bindable element gives null.
      return (elem instanceof BaseElement) ?
         ((BaseElement) elem).getReport() : null;
   }

   /**
    * Get the design session.
    */
   public DesignSession getDesignSession() {
      return session;
   }

   /**
    * Get the query repository: the builder's, or the program's repository
    * if there is no builder.
    */
   public XRepository getRepository() {
      // With a builder, the dialogs see the builder's repository and its queries; without one, the
      // program-wide repository is used.
      return (builder != null) ? builder.getRepository() :
         XFactory.getRepository();
   }

   /**
    * Get the query builder.
    */
   public XBuildView getXBuildView() {
      return builder;
   }

   /**
    * Get the designer view.
    */
   public DesignView getDesignView() {
      return view;
   }

   /**
    * Check if the query builder can't be used from the dialog.
    */
   public boolean isBlocked() {
      // A missing builder also counts as blocked, so a non-modal context with no builder still
      // reports true.
      return blocked || builder == null;
   }

   private DesignSession session;
   private XBuildView builder;
   private BindableElement elem;
   private DesignView view;
   private boolean blocked;
}
