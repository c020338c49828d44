/*
 * Runs the same external two-way merge sort as its parent, but on java.io.RandomAccessFile,
 * reading and writing eight-byte doubles directly. The static methods here overload the parent's
 * FileOfDouble versions with RandomAccessFile parameters, and the calls in test resolve to these.
 * End of input shows up as an IOException from readDouble. The merge code then stores -1.0 in the
 * lookahead, so the parent's negative-marker comparisons still end runs and files. A failed write
 * ends a method early, leaving outputs and counts partly built.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BenchmarkMergeSortAlt
extends BenchmarkMergeSort
{


  /**
   * Sizes and bucket counts come from the parent; order 19 selects the large set.
   */
  public
  BenchmarkMergeSortAlt( int order )
  {
    super( order );
  }


  /**
   * Counts the doubles as length/8 and reads at most that many, so no end marker is needed; a file
   * of fewer than two values counts as sorted. Returns false at the first descent or on any
   * IOException.
   */
  protected static boolean
  checkFile( RandomAccessFile file )
  {
    double cur, prev;
    long i, size;

    try {
      file.seek( 0 );
      size = file.length() >> 3;
      if( size < 2 )
        return true;
      cur = file.readDouble();
      i = 1;
      do {
        // i counts the values read so far; once all size values are read without a descent, the
        // file is ascending.
        if( i++ >= size )
          return true;
        prev = cur;
        cur = file.readDouble();
      } while( !(cur < prev) );
      return false;
    }
    catch( IOException e )
    {
      return false;
    }

  }

  /**
   * Deals runs the same way as the parent: counts[0] tallies runs in out1 and counts[1] runs in
   * out2.
   */
  protected static void
  initialSplit( RandomAccessFile source, RandomAccessFile out1,
              RandomAccessFile out2, long[] counts )
  {
    int f = 1;
    double cur, prev;

    counts[f] = 0;
    counts[1-f] = 0;

    try {
      // seek(0) plus setLength(0) empties each output before reuse.
      out1.seek( 0 );
      out1.setLength( 0 );
      out2.seek( 0 );
      out2.setLength( 0 );
      source.seek( 0 );
      // An empty source throws here, so the method returns with both counts zero and nothing
      // written.
      cur = source.readDouble();
      out1.writeDouble( cur );
      counts[1-f]++;
    }
    catch( IOException e )
    {
      return;
    }

    do {
      prev = cur;
      try {
        // The exception at the end of source is the normal way out of this loop.
        cur = source.readDouble();
      }
      catch( IOException e )
      {
        return;
      }
      if( cur < prev )
      {
        f ^= 1;
        counts[1-f]++;
      }

      try {
        if( f != 0 )
          out1.writeDouble( cur );
        else
          out2.writeDouble( cur );
      }
      catch( IOException e )
      {
        return;
      }
    } while( true );
  }

  /**
   * Merges run pairs from f0 and f1 onto alternating outputs like the parent version, keeping one
   * lookahead value per input.
   */
  protected static void
  mergeAndSplit( RandomAccessFile f0, RandomAccessFile f1,
              RandomAccessFile out1, RandomAccessFile out2, long[] counts )
  {
    boolean f;
    double cur0, cur1, next0, next1;

    f = true;

    counts[1] = 0;
    counts[0] = 0;

    try {
      out1.seek( 0 );
      out1.setLength( 0 );
      out2.seek( 0 );
      out2.setLength( 0 );
      f0.seek( 0 );
      f1.seek( 0 );
      // Any IOException in these four reads, including one from an input shorter than two values,
      // returns with both counts zero and both outputs empty.
      cur0 = f0.readDouble();
      next0 = f0.readDouble();
      cur1 = f1.readDouble();
      next1 = f1.readDouble();
      // Counts the first run of out1 up front, as the parent does.
      counts[0]++;
    }
    catch( IOException e )
    {
      return;
    }
loop:
    while( true )
    {
      if( cur0 < cur1 )
      {
        // cur0 is next
        try {
          if( f )
            out1.writeDouble( cur0 );
          else
            out2.writeDouble( cur0 );
        }
        catch( IOException e )
        {
          return;
        }

        if( cur0 > next0 )
        {
          // run in f0 ended: copy the rest of the current run in f1
          while( true )
          {
            try {
              if( f )
                out1.writeDouble( cur1 );
              else
                out2.writeDouble( cur1 );
            }
            catch( IOException e )
            {
              return;
            }
            if( next1 < cur1 )
            {
              // A new merged run starts on the other output only while both inputs still have
              // data; -1.0 in either lookahead ends the main loop.
              if( !(next0 < 0.0) && !(next1 < 0.0) )
              {
                // both runs done, switch output
                f ^= true;
                counts[f?0:1]++;
                cur1 = next1;
                try {
                  next1 = f1.readDouble();
                }
                catch( IOException e )
                {
                  // -1.0 marks end of file; it compares below any non-negative stored value, so it
                  // ends the current run.
                  next1 = -1.0;
                }
                break;
              }
              break loop;
            }
            cur1 = next1;
            try {
              next1 = f1.readDouble();
            }
            catch( IOException e )
            {
              next1 = -1.0;
            }
          }
        }
        cur0 = next0;
        try {
          next0 = f0.readDouble();
        }
        catch( IOException e )
        {
          next0 = -1.0;
        }
        continue;
      }

      // cur1 is next
      try {
        if( f )
          out1.writeDouble( cur1 );
        else
          out2.writeDouble( cur1 );
      }
      catch( IOException e )
      {
        // A failed write abandons the pass, leaving outputs and counts as far as they got.
        return;
      }

      if( cur1 > next1 )
      {
        // run in f1 ended: copy the rest of the current run in f0
        while( true )
        {
          try {
            if( f )
              out1.writeDouble( cur0 );
            else
              out2.writeDouble( cur0 );
          }
          catch( IOException e )
          {
            return;
          }
          if( next0 < cur0 )
          {
            if( !(next0 < 0.0) && !(next1 < 0.0) )
            {
              // both runs done, switch output
              f ^= true;
              counts[f?0:1]++;
              cur0 = next0;
              try {
                next0 = f0.readDouble();
              }
              catch( IOException e )
              {
                next0 = -1.0;
              }
              break;
            }
            break loop;
          }
          cur0 = next0;
          try {
            next0 = f0.readDouble();
          }
          catch( IOException e )
          {
            next0 = -1.0;
          }
        }
      }
      cur1 = next1;
      try {
        next1 = f1.readDouble();
      }
      catch( IOException e )
      {
        next1 = -1.0;
      }
    }

    // append what is left, each run to the output holding fewer runs
    while( next0 >= 0 )
    {
      // The leftover run goes to whichever output holds fewer runs, out2 on a tie.
      f = counts[0] < counts[1];
      try {
        if( f )
        {
          counts[0]++;
          out1.writeDouble( next0 );
        }
        else
        {
          counts[1]++;
          out2.writeDouble( next0 );
        }
      }
      catch( IOException e )
      {
        return;
      }

      // Copies one run until a descent or the -1.0 end marker, which stays in next0 to start the
      // next run or end the loop.
      for( double prev = next0; true;  prev = next0 )
      {
        try {
          next0 = f0.readDouble();
        }
        catch( IOException e )
        {
          next0 = -1.0;
        }

        if( prev > next0 )
          break;

        try {
          if( f )
            out1.writeDouble( next0 );
          else
            out2.writeDouble( next0 );
        }
        catch( IOException e )
        {
          return;
        }
      }
    }
    while( next1 >= 0.0 )
    {
      f = counts[0] < counts[1];
      try {
        if( f )
        {
          counts[0]++;
          out1.writeDouble( next1 );
        }
        else
        {
          counts[1]++;
          out2.writeDouble( next1 );
        }
      }
      catch( IOException e )
      {
        return;
      }

      for( double prev = next1; true;  prev = next1 )
      {
        try {
          next1 = f1.readDouble();
        }
        catch( IOException e )
        {
          next1 = -1.0;
        }

        if( prev > next1 )
          break;

        try {
          if( f )
            out1.writeDouble( next1 );
          else
            out2.writeDouble( next1 );
        }
        catch( IOException e )
        {
          return;
        }
      }

    }
  }



  /**
   * Follows the parent's pass sequence on four RandomAccessFile streams. If any file cannot be
   * opened, or writing the generated data fails, it returns with ok still false.
   */
  protected void test()
  {
    ok = false;

    System.out.print( "init: random generator, bucket-sort" + "\r" );
    RandomJames rnd = new RandomJames();

    RandomAccessFile f0;
    RandomAccessFile f1;
    RandomAccessFile f2;
    RandomAccessFile f3;
    try {
      f0 = new RandomAccessFile( "sort1.bin", "rw" );
      f1 = new RandomAccessFile( "sort2.bin", "rw" );
      f2 = new RandomAccessFile( "sort3.bin", "rw" );
      f3 = new RandomAccessFile( "sort4.bin", "rw" );
    }
    catch( FileNotFoundException e )
    {
      return;
    }

    long counts[] = { 0, 0 };
    long count2[] = { 0, 0 };
    // One buffer of bucketSize doubles is reused for every bucket.
    double[] data  = new double[(int)bucketSize];

    for( long i = 0; i < buckets; i++ )
    {
      rnd.uniformNumbers( data );
      QuickSortDouble.sort( data, 0, (int)bucketSize );
      try {
        // Writes go straight into sort3.bin from position 0, eight bytes per double.
        for( long j = 0; j < bucketSize; j++ )
          f2.writeDouble( data[(int)j] );
      }
      catch( IOException e )
      {
        return;
      }
    }

    initialSplit( f2, f0, f1, counts );
    do {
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

    try {
      f0.close();
      f1.close();
      f2.close();
      f3.close();
    }
    catch( IOException ignore ) {}

    // Deletion is tried for all four files; a SecurityException is swallowed.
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
    // Reports the size like the parent does: 8M doubles show as 64 MB.
    return "Merge-sort on disk (alt): "
                + ((ok) ? "OK" : "failed")
                + ", file size: " + (sortSize >> 17)
                + " MB";
  }

}
