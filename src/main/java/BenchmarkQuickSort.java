/**
 * Fills an array of pseudo-random doubles whose length is picked by order, sorts it with
 * QuickSortDouble, and sets ok only if a scan finds no element greater than its successor.
 */
public class BenchmarkQuickSort extends Benchmark {

    protected int            order;
    protected static final int[] size = { 8388608, 33554432, 134217728 };
    protected boolean        ok;

    public BenchmarkQuickSort (int order) {
        // Clamping to 12..14 keeps size[order - 12] in range.
        if (order < 12) order = 12;
        if (order > 14) order = 14;
        this.order = order;
        ok = false;
    }

    public int testNumber()
    {
        return order;
    }


    protected void test()
    {
        ok = false;
        int len = size[order - 12];
        double[] data = new double[len];
        RandomJames rnd = new RandomJames();
        for (int i = 0; i < len; )
            data[i++] = rnd.uniformNumber();
        QuickSortDouble.sort(data, 0, len);
        for (int i = 0; i < len - 1; ++i) {
            if (data[i] > data[i + 1]) return;
        }
        ok = true;
    }

    public String testResult()
    {
        // size >> 20 gives the length in units of 2^20, e.g. 8388608 >> 20 = 8.
        return "Quick-sort in virtual memory: " +
               (ok ? "OK" : "failed") +
               ", double[" + (size[order - 12] >> 20) + "M]";
    }

}
