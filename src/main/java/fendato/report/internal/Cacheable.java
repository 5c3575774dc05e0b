package fendato.report.internal;

/**
 * This interface is for marking cacheable objects.
 */
public interface Cacheable extends Cloneable {
   /**
    * Clone this object.
    */
   public Object clone();
}
