/**
 * Counts, over NEEDLE_MAX random drops, how often x uniform in [0,2) lies within y = sin(uniform
 * angle in [0,π)) of 0 or of 2, and reports the hit ratio.
 */
public class BenchmarkNeedle
extends Benchmark
{
  protected static final int NEEDLE_MAX = 100000000;
  protected int hit = 0;

  public
  BenchmarkNeedle()
  {}

  public int
  testNumber()
  { return 5; }

  protected void
  test()
  {
    RandomJames rnd;
    rnd = new RandomJames();
    hit = 0;
    // i is compared before it is incremented, so the loop runs exactly NEEDLE_MAX trials.
    for( int i = 0; i++ < NEEDLE_MAX; )
    {
      double x = rnd.uniformNumber() * 2.0;
      double y = Math.sin( rnd.uniformNumber() * Math.PI );
      if( x + y >= 2.0
            || x - y < 0 )
        hit++;
    }
  }

  public String
  testResult()
  {
    return "Needle simulation: N = "
              + (NEEDLE_MAX / 1000000) + "M, "
              + "ratio = " + ((double)hit / NEEDLE_MAX);
  }



}
