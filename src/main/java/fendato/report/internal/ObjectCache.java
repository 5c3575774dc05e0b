package fendato.report.internal;

import java.util.WeakHashMap;

/**
 * ObjectCache keeps one instance of each distinct attribute object, so
 * paintables with equal attributes share one object. An object equal to a
 * cached one is replaced by the cached one.
 */
public class ObjectCache {
   /**
    * Get the cached instance equal to an object. If there is none, the
    * object itself is cached and returned.
    */
   public static synchronized Object get(Object obj) {
      // Synchronized because the shared WeakHashMap is not thread-safe.
      if(obj == null) {
         return null;
      }

      // The value is a WeakReference so it does not keep its own key alive and stop the entry from
      // being dropped.
      java.lang.ref.WeakReference ref =
         (java.lang.ref.WeakReference) cache.get(obj);
      Object cached = (ref == null) ? null : ref.get();

      // A cleared reference counts as a miss.
      if(cached != null) {
         return cached;
      }

      cache.put(obj, new java.lang.ref.WeakReference(obj));
      return obj;
   }

   private static WeakHashMap cache = new WeakHashMap();
}
