/*
 * Sorts doubles on disk with a balanced two-way merge over four FileOfDouble files and reports
 * whether the result is ascending. test fills sort3.bin with bucket-sized blocks, each
 * quick-sorted, so the file starts as a chain of ascending runs. initialSplit deals those runs
 * alternately into two files. mergeAndSplit then repeatedly merges run pairs from two files into
 * the other two, and the two file pairs swap roles each pass. The per-output run counts in a
 * two-element array decide when to stop: once one output holds no runs, checkFile checks the
 * other. A negative value from get() is read as end of data throughout.
 */
import java.io.File;

public class BenchmarkMergeSort
extends Benchmark
{

  /**
   * Sizes count doubles, not bytes: the big set is 64M values in 8K buckets and the default is 8M
   * values in 1K buckets, so both give 8192 buckets.
   */
  protected static final long SORT_SIZE_BIG = 8L * 8L * 1024L * 1024L;
  protected static final long BUCKET_SIZE_BIG = 8L * 1024L;
  protected static final long SORT_SIZE = 8L * 1024L * 1024L;
  protected static final long BUCKET_SIZE = 1L * 1024L;
  protected int order;
  protected final long sortSize;
  protected final long bucketSize;
  protected final long buckets;
  protected boolean ok;

  public
  BenchmarkMergeSort( int order )
  {
    // Order 19 selects the larger data set; any other value uses the default sizes.
    if( order == 19 )
    {
      sortSize = SORT_SIZE_BIG;
      bucketSize = BUCKET_SIZE_BIG;
    }
    else
    {
      sortSize = SORT_SIZE;
      bucketSize = BUCKET_SIZE;
    }
    buckets = sortSize / bucketSize;
    this.order = order;
  }

  public int
  testNumber()
  { return order; }


  /**
   * Reads from the start and returns true on reaching the negative end marker with no value
   * smaller than its predecessor, false at the first descent.
   */
  protected static boolean
  checkFile( FileOfDouble file )
  {
    file.seek( 0 );
    double cur = file.get();
    double prev;

    do {
      prev = cur;
      cur = file.get();
      if( cur < 0 )
        return true;
    } while( !(cur < prev) );
    return false;
  }

  /**
   * Deals maximal ascending runs of source alternately into out1 and out2, starting with out1;
   * counts[0] ends as the run count of out1 and counts[1] as that of out2. Example: 0.1 0.5 0.3
   * 0.7 0.2 gives runs [0.1 0.5] and [0.2] in out1 and [0.3 0.7] in out2, so counts is {2, 1}. An
   * empty source leaves both counts zero.
   */
  protected static void
  initialSplit( FileOfDouble source, FileOfDouble out1,
              FileOfDouble out2, long[] counts )
  {
    int f = 1;
    double cur, prev;

    out1.rewrite();
    counts[f] = 0;
    counts[1-f] = 0;
    out2.rewrite();
    source.seek( 0 );
    cur = source.get();

    if( cur < 0 )
      return;

    out1.put( cur );
    counts[1-f]++;

    do {
      prev = cur;
      cur = source.get();
      if( cur < 0 )
        return;
      if( cur < prev )
      {
        // A descent starts a new run, so the output flips; f==1 means out1, whose runs are tallied
        // in counts[0].
        f ^= 1;
        counts[1-f]++;
      }

      if( f != 0 )
        out1.put( cur );
      else
        out2.put( cur );

    } while( true );
  }

  /**
   * Merges the i-th runs of f0 and f1 into one run and puts merged runs alternately on out1 and
   * out2, tallying counts as initialSplit does. Runs left over once either input is used up are
   * copied unmerged. Each input keeps one value of lookahead (next0, next1), so a run ends where
   * next is below cur, and the negative end marker also ends a run.
   */
  protected static void
  mergeAndSplit( FileOfDouble f0, FileOfDouble f1,
              FileOfDouble out1, FileOfDouble out2, long[] counts )
  {
    boolean f;
    double cur0, cur1, next0, next1;

    f = true;

    out1.rewrite();
    counts[1] = 0;
    counts[0] = 0;
    out2.rewrite();

    f0.seek( 0 );
    f1.seek( 0 );
    cur0 = f0.get();
    next0 = f0.get();
    cur1 = f1.get();
    next1 = f1.get();
    // The first merged run goes to out1, so it is counted before any value is written.
    counts[0] = 1;
loop:
    while( true )
    {
      if( cur0 < cur1 )
      {
        // cur0 is next
        if( f )
          out1.put( cur0 );
        else
          out2.put( cur0 );

        // The f0 run has just ended, so the rest of the f1 run is copied to finish this merged
        // run.
        if( cur0 > next0 )
        {
          // run in f0 ended: copy the rest of the current run in f1
          while( true )
          {
            if( f )
              out1.put( cur1 );
            else
              out2.put( cur1 );
            if( next1 < cur1 )
            {
              // A new merged run starts on the other output only when both files still have data;
              // otherwise the main loop stops and the tail loops below copy the remainder.
              if( !(next0 < 0.0) && !(next1 < 0.0) )
              {
                // both runs done, switch output
                f ^= true;
                // f true maps to out1 and counts[0]; f false maps to out2 and counts[1].
                counts[f?0:1]++;
                cur1 = next1;
                next1 = f1.get();
                break;
              }
              break loop;
            }
            cur1 = next1;
            next1 = f1.get();
          }
        }
        cur0 = next0;
        next0 = f0.get();
        continue;
      }

      // cur1 is next
      if( f )
        out1.put( cur1 );
      else
        out2.put( cur1 );

      if( cur1 > next1 )
      {
        // run in f1 ended: copy the rest of the current run in f0
        while( true )
        {
          if( f )
            out1.put( cur0 );
          else
            out2.put( cur0 );
          if( next0 < cur0 )
          {
            if( !(next0 < 0.0) && !(next1 < 0.0) )
            {
              // both runs done, switch output
              f ^= true;
              counts[f?0:1]++;
              cur0 = next0;
              next0 = f0.get();
              break;
            }
            break loop;
          }
          cur0 = next0;
          next0 = f0.get();
        }
      }
      cur1 = next1;
      next1 = f1.get();
    }

    // append what is left, each run to the output holding fewer runs
    while( next0 >= 0 )
    {
      // Each leftover run goes to whichever output holds fewer runs, out2 on a tie.
      f = counts[0] < counts[1];
      if( f )
      {
        counts[0]++;
        out1.put( next0 );
      }
      else
      {
        counts[1]++;
        out2.put( next0 );
      }

      // Copies one run, stopping at the first value below its predecessor. That also catches the
      // negative end marker, which stays in next0 as the start of the next run or the exit signal.
      for( double prev = next0; true;  prev = next0 )
      {
        next0 = f0.get();
        if( prev > next0 )
          break;
        if( f )
          out1.put( next0 );
        else
          out2.put( next0 );
      }
    }
    while( next1 >= 0.0 )
    {
      f = counts[0] < counts[1];
      if( f )
      {
        counts[0]++;
        out1.put( next1 );
      }
      else
      {
        counts[1]++;
        out2.put( next1 );
      }

      for( double prev = next1; true;  prev = next1 )
      {
        next1 = f1.get();
        if( prev > next1 )
          break;
        if( f )
          out1.put( next1 );
        else
          out2.put( next1 );
      }

    }
  }



  /**
   * Alternates between the pairs (f0,f1) and (f2,f3) until a split or merge leaves one output with
   * zero runs, meaning all data sits in a single run in the other output; ok records the checkFile
   * verdict on that file.
   */
  protected void test()
  {
    ok = false;

    System.out.print( "init: random generator, bucket-sort" + "\r" );
    RandomJames rnd = new RandomJames();

    FileOfDouble f0 = new FileOfDouble( "sort1.bin", true );
    FileOfDouble f1 = new FileOfDouble( "sort2.bin", true );
    FileOfDouble f2 = new FileOfDouble( "sort3.bin", true );
    FileOfDouble f3 = new FileOfDouble( "sort4.bin", true );

    long counts[] = { 0, 0 };
    long count2[] = { 0, 0 };
    // One bucket buffer is refilled and sorted per pass, so sort3.bin starts as runs of bucketSize
    // ascending values, 8192 runs for either size, fewer where the last value of one bucket is not
    // above the first of the next.
    double[] data  = new double[(int)bucketSize];

    for( long i = 0; i < buckets; i++ )
    {
      rnd.uniformNumbers( data );
      QuickSortDouble.sort( data, 0, (int)bucketSize );
      for( long j = 0; j < bucketSize; j++ )
        f2.put( data[(int)j] );
    }

    initialSplit( f2, f0, f1, counts );
    do {
      // The trailing spaces and carriage return overwrite the previous progress line in place.
      System.out.print( " " + counts[0] + " " + counts[1] +
                                "                            \r" );
      System.out.flush();
      if( counts[1] == 0 )
      {
        ok = checkFile( f0 );
        break;
      }
      if( counts[0] == 0 )
      {
        ok = checkFile( f1 );
        break;
      }
      mergeAndSplit( f0, f1, f2, f3, count2 );
      System.out.print( " " + count2[0] + " " + count2[1] +
                                "                            \r" );
      System.out.flush();
      if( count2[1] == 0 )
      {
        ok = checkFile( f2 );
        break;
      }
      if( count2[0] == 0 )
      {
        ok = checkFile( f3 );
        break;
      }
      mergeAndSplit( f2, f3, f0, f1, counts );

    } while( true );

    f0.close();
    f1.close();
    f2.close();
    f3.close();
    // A SecurityException from any delete is swallowed.
    try {
      (new File( "sort1.bin" )).delete();
      (new File( "sort2.bin" )).delete();
      (new File( "sort3.bin" )).delete();
      (new File( "sort4.bin" )).delete();
    }
    catch( SecurityException ignore )
    {}
  }


  public String
  testResult()
  {
    // sortSize >> 17 turns a count of 8-byte doubles into megabytes: 8M values gives 64 MB.
    return "Merge-sort on disk: "
                + ((ok) ? "OK" : "failed")
                + ", file size: " + (sortSize >> 17)
                + " MB";
  }

}
