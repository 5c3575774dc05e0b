package fendato.uql.builder;

import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * PropertyPane is the base class of the panes XBuildPane shows for the
 * item selected in its tree: a data source, a query, a domain or a part of
 * a data model. A pane remembers whether its values were changed since they
 * were set, so the builder can ask to save them before another item is
 * shown.
 */
public abstract class PropertyPane extends JPanel {
   /**
    * Check if a value in the pane was changed and not saved.
    */
   public boolean isValueChanged() {
      return changed;
   }

   /**
    * Mark the values of the pane as changed, or as saved.
    */
   public void setValueChanged(boolean changed) {
      this.changed = changed;
   }

   /**
    * Marks the pane changed on every edit of a text component it listens
    * to. Filling a text from code fires it too, so a pane sets the flag back
    * after filling its fields.
    */
   protected final DocumentListener changeListener = new DocumentListener() {
      // Every listener sets the flag to true. Only setValueChanged(false) clears it.
      public void insertUpdate(DocumentEvent e) {
         setValueChanged(true);
      }

      public void removeUpdate(DocumentEvent e) {
         setValueChanged(true);
      }

      public void changedUpdate(DocumentEvent e) {
         setValueChanged(true);
      }
   };

   /**
    * A new pane counts as unchanged until a document it listens to is edited.
    */
   private boolean changed = false;
}
