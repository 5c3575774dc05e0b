package fendato.uql.builder;

import fendato.uql.XDomain;

/**
 * DomainProperty is the base class of the panes that edit an OLAP domain
 * of a data source. The class for a database type is named by Config
 * (getOlapDomainProperty); XBuildPane creates it, sets the domain and
 * calls populate to fill the pane.
 */
public abstract class DomainProperty extends PropertyPane {
   /**
    * Set the domain to edit.
    */
   public void setDomain(XDomain domain) {
      // This does not fill the pane; populate must be called after the domain is set.
      this.domain = domain;
   }

   /**
    * Get the domain the pane edits.
    */
   public XDomain getDomain() {
      return domain;
   }

   /**
    * Fill the pane from the domain.
    */
   public abstract void populate();

   private XDomain domain;
}
