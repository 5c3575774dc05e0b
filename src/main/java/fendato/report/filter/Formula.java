package fendato.report.filter;

import java.io.Serializable;

/**
 * A Formula summarizes the values of a column: the filters reset it at the
 * start of each group, add every value of the group, and read the result
 * at the end. Null values are skipped by every formula. The summary
 * formulas are SumFormula, AverageFormula, CountFormula,
 * DistinctCountFormula, MaxFormula, MinFormula, MedianFormula,
 * ModeFormula, VarianceFormula, StandardDeviationFormula,
 * PopulationVarianceFormula, PopulationStandardDeviationFormula,
 * PthPercentileFormula(p), NthLargestFormula(n), NthSmallestFormula(n),
 * NthMostFrequentFormula(n), and the two column formulas (see Formula2)
 * CorrelationFormula(col), CovarianceFormula(col) and
 * WeightedAverageFormula(col).
 */
public interface Formula extends Cloneable, Serializable {
   /**
    * Reset the formula to start a new calculation.
    */
   public void reset();

   /**
    * Add a value to the calculation. A null value is ignored.
    * @param v the value.
    */
   public void addValue(Object v);

   /**
    * Get the result of the values added since the last reset.
    * @return the result, or null if there is none (no value was added).
    */
   public Object getResult();

   /**
    * Create a copy of the formula, so each group or cell can keep its own.
    */
   public Object clone();
}
