package fendato.report.design.binding;

import fendato.widget.STree;

/**
 * Data tree that sorts its nodes ignoring case.
 */
class SourcePaneCaseInsensitiveTree extends STree
{
   /**
    * Sorts tree labels ignoring case, so "abc" comes before "Bcd".
    */
   SourcePaneCaseInsensitiveTree(SourcePane.LTreePane pane) {
      this.pane = pane;
   }
   
   /**
    * Strings that differ only in case return 0 and sort as equal.
    */
   protected int compare(String s1, String s2) {
      return s1.compareToIgnoreCase(s2);
   }
   
   private final SourcePane.LTreePane pane;
}
