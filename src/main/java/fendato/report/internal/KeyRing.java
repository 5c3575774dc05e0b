package fendato.report.internal;

import java.util.Hashtable;

/**
 * KeyRing gives the report key of the current thread. A key is set for a
 * thread group with setDefaultKey, and every thread of the group and of its
 * subgroups uses it. Threads of groups without a key use the default key,
 * whose home is the sree.home system property, or the current directory.
 * A thread may run for a while on behalf of another group (start/stop), as
 * Tool.invokeThread does.
 */
public class KeyRing {
   /**
    * Get the key of the current thread.
    * @return the key of the nearest thread group that has one, or the
    * default key.
    */
   public static ReportKey getKey() {
      ThreadGroup group = getThreadGroup(Thread.currentThread());

      // Walks from the group up to the root. The nearest group with a key wins, so a subgroup's
      // key hides its parent's.
      for(; group != null; group = group.getParent()) {
         ReportKey key = (ReportKey) keys.get(group);

         if(key != null) {
            return key;
         }
      }

      return defkey;
   }

   /**
    * Set the key for the thread group of the current thread. Every thread
    * of the group and of its subgroups uses it from now on.
    * @param home the home directory of the key.
    */
   public static void setDefaultKey(String home) {
      // The group is found as getThreadGroup finds it, so it honours start. A key set earlier for
      // the same group is replaced.
      keys.put(getThreadGroup(Thread.currentThread()), new ReportKey(home));
   }

   /**
    * Let a thread run on behalf of a thread group, using its key, until
    * stop is called.
    * @param thread the thread.
    * @param group the thread group whose key the thread uses.
    */
   public static void start(Thread thread, ThreadGroup group) {
      // The mapping holds the thread until stop is called, so start and stop must be paired.
      threads.put(thread, group);
   }

   /**
    * End what start began: the thread uses its own group again.
    * @param thread the thread.
    */
   public static void stop(Thread thread) {
      threads.remove(thread);
   }

   /**
    * Get the thread group a thread works for: the one given to start, or
    * the thread's own group.
    * @param thread the thread.
    */
   public static ThreadGroup getThreadGroup(Thread thread) {
      ThreadGroup group = (ThreadGroup) threads.get(thread);

      return (group != null) ? group : thread.getThreadGroup();
   }

   /**
    * Hashtable synchronizes each call, so threads can look up and set keys at the same time.
    */
   private static Hashtable keys = new Hashtable(); // ThreadGroup -> ReportKey
   private static Hashtable threads = new Hashtable(); // Thread -> ThreadGroup
   /**
    * The default key is made once, when the class loads; changing sree.home later does not change
    * it.
    */
   private static ReportKey defkey =
      new ReportKey(System.getProperty("sree.home", "."));
}
