/*
 * Requires each implementation to expose a public clone that returns Object.
 */
package fendato.report;
public interface MetaReport {
   public Object clone();
}
