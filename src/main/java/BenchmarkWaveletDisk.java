/*
 * Runs a forward and inverse lifting wavelet over doubles kept in three files instead of memory.
 * The length halves at each level while the repetitions double. liftDisk streams the source into
 * smooth and detail files, and unliftDisk reads them back and rewrites the source, so test passes
 * s0 as both input and output. The files are rewritten at each level and deleted at the end.
 */
import java.io.File;

public class BenchmarkWaveletDisk extends Benchmark {

    //  Wavelet T-S transform on disk


    protected static final int       WAVE_MAX_SIZE = 1024 * 1024 * 16;
    protected static final int       WAVE_MIN_SIZE = 1024 * 128;
    protected static final int       WAVE_ITER = 1;
    protected static final int       WAVE_MAX_SIZE_BIG = 1024 * 1024 * 128;
    protected static final int       WAVE_MIN_SIZE_BIG = 1024 * 1024;
    protected static final String    S0_FILE_NAME = "s0.bin";
    protected static final String    S1_FILE_NAME = "s1.bin";
    protected static final String    D1_FILE_NAME = "d1.bin";
    protected final int       minSize;
    protected final int       maxSize;
    protected int             order;

    public BenchmarkWaveletDisk (int order)
    {
        // Order 20 uses the larger range (128M down to 1M); any other order uses 16M down to 128K.
        if (order == 20) {
            minSize = WAVE_MIN_SIZE_BIG;
            maxSize = WAVE_MAX_SIZE_BIG;
        } else {
            minSize = WAVE_MIN_SIZE;
            maxSize = WAVE_MAX_SIZE;
        }
        this.order = order;
    }

    public int testNumber()
    {
        return order;
    }


    //
    // T-S Lifting Scheme
    //
    protected static void liftDisk(int length, 
                                   FileOfDouble src, 
                                   FileOfDouble s, 
                                   FileOfDouble d) 
    {
        int          i, n = length >> 1;
        double       t, a, b, a1, a2, b1;

        src.seek(0);
        s.seek(0);
        d.seek(0);

        t = src.get();
        b = src.get() - t;
        a = t + 0.50 * b;
        // There is no smooth value left of the first pair, so zero is used; a1 = 0 after the loop
        // does the same at the right end.
        a2 = 0;
        // Each step reads a pair (even t, odd difference b1) and finishes the previous pair's
        // detail from its smooth neighbours a2 and a1. Writes lag one pair behind, so the loop
        // runs n-1 times and the last pair is written after it.
        for (i = 1; i++ < n; ) {
            t = src.get();
            b1 = src.get() - t;
            a1 = t + 0.5 * b1;
            b = b + 0.25 * (a1 + a2);
            s.put(a);
            d.put(b);
            a2 = a;
            a = a1;
            b = b1;
        }
        a1 = 0;
        b = b + 0.25 * (a1 + a2);
        s.put(a);
        d.put(b);
    }


    protected static void unliftDisk(int length, 
                                     FileOfDouble dst, 
                                     FileOfDouble s, 
                                     FileOfDouble d) 
    {
        int       i, length2 = length >> 1;
        double    s0, s1, s2, d1, d2, t;

        dst.seek(0);
        s.seek(0);
        d.seek(0);

        s0 = 0;
        s1 = s.get();
        d1 = d.get();
        // Reverses liftDisk: each detail loses the same 0.25 neighbour term, with zero beyond the
        // ends, before the 0.5 update is undone. Output lags one pair, so the last pair is written
        // after the loop.
        for (i = 1; i++ < length2; ) {
            s2 = s.get();
            d2 = d.get();
            d1 = d1 - 0.25 * (s2 + s0);
            t = s1 - 0.50 * d1;
            dst.put(t);
            dst.put(d1 + t);
            s0 = s1;
            s1 = s2;
            d1 = d2;
        }
        d1 = d1 - 0.25 * (0 + s0);
        t = s1 - 0.5 * d1;
        dst.put(t);
        dst.put(d1 + t);
    }

    protected void test()
    {
        FileOfDouble s0, s1, d1;
        int i;
        int length, count;
        int max_iter;

        s0 = new FileOfDouble(S0_FILE_NAME, true);
        s1 = new FileOfDouble(S1_FILE_NAME, true);
        d1 = new FileOfDouble(D1_FILE_NAME, true);
        length = maxSize;
        max_iter = WAVE_ITER;
        RandomJames rnd = new RandomJames();
        do {
            s0.rewrite();
            s1.rewrite();
            d1.rewrite();
            // Halving first means the first level uses maxSize/2 values; the do-while ends after
            // the first level below minSize, e.g. from 16M it stops at 64K after 8 levels, with
            // max_iter reaching 128.
            length >>= 1;
            count = length;
            do {
                s0.put(rnd.uniformNumber());
            } while (--count > 0);
            for (i = 0; i++ < max_iter; ) {
                liftDisk(length, s0, s1, d1);
                unliftDisk(length, s0, s1, d1);
            }
            max_iter <<= 1;
        } while (length >= minSize);
        s0.close();
        s1.close();
        d1.close();

        // A SecurityException from deletion is ignored.
        try {
            (new File(S0_FILE_NAME)).delete();
            (new File(S1_FILE_NAME)).delete();
            (new File(D1_FILE_NAME)).delete();
        } catch (SecurityException se) {
        }
    }

    public String testResult()
    {
        // maxSize >> 17 equals maxSize*8 bytes in MB, e.g. 16M gives 128; the last iteration
        // figure, WAVE_ITER * maxSize / minSize, is 128 for both size ranges.
        return "Wavelet T-S transform on disk: arr: " +
               (maxSize >> 17) + "MB-" +
               (minSize >> 17) + "MB" +
               ", iter: " +
               WAVE_ITER + 
               "-" +
               (long)WAVE_ITER * (maxSize / minSize);
    }

}
