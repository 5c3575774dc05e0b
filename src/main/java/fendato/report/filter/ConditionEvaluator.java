package fendato.report.filter;

import fendato.uql.ConditionItem;
import fendato.uql.ConditionList;
import fendato.uql.HierarchyItem;
import fendato.uql.JunctionOperator;

/**
 * Evaluates a condition list: condition items at the even positions and
 * junctions (0 is and, 1 is or) between them. A junction of a higher level
 * binds first, like parentheses; at one level "and" binds before "or".
 */
abstract class ConditionEvaluator {
   /**
    * Get the value an item's condition is tested on.
    */
   abstract Object getValue(ConditionItem item);

   /**
    * Evaluate a condition list. An empty or null list is true.
    */
   boolean evaluate(ConditionList list) {
      if(list == null || list.getSize() == 0) {
         return true;
      }

      // a list that ends with a junction is read without it
      int last = list.getSize() - 1;

      // An even size means the last item is a junction. For a size of 4, last goes from 3 to 2.
      if(last % 2 == 1) {
         last--;
      }

      return evaluate(list, 0, last);
   }

   /**
    * Evaluate the items from one position to another, both included.
    */
   private boolean evaluate(ConditionList list, int from, int to) {
      if(from == to) {
         // Items sit at even positions, so a single-item range is always a condition item. An item
         // with no condition counts as true.
         ConditionItem item = (ConditionItem) list.getItem(from);
         return item.getCondition() == null ||
            item.getCondition().evaluate(getValue(item));
      }

      // split at the loosest junction: lowest level, "or" before "and"
      int split = -1;
      // Starting at the largest level makes the first junction always a candidate.
      int level = Integer.MAX_VALUE;
      boolean or = false;

      for(int i = from + 1; i < to; i += 2) {
         HierarchyItem item = list.getItem(i);
         // Only junction 1 is "or"; any other value is read as "and".
         boolean ior = ((JunctionOperator) item).getJunction() == 1;

         // The lowest level is preferred, and at equal level the first "or" replaces an "and". For
         // "a and b or c" at one level, the split is at "or", giving (a and b) or c.
         if(item.getLevel() < level || item.getLevel() == level && ior && !or) {
            split = i;
            level = item.getLevel();
            or = ior;
         }
      }

      // A range of more than one item always holds a junction, so split is set here.
      boolean left = evaluate(list, from, split - 1);

      // the right side is evaluated only when it decides the result
      if(or) {
         return left || evaluate(list, split + 1, to);
      }

      return left && evaluate(list, split + 1, to);
   }
}
