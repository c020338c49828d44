/**
 * Repeatedly transposes a square image between two buffers, using one of three routines chosen at
 * construction. One works on a plain byte array; the other two use int arrays that pack four
 * pixels per word and move 4x4 byte blocks. test() transposes a into b and back iter times, and
 * testResult reports only the dimension.
 */
public class BenchmarkTranspose extends Benchmark {

    //  Transpose the image


    protected final int       order;
    protected final int       sizeIndex;
    protected static final int       size[] = { 256 * 16, 256 * 32 };
    protected static final int       iter[] = { 48, 12 };
    protected boolean         alt;
    protected boolean         correct;

    public BenchmarkTranspose (int order, boolean correct, boolean alt) 
    {
        this.order = order;
        this.correct = correct;
        // sizeIndex selects both size and iter, so only orders 17..18 (correct) or 2..3
        // (otherwise) index the two-entry tables; e.g. correct with order 18 gives an 8192 square
        // run 12 times.
        this.sizeIndex = this.correct ? this.order - 17 :
                                        this.order - 2;
        this.alt = alt;
    }

    public int testNumber()
    {
        return order;
    }


    /**
     * Width and height come from dst, so src must be at least h rows by w columns.
     */
    protected static void transpose(byte[][] dst, byte[][] src) 
    {
        int r, c, w = dst.length, h = dst[0].length;
        for (r = 0; r < w; ++r) {
            for (c = 0; c < h; ++c) 
                dst[r][c] = src[c][r];
        }
    }


    protected static void transposeCorrect(int[][] dst, int[][] src) 
    {
        int r, c, c0, a, i1, i2, i3, i4, w = dst.length, h = dst[0].length;
        // Each int packs four consecutive pixels of a row, so a row of n pixels is n/4 words. r
        // walks destination rows four at a time, c0 = r/4 is the matching source word column, and
        // a = 4c is the first of the four source rows feeding destination word c.
        for (r = c0 = 0; r < w; r += 4, ++c0) {
            for (c = a = 0; c < h; ++c, a += 4) {
                i1 = src[    a][c0];
                i2 = src[a + 1][c0];
                i3 = src[a + 2][c0];
                i4 = src[a + 3][c0];
                // Byte k of destination row r+j comes from byte j of source row a+k, which
                // transposes the 4x4 byte block; for example, i2's low byte lands in bits 8..15 of
                // dst[r][c].
                dst[r    ][c] = (i1 & 255) + 
                                ((i2 & 255) << 8) + 
                                ((i3 & 255) << 16) + 
                                ((i4 & 255) << 24);
                dst[r + 1][c] = ((i1 >> 8) & 255) + 
                                (((i2 >> 8) & 255) << 8) + 
                                (((i3 >> 8) & 255) << 16) + 
                                (((i4 >> 8) & 255) << 24);
                dst[r + 2][c] = ((i1 >> 16) & 255) + 
                                (((i2 >> 16) & 255) << 8) + 
                                (((i3 >> 16) & 255) << 16) + 
                                (((i4 >> 16) & 255) << 24);
                dst[r + 3][c] = ((i1 >> 24) & 255) + 
                                (((i2 >> 24) & 255) << 8) + 
                                (((i3 >> 24) & 255) << 16) + 
                                (((i4 >> 24) & 255) << 24);
            }
        }
    }


    protected static void transpose(int[][] dst, int[][] src) 
    {
        int i1, i2, i3, i4, b0, b1, b2, b3, r, c, d, c0, w = dst.length, h= dst[0].length;
        // Same walk as transposeCorrect: c0 = r/4 and d = 4c.
        for (r = c0 = 0; r < w; r += 4, ++c0) {
            for (c = d = 0; c < h; ++c, d += 4) {
                // only one source word is read; its bytes are spread over four rows
                i1 = i2 = i3 = i4 = src[d][c0];
                b0 = (i1 & 255)                         | ( (i2 & 255)        << 8) | 
                                                          ( (i3 & 255)        << 16)| 
                                                          ( (i4 & 255)        << 24);
                b1 = ((i1 >> 8) & 255)                  | (((i2 >> 8) & 255) << 8) | 
                                                          (((i3 >> 8) & 255) << 16)| 
                                                          (((i4 >> 8) & 255) << 24);
                b2 = ((i1 >> 16) & 255)                 | (((i2 >> 16) & 255)<< 8) | 
                                                          (((i3 >> 16) & 255)<< 16)| 
                                                          (((i4 >> 16) & 255)<< 24);
                b3 = ((i1 >> 24) & 255)                 | (((i2 >> 24) & 255)<< 8) | 
                                                          (((i3 >> 24) & 255)<< 16)| 
                                                          (((i4 >> 24) & 255)<< 24);
                dst[r    ][c] = b0;
                dst[r + 1][c] = b1;
                dst[r + 2][c] = b2;
                dst[r + 3][c] = b3;
            }
        }
    }


    protected void test()
    {
        int i;
        if (alt) {
            byte[][] a = new byte[size[sizeIndex]][size[sizeIndex]];
            byte[][] b = new byte[size[sizeIndex]][size[sizeIndex]];
            // i++ < iter runs the body exactly iter times; each pass transposes twice, so a ends
            // each pass in its original orientation.
            for (i = 0; i++ < iter[sizeIndex]; ) {
                transpose(b, a);
                transpose(a, b);
            }
        } else {
            // Rows hold size/4 words, e.g. 4096 pixels in 1024 ints.
            int[][] a = new int[size[sizeIndex]][size[sizeIndex] >> 2];
            int[][] b = new int[size[sizeIndex]][size[sizeIndex] >> 2];
            if (correct) {
                for (i = 0; i++ < iter[sizeIndex]; ) {
                    transposeCorrect(b, a);
                    transposeCorrect(a, b);
                }
            } else
                for (i = 0; i++ < iter[sizeIndex]; ) {
                    transpose(b, a);
                    transpose(a, b);
                }
        }
    }

    public String testResult()
    {
        return "Transpose the [" +
               size[sizeIndex] +
               "," + size[sizeIndex] + "] image";
    }

}
