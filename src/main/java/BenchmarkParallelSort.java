/*
 * Sorts 128M random doubles in memory with a pool of worker threads and times runs with 2, 4, ...
 * threads up to maxThreads. oneRun queues one sort task per 32K-value cell. As each task finishes,
 * finishSort or finishMerge turns it into a merge of its block with the equal-sized buddy block
 * once that buddy is done, so the work forms a binary tree of merges. Tasks pass through a ring
 * buffer guarded by this object's monitor. The avail semaphore counts queued tasks, and the final
 * merge releases fin.
 */
import java.util.Arrays;
import java.util.concurrent.Semaphore;

public class BenchmarkParallelSort
extends Benchmark
{
  protected int maxThreads = 1;

  /**
   * 2^27 values split into 4096 cells of 2^15; data holds two such halves, and each merge level
   * writes into the other half.
   */
  protected static final int TOTAL_SIZE = 1 << 27;
  protected static final int CELL_SIZE = 1 << 15;
  protected static final int CELLS = TOTAL_SIZE / CELL_SIZE;

  protected double[] data;
  /**
   * finish[i] holds the logSize of the finished block starting at cell index i across both halves;
   * matching on logSize stops a stale entry from an earlier level from forming a pair.
   */
  protected byte[] finish;
  protected boolean ok;
  protected boolean running;

  protected Semaphore fin;
  protected Semaphore avail;

  protected WorkerTask[] tasks;
  protected int putPtr;
  protected int getPtr;

  /**
   * The ring has CELLS slots, which is enough because only CELLS task objects exist and each sits
   * in the queue at most once.
   */
  protected synchronized void
  newTask(
            WorkerTask t )
  {
    tasks[putPtr++] = t;
    if( putPtr >= CELLS )
      putPtr = 0;
    avail.release();
  }

  protected synchronized void
  finishSort(
            WorkerTask t )
  {
    finish[t.dest] = 1;
    // Buddy cells are 2k and 2k+1; under the lock, whichever of the pair finishes second builds
    // the merge, so each pair is merged exactly once.
    int n = t.dest ^ 1;
    if( finish[n] != 1 )
      return;
    n &= ~1;
    t.type = 1;
    t.src1 = n;
    t.src2 = n + 1;
    // Sorted cells live in the low half, so the merged pair of two cells (size 2^16, logSize 2)
    // goes to the high half.
    t.dest = n + CELLS;
    t.size = 1 << 16;
    t.logSize += 1;
    newTask( t );
  }

  protected synchronized void
  finishMerge(
            WorkerTask t )
  {
    int sz = t.size;
    // A block of TOTAL_SIZE values means the final merge is done.
    if( sz == TOTAL_SIZE )
    {
      fin.release();
      return;
    }
    finish[t.dest] = t.logSize;
    // A block of sz values spans sz/CELL_SIZE cells, and flipping that bit of its index gives its
    // buddy: a 2^16 block at 4096 pairs with 4098.
    int xor = sz / CELL_SIZE;
    int n = t.dest ^ xor;
    if( finish[n] != t.logSize)
      return;
    if( t.dest < n )
      n = t.dest;
    t.src1 = n;
    t.src2 = n + xor;
    // XOR with CELLS moves the result to the other half; after 12 merge levels the final block
    // lands back in the low half, where oneRun checks it.
    t.dest = n ^ CELLS;
    t.size += t.size;
    t.logSize += 1;
    newTask( t );
  }

  protected synchronized WorkerTask
  getTask()
  {
    WorkerTask t = tasks[getPtr];
    tasks[getPtr++] = null;
    if( getPtr >= CELLS )
      getPtr = 0;
    return t;
  }

  protected class
  Worker
  extends Thread
  {

    public void
    run()
    {
      while( true )
      {
        try {
          avail.acquire();
        } catch( InterruptedException ignored )
        {}

        // running is checked after each wakeup; oneRun clears it and releases one permit per
        // worker so each exits.
        if( !running )
          return;

        WorkerTask t = getTask();
        if( t.type == 0 )
        {
          // sort ..
          QuickSortDouble.sort( data, t.dest * CELL_SIZE, CELL_SIZE );
          finishSort( t );
        }
        else
        {
          int src1 = t.src1 * CELL_SIZE;
          int src2 = t.src2 * CELL_SIZE;
          int dest = t.dest * CELL_SIZE;
          // Both inputs hold size/2 values. Equal keys take the src2 value, and the loop ends as
          // soon as either side runs out; the rest of the other side is then copied.
          int size1 = t.size >> 1;
          int size2 = size1;
          do {
            if( data[src1] < data[src2] )
            {
              data[dest++] = data[src1++];
              if( --size1 <= 0 )
                break;
            }
            else
            {
              data[dest++] = data[src2++];
              if( --size2 <= 0 )
                break;
            }
          } while( true );

          while( size1-- > 0 )
            data[dest++] = data[src1++];
          while( size2-- > 0 )
            data[dest++] = data[src2++];

          finishMerge( t );
        }
      }
    }
  }

  private static class
  WorkerTask
  {
    public int type;
    // 0: sort
    // 1: merge
    public int src1;
    public int src2;
    public int dest;
    public int size;
    public byte logSize;

  }

  public
  BenchmarkParallelSort( int nThreads )
  {
    // maxThreads becomes the largest power of two not above nThreads, so 6 gives 4; values below 2
    // leave it at 1.
    while( maxThreads + maxThreads <= nThreads )
      maxThreads += maxThreads;

    finish = new byte[CELLS << 1];

    // Two halves of TOTAL_SIZE doubles, 2 GiB in all, allocated once and reused by every run.
    data = new double[TOTAL_SIZE << 1];

  }


  public int
  testNumber()
  { return 24; }

  /**
   * Returns elapsed milliseconds, including data generation, or -1 if the low half is not
   * ascending after the final merge.
   */
  protected long
  oneRun(
            int nThreads )
  {
    long t0 = System.currentTimeMillis();
    RandomJames rnd;
    ok = false;

    running = true;
    avail = new Semaphore( 0 );
    fin = new Semaphore( 0 );
    tasks = new WorkerTask[CELLS];
    getPtr = 0;
    putPtr = 0;
    Arrays.fill( finish, (byte)0 );
    Worker[] workers = new Worker[nThreads];
    for( int i = 0; i < nThreads; i++ )
    {
      workers[i] = new Worker();
      workers[i].start();
    }
    rnd = new RandomJames();
    int p = 0;
    for( int c = 0; c < CELLS; c++ )
    {
      int q = 0;
      while( q++ < CELL_SIZE )
        data[p++] = rnd.uniformNumber();

      WorkerTask t = new WorkerTask();
      t.type = 0;
      t.dest = c;
      t.size = CELL_SIZE;
      t.logSize = 1;
      newTask( t );
    }
    try {
      // Blocks until finishMerge reports the full-size merge.
      fin.acquire( 1 );
    } catch( InterruptedException ignored )
    {}
    running = false;
    avail.release( nThreads );
    for( int i = 0; i < nThreads; i++ )
    {
      try {
        workers[i].join();
      } catch( InterruptedException ignored )
      {}
      workers[i] = null;
    }
    fin = null;
    avail = null;
    tasks = null;
    // Only the low half is checked, since the final merge writes there.
    for( int i = 1; i < TOTAL_SIZE; i++ )
      if( data[i-1] > data[i] )
        return -1;

    ok = true;
    return System.currentTimeMillis() - t0;
  }

  protected void
  test()
  {
    boolean allOk = true;
    int nThreads = 2;
    // Runs at least once with two threads, then doubles the count while it stays within
    // maxThreads; any failed run makes ok false.
    do {
      long dt = oneRun( nThreads );
      if( dt < 0 )
      {
        System.out.println( "Threads " + nThreads + " failed!" );
        allOk = false;
      } else {
        System.out.println("Threads " + nThreads + ": "
                        + Bench.formatSec( dt ) + " sec ");
      }
      nThreads += nThreads;
    } while( nThreads <= maxThreads );
    ok = allOk;
  }

  public String
  testResult()
  {
    // TOTAL_SIZE >> 20 prints 128 for 2^27 values.
    return "Parallel sort in virtual memory: "
              + ((ok) ? "OK" : "failed")
              + ", double[" + (TOTAL_SIZE >> 20) + "M]";
  }


}
