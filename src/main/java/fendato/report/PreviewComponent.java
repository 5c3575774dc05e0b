package fendato.report;

import java.awt.Component;

/**
 * Empty component tied to a preview pane.
 */
class PreviewComponent extends Component {
   /**
    * Holds the pane it belongs to.
    */
   PreviewComponent(PreviewPane pane) {
      super();
      this.pane = pane;
   }

   private final PreviewPane pane;
}
