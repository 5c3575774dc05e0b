package fendato.util;

import java.io.Serializable;
import java.util.NoSuchElementException;

/**
 * A SparseMatrix is like a two-dimensional array, but works more
 * efficiently for sparsely populated matrices because it does not preallocate
 * storage for every index in the matrix. Storage is only allocated for row
 * and column indices when a specific element is set.
 */
public class SparseMatrix implements Cloneable, Serializable {
	/**
	 * This marker stores an explicit null, so get can tell a cell set to null apart from a cell
	 * that was never set.
	 */
	private static final Object NULL = "null";

	/**
	 * Remove all elements from the table.
	 */
	public void clear() {
		matrix = new Object[0][];
	}

	/**
	 * Set an object into the matrix.
	 */
	public void set(int row, int col, Object value) {
		if(row >= matrix.length) {
			// Rows grow to exactly row+1 entries, so setting row 5 on an empty matrix gives six
			// slots and leaves rows 0 to 4 unallocated.
			Object[][] temp = new Object[row+1][];
			System.arraycopy(matrix, 0, temp, 0, matrix.length);
			matrix = temp;
		}

		if(matrix[row] == null) {
			// A new row is sized only to col+1, so setting column 3 first makes a row of length 4.
			matrix[row] = new Object[col+1];
		}
		else if(col >= matrix[row].length) {
			Object [] temp = new Object[col+1];
			System.arraycopy(matrix[row], 0, temp, 0, matrix[row].length);
			matrix[row] = temp;
		}

		matrix[row][col] = value == null ? NULL : value;
	}

	/**
	 * Get the object at the specified row and column.
	 * @throws NoSuchElementException if object was never set in that
	 * row and column.
	 */
	public Object get(int row, int col) {
		if(row >= matrix.length) {
			throw new NoSuchElementException("Cell is not set: " + row + "," + col);
		}

		if(matrix[row] == null || col >= matrix[row].length) {
			throw new NoSuchElementException("Cell is not set: " + row + "," + col);
		}

		Object value = matrix[row][col];

		// A null slot inside an allocated row was never set, for example a lower column that was
		// skipped when the row was grown.
		if(value == null) {
			throw new NoSuchElementException("Cell is not set: " + row + "," + col);
		}

		// The stored marker turns back into null, so callers see exactly the value they passed to
		// set.
		return value == NULL ? null : value;
	}

	Object[][] matrix = new Object[0][];
}
