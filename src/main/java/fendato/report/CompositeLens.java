package fendato.report;

/**
 * CompositeLens supplies the children of a composite element. The items
 * are report elements, or objects that the report turns into elements
 * (e.g. strings become text).
 */
public interface CompositeLens {
   /**
    * Get the next item, null if there are no more items.
    * @param context the context of the composite element being printed.
    */
   public Object nextElement(Context context);

   /**
    * Restart the items from the first one.
    */
   public void reset();
}
