/**
 * Quick sort of double arrays.
 */
public class QuickSortDouble {

	/**
	 * Sorts a[from] .. a[from + count - 1] ascending in place.
	 *
	 * @param a array to sort
	 * @param from first index
	 * @param count number of elements
	 */
	public static void sort(double[] a, int from, int count) {
		int lo = from, hi = from + count - 1, i, j;
		double pivot, t;

		while (lo < hi) {
			// The unsigned shift keeps lo + hi from going negative on overflow.
			pivot = a[(lo + hi) >>> 1];
			i = lo; j = hi;
			// Strict comparisons stop both scans at elements equal to the pivot, which keeps them
			// inside lo..hi.
			do {
				while (a[i] < pivot) ++i;
				while (pivot < a[j]) --j;
				// Equal elements are swapped too, so runs of repeated values split evenly.
				if (i <= j) {
					t = a[i]; a[i++] = a[j]; a[j--] = t;
				}
			} while (i <= j);
			// Recursion takes the smaller part and the loop the larger, so the stack stays shallow.
			if (j - lo < hi - i) {
				sort(a, lo, j - lo + 1);
				lo = i;
			} else {
				sort(a, i, hi - i + 1);
				hi = j;
			}
		}
	}

}
