package fendato.report.filter;

import fendato.report.Comparer;
import fendato.uql.ConditionItem;
import fendato.uql.ConditionList;
import fendato.util.Catalog;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * SortOrder orders and groups the values of a group column. A value first
 * falls into its group: a named group whose conditions it meets, a date
 * interval (year, quarter, month, ...) or a number interval; the groups are
 * then ordered ascending, descending, or by the order the named groups were
 * added. Two values of one group compare as equal, so the group filters
 * put them into the same group, shown by getGroupValue.
 */
public class SortOrder implements Comparer, Serializable {
   /**
    * Descending order.
    */
   public static final int SORT_DESC = 2;

   /**
    * Values that fall in no named group are put together in one group,
    * labeled "Others".
    */
   public static final int GROUP_OTHERS = 1;
   /**
    * Values that fall in no named group each stay in a group of their own.
    */
   public static final int LEAVE_OTHERS = 2;

   /**
    * No interval: each value is a group of its own (or numbers fall into
    * steps of the interval, if one is set).
    */
   public static final int NONE_INTERVAL = 0;
   /**
    * Dates are grouped by years.
    */
   public static final int YEAR_INTERVAL = 1;
   /**
    * Dates are grouped by quarters.
    */
   public static final int QUARTER_INTERVAL = 2;
   /**
    * Dates are grouped by months.
    */
   public static final int MONTH_INTERVAL = 3;
   /**
    * Dates are grouped by weeks.
    */
   public static final int WEEK_INTERVAL = 4;
   /**
    * Dates are grouped by days.
    */
   public static final int DAY_INTERVAL = 5;
   /**
    * Dates are grouped by hours.
    */
   public static final int HOUR_INTERVAL = 6;
   /**
    * Dates are grouped by minutes.
    */
   public static final int MINUTE_INTERVAL = 7;
   /**
    * Dates are grouped by seconds.
    */
   public static final int SECOND_INTERVAL = 8;

   /**
    * Create a sort order.
    * @param type 1 for ascending, SORT_DESC (2) for descending, 4 for
    * the original order, 8 for the order of the named groups, 0 for none;
    * all but SORT_DESC order the groups ascending.
    */
   public SortOrder(int type) {
      // Only SORT_DESC changes the direction here; every other type orders ascending.
      this.type = type;
   }

   /**
    * Set the grouping interval.
    * @param interval the size of a group: with a date option, the number of
    * periods (2 with MONTH_INTERVAL groups two months); with NONE_INTERVAL,
    * the width of a number range (10 groups 0-9.99, 10-19.99 ...). 0 or
    * less means 1 period, or no number grouping.
    * @param option one of the *_INTERVAL constants.
    */
   public void setInterval(double interval, int option) {
      this.interval = interval;
      this.option = option;
   }

   /**
    * Add a named group. The groups are tried in the order added, and a
    * value belongs to the first one whose conditions it meets; the
    * conditions are tested on the value itself.
    * @param name the group name.
    * @param conds the conditions of the group.
    */
   public void addGroupCondition(String name, ConditionList conds) {
      // A name added twice appears twice in names, and both places use the conditions added last.
      names.addElement(name);
      conditions.put(name, conds);
   }

   /**
    * Set what becomes of values that fall in no named group.
    * @param others GROUP_OTHERS or LEAVE_OTHERS.
    */
   public void setOthers(int others) {
      this.others = others;
   }

   /**
    * Get the group a value falls in.
    * @param obj the value.
    * @return the named group's name, the start of the date or number
    * interval, or the value itself.
    */
   public Object getGroupValue(final Object obj) {
      if(names.size() > 0) {
         // Every condition item reads the value being grouped, whatever column the item names.
         ConditionEvaluator eval = new ConditionEvaluator() {
            Object getValue(ConditionItem item) {
               return obj;
            }
         };

         for(int i = 0; i < names.size(); i++) {
            ConditionList conds = (ConditionList) conditions.get(names.elementAt(i));

            // A missing or empty condition list matches nothing, so the value moves on to the next
            // group.
            if(conds != null && conds.getSize() > 0 && eval.evaluate(conds)) {
               return names.elementAt(i);
            }
         }

         if(others == GROUP_OTHERS) {
            // Every unmatched value gets the same label, so they all compare as one group.
            return Catalog.getString("Others");
         }
      }

      // This is reached when there are no named groups, or with LEAVE_OTHERS when no named group
      // matched.
      if(obj instanceof Date && option > NONE_INTERVAL) {
         return getDateGroup((Date) obj);
      }

      if(obj instanceof Number && option == NONE_INTERVAL && interval > 0) {
         double v = ((Number) obj).doubleValue();
         // Uses floor, not truncation, so negatives round down: with interval 10, -3 goes to -10
         // and 15 to 10. The result is always a Double.
         return new Double(Math.floor(v / interval) * interval);
      }

      return obj;
   }

   /**
    * Compare two values by their groups.
    */
   public int compare(Object v1, Object v2) {
      Object g1 = getGroupValue(v1);
      Object g2 = getGroupValue(v2);

      if(names.size() > 0) {
         // named groups come in the order added, then the others
         int i1 = names.indexOf(g1);
         int i2 = names.indexOf(g2);

         // Values outside every named group sort after them. With groups A and B, such a value
         // gets index 2.
         i1 = (i1 < 0) ? names.size() : i1;
         i2 = (i2 < 0) ? names.size() : i2;

         // Two values in named groups are ordered by index, and the result is 0 when both are in
         // the same group. Only values outside every named group fall through to compare their
         // group values.
         if(i1 != i2 || i1 < names.size()) {
            // SORT_DESC reverses the added order of the named groups as well.
            return (type == SORT_DESC) ? i2 - i1 : i1 - i2;
         }
      }

      int rc = comparer.compare(g1, g2);

      return (type == SORT_DESC) ? -rc : rc;
   }

   /**
    * Get the start of the date interval a date falls in.
    */
   private Date getDateGroup(Date date) {
      Calendar cal = Calendar.getInstance();
      // A fractional interval is cut to whole periods, so 2.7 with MONTH_INTERVAL groups by 2
      // months.
      int n = Math.max(1, (int) interval);
      int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.MONTH,
                      Calendar.WEEK_OF_YEAR, Calendar.DAY_OF_MONTH,
                      Calendar.HOUR_OF_DAY, Calendar.MINUTE,
                      Calendar.SECOND};
      // option indexes fields from 1. QUARTER_INTERVAL uses MONTH, with n tripled below, and an
      // option above SECOND_INTERVAL uses SECOND.
      int field = fields[Math.min(option, fields.length) - 1];

      cal.setTime(date);
      cal.set(Calendar.MILLISECOND, 0);

      // clear every field below the interval
      if(option < SECOND_INTERVAL) {
         cal.set(Calendar.SECOND, 0);
      }

      if(option < MINUTE_INTERVAL) {
         cal.set(Calendar.MINUTE, 0);
      }

      if(option < HOUR_INTERVAL) {
         cal.set(Calendar.HOUR_OF_DAY, 0);
      }

      if(option == WEEK_INTERVAL) {
         // The first day of the week comes from the Calendar.getInstance() default locale.
         cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
      }
      else if(option < WEEK_INTERVAL) {
         // Year, quarter and month groups start on day 1.
         cal.set(Calendar.DAY_OF_MONTH, 1);
      }

      if(option == YEAR_INTERVAL) {
         cal.set(Calendar.MONTH, 0);
      }
      else if(option == QUARTER_INTERVAL) {
         // A quarter is 3 months, so interval 2 with QUARTER_INTERVAL groups 6 months.
         n *= 3;
      }

      // round down to a multiple of n periods
      if(n > 1 && option != WEEK_INTERVAL) {
         // Weeks are never rounded, so an n above 1 has no effect with WEEK_INTERVAL.
         int v = cal.get(field);
         int base = (field == Calendar.DAY_OF_MONTH) ? 1 : 0;
         // Months count from 0 and days from 1. With n=3, August (7) becomes July (6); with n=5,
         // day 17 becomes day 16.
         cal.set(field, (v - base) / n * n + base);
      }

      return cal.getTime();
   }

   private static final DefaultComparer comparer = new DefaultComparer();
   private int type;
   private double interval = 0;
   private int option = NONE_INTERVAL;
   private Vector names = new Vector();
   private Hashtable conditions = new Hashtable();
   private int others = LEAVE_OTHERS;
}
