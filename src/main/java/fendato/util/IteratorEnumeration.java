package fendato.util;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * An Enumeration over the elements of an Iterator, for the methods that
 * return an Enumeration of a collection's elements.
 */
public class IteratorEnumeration implements Enumeration {
   /**
    * Create an enumeration.
    * @param iterator the iterator to enumerate.
    */
   public IteratorEnumeration(Iterator iterator) {
      // The iterator is kept, not copied, so advancing either one advances both.
      this.iterator = iterator;
   }

   /**
    * Test if there are more elements.
    */
   public boolean hasMoreElements() {
      return iterator.hasNext();
   }

   /**
    * Get the next element.
    */
   public Object nextElement() {
      // Past the end, this throws what the iterator throws; by the Iterator contract that is
      // NoSuchElementException.
      return iterator.next();
   }

   private Iterator iterator;
}
