package fendato.report.script;

import fendato.report.ChartElement;
import fendato.report.ChartLens;
import fendato.report.ReportLog;

import java.lang.reflect.Method;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * A ChartArray shows the data of a chart element to scripts as an array
 * of datasets, each dataset an array of values: dataset[set][index], and
 * dataset.length is the number of datasets. Values can be set where the
 * chart data can be changed (setData of the chart lens).
 */
public class ChartArray extends ScriptableObject implements ArrayObject {
   /**
    * Create the data array of a chart.
    * @param chart the script object of the chart element.
    */
   public ChartArray(ChartScriptable chart) {
      this.chart = chart;
   }

   /**
    * Get the chart data of the element.
    */
   ChartLens getChart() {
      // Without an element there is no chart: the length is 0 and no dataset can be read.
      return (chart.getElement() == null) ? null :
         ((ChartElement) chart.getElement()).getChart();
   }

   /**
    * Get the type of the values.
    */
   public Class getType() {
      return Number.class;
   }

   /**
    * Get the name of this script object's class.
    */
   public String getClassName() {
      return "ChartArray";
   }

   /**
    * Check if the array has a member: length.
    */
   public boolean has(String id, Scriptable start) {
      return id.equals("length") || super.has(id, start);
   }

   /**
    * Check if the chart has a dataset.
    */
   public boolean has(int index, Scriptable start) {
      ChartLens lens = getChart();
      // The bounds are checked against the chart on every access, so they follow changes in the
      // number of datasets.
      return lens != null && index >= 0 && index < lens.getDatasetCount();
   }

   /**
    * Get the number of datasets.
    */
   public Object get(String id, Scriptable start) {
      if(id.equals("length")) {
         ChartLens lens = getChart();
         return Integer.valueOf((lens == null) ? 0 : lens.getDatasetCount());
      }

      return super.get(id, start);
   }

   /**
    * Get a dataset, an array of its values.
    */
   public Object get(int index, Scriptable start) {
      if(!has(index, start)) {
         return Undefined.instance;
      }

      // A new Dataset is made on every read and bound to the chart data of that moment. A dataset
      // a script holds on to keeps that data even if the element's chart is replaced.
      return new Dataset(getChart(), index);
   }

   /**
    * Set a member. The length can not be set.
    */
   public void put(String id, Scriptable start, Object value) {
      if(!id.equals("length")) {
         super.put(id, start, value);
      }
   }

   /**
    * Set a dataset. Ignored, the values are set one by one.
    */
   public void put(int index, Scriptable start, Object value) {
      // A whole dataset cannot be assigned; only single values can, through the Dataset.
      ReportLog.print("Property can not be modified: dataset[" + index + "]",
                      4);
   }

   /**
    * Get the primitive value: true as a boolean, NaN as a number, this
    * object otherwise.
    */
   public Object getDefaultValue(Class hint) {
      return ElementScriptable.getDefaultValue(hint, this);
   }

   /**
    * Get the member names.
    */
   public Object[] getIds() {
      // Only length is listed, so enumerating the array gives no dataset indexes.
      return new Object[] {"length"};
   }

   /**
    * The values of a dataset.
    */
   private static class Dataset extends ScriptableObject implements ArrayObject {
      Dataset(ChartLens lens, int set) {
         this.lens = lens;
         this.set = set;

         try {
            // setData is looked up with exactly (int, int, Number) on the class of the chart data.
            // Data without it is read-only, and this is not logged.
            setM = lens.getClass().getMethod("setData", new Class[] {
               int.class, int.class, Number.class});
         }
         catch(Exception ex) {
            // read only
         }
      }

      public Class getType() {
         return Number.class;
      }

      public String getClassName() {
         return "Dataset";
      }

      public boolean has(String id, Scriptable start) {
         return id.equals("length") || super.has(id, start);
      }

      public boolean has(int index, Scriptable start) {
         // Every dataset is checked against the same size, getDatasetSize.
         return index >= 0 && index < lens.getDatasetSize();
      }

      public Object get(String id, Scriptable start) {
         if(id.equals("length")) {
            return Integer.valueOf(lens.getDatasetSize());
         }

         return super.get(id, start);
      }

      public Object get(int index, Scriptable start) {
         return has(index, start) ? (Object) lens.getData(set, index) :
            Undefined.instance;
      }

      public void put(int index, Scriptable start, Object value) {
         if(setM == null || !has(index, start)) {
            ReportLog.print("Property can not be modified: dataset[" + set +
                            "][" + index + "]", 4);
            return;
         }

         try {
            // The script value is converted to a Number, the type setData takes.
            setM.invoke(lens, new Object[] {Integer.valueOf(set),
               Integer.valueOf(index),
               PropertyDescriptor.convert(value, Number.class)});
         }
         catch(Exception ex) {
            // A setData that throws is logged with its cause, and the value is not changed.
            ReportLog.print(ElementScriptable.getCause(ex), 4);
         }
      }

      public Object[] getIds() {
         return new Object[] {"length"};
      }

      private ChartLens lens;
      private int set;
      private Method setM;
   }

   private ChartScriptable chart;
}
