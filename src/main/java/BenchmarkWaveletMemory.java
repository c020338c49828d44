/**
 * Times an integer lifting wavelet, forward and back, on one int array that holds the input plus
 * its smooth and detail halves. Lengths run from 2M down to 1024, with repetitions doubling at
 * each level. Each step adds to one half a value computed only from the other half, so
 * unliftMemory undoes liftMemory exactly in integer arithmetic.
 */
public class BenchmarkWaveletMemory extends Benchmark {

    //  Test No. 9   // Wavelet T-S transform


    protected static final int WAVE_MAX_SIZE = 1024 * 1024 * 4;
    protected static final int WAVE_MIN_SIZE = 1024 * 2;
    protected static final int WAVE_ITER = 20;

    public int testNumber()
    {
        return 9;
    }


    //
    // T-S Lifting Scheme
    //
    protected static void liftMemory(int length, 
                                     int arr[], 
                                     int n0, 
                                     int s0, 
                                     int d0) 
    {
        int    i,
               nn,
               index1, 
               index2,
               halfLength;

        halfLength = length >> 1;

        nn = n0;
        index1 = s0;
        index2 = d0;
        // Splits the interleaved input at n0 into even samples at s0 and odd samples at d0.
        for (i = 0; i++ < halfLength; ) {
            arr[index1++] = arr[nn++];
            arr[index2++] = arr[nn++];
        }
        index1 = s0;
        index2 = d0;
        for (i = 0; i++ < halfLength; ) {
            // d becomes odd minus even, then s gains half of it; >> 1 rounds toward negative
            // infinity, and unlift uses the same shift.
            arr[index2] -= arr[index1];
            arr[index1++] += arr[index2++] >> 1;
        }
        index1 = s0;
        index2 = d0;
        // Guard cells past each end of the s half copy the nearest value, so the border
        // differences use a duplicated sample; slot s0 - 1 must be free.
        arr[index1 + halfLength] = arr[index1 + halfLength - 1];
        arr[index1 - 1] = arr[index1];
        for (i = 0; i++ < halfLength; ) {
            // Adding 2 before >> 2 rounds the quarter difference.
            arr[index2++] += 
                (arr[index1 - 1] - arr[index1 + 1] + 2) >> 2;
                index1++;
        }
    }


    protected static void unliftMemory(int length, 
                                       int arr[], 
                                       int n0, 
                                       int s0, 
                                       int d0) 
    {
        int i, 
            index1,
            index2,
            halfLength,
            nn;

        halfLength = length >> 1;

        index1 = s0 + halfLength;
        index2 = d0;
        // Rebuilds the same guard cells so the correction subtracted matches what lift added. It
        // then reverses the earlier steps in reverse order and re-interleaves into n0.
        arr[index1] = arr[index1 - 1];
        arr[s0 - 1] = arr[s0];
        index1 = s0;
        for (i = 0; i++ < halfLength; ) {
            arr[index2++] -= 
                (arr[index1 - 1 ] - arr[index1 + 1] + 2) >> 2;
                index1++;
        }
        index1 = s0;
        index2 = d0;
        for (i = 0; i++ < halfLength; ) {
            arr[index1] -= arr[index2] >> 1;
            arr[index2++] += arr[index1++];
        }
        nn = n0;
        index1 = s0;
        index2 = d0;
        for (i = 0; i++ < halfLength; ) {
            arr[nn++] = arr[index1++];
            arr[nn++] = arr[index2++];
        }
    }


    protected void test()
    {
        int    arr[] = new int[WAVE_MAX_SIZE + 2];
        int    n0, L, s0, d0, i, max_iter;

        L = WAVE_MAX_SIZE;
        max_iter = WAVE_ITER;
        do {
            L >>= 1;
            n0 = 0;
            // Layout: input at 0..L-1, guard at L, s from L+1, a second guard, then d. For the
            // first L = 2097152, d ends at index 2L+1, filling the WAVE_MAX_SIZE+2 array exactly.
            s0 = L + 1;
            d0 = L + 1 + (L >> 1) + 1;
            for (i = 0; i++ < max_iter; ) {
                liftMemory(L, arr, n0, s0, d0);
                unliftMemory(L, arr, n0, s0, d0);
            }
            // Runs grow from 20 at L = 2M to 20*2048 = 40960 at L = 1024, the last level because
            // the check follows the halving.
            max_iter <<= 1;
        } while (L >= WAVE_MIN_SIZE);
    }

    public String testResult()
    {
        // Ints are 4 bytes, so >> 18 and >> 8 turn counts into MB and KB: 16MB and 8KB.
        return "Wavelet T-S transform: arr: " + 
               (WAVE_MAX_SIZE >> 18) + "MB-" +
               (WAVE_MIN_SIZE >> 8) + "KB" +
               ", iter: " + 
               WAVE_ITER + 
               "-" +
               (long)WAVE_ITER * (WAVE_MAX_SIZE / WAVE_MIN_SIZE);
    }

}
