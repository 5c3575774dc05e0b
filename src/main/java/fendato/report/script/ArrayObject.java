package fendato.report.script;

/**
 * ArrayObject is implemented by the script objects that scripts use as
 * arrays (table rows, chart datasets, property arrays). The script editor
 * shows them as arrays and asks them for the type of their items.
 */
public interface ArrayObject {
   /**
    * Get the type of the items of the array.
    * @return the item class, or null if the items have no fixed type.
    */
   public Class getType();
}
