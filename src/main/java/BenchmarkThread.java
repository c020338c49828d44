/*
 * Hashes many generated byte blocks with SHA-1 on a pool of worker threads and compares the XOR of
 * all digests with a stored expected value. oneRun posts seed tasks into a 64-slot ring buffer. A
 * worker turns each seed into a data block and posts it back as a hash task, and a worker later
 * hashes that task into totalDigest. Two semaphores coordinate: avail counts tasks waiting in the
 * ring, and queue bounds how many tasks are alive at once. XOR does not depend on order, so the
 * combined digest is the same for any thread count or schedule.
 */
import java.util.Arrays;
import java.util.concurrent.Semaphore;

public class BenchmarkThread extends Benchmark {

    //  Parallel SHA-1 digest


    protected int             order;
    protected final int       dataSize;
    protected final int       dataFiles;
    protected static final int       DATA_SIZE = 1024 * 1024;
    protected static final int       DATA_FILES = 4000;
    protected static final int       QUEUE_SIZE = 64;
    protected static final int       MAX_THREADS = 16;
    protected static final int       THREADS_23 = 2;
    protected boolean         ok;
    protected final byte[]    totalDigest;
    protected static final byte[]    OK_DIGEST = { -77, -128, -104, 38, 62,
                                              116, -101, 116, -81, 106, 54,
                                              -74, -19, 29, 92, -35, 105, -67,
                                              63, 87 };
    protected static final byte[]    OK_DIGEST2 = { -60, -13, -10, 81, 10,
                                              61, 118, 90, 22, -84, 55, -71,
                                              1, -23, 27, 57, -40, -76, 30,
                                              -123 };
    protected final byte[]    okDigest;
    /**
     * One permit per task sitting in the ring buffer; workers block on it, and the extra permits
     * released at shutdown wake them so they can exit.
     */
    protected Semaphore       avail;
    protected boolean         running;
    /**
     * Permits for tasks not yet hashed; starting at QUEUE_SIZE it caps live tasks at 64, so the
     * ring cannot overrun even though a generated task is put back into it.
     */
    protected Semaphore       queue;
    protected WorkerTask[]    tasks;
    protected int             putPtr = 0;
    protected int             getPtr = 0;
    protected Worker[]        workers;

    public BenchmarkThread (int order) {
        this.order = order;
        totalDigest = new byte[20];
        // Order 22 gives 4000 blocks of 1 MiB; any other order gives 32768000 blocks of 128 bytes.
        if (this.order == 22) {
            dataSize = DATA_SIZE;
            dataFiles = DATA_FILES;
            okDigest  = OK_DIGEST;
        } else {
            dataSize = 128;
            dataFiles = 32 * 1024 * 1000;
            okDigest  = OK_DIGEST2;
        }
    }

    public int testNumber()
    {
        return order;
    }


    private static class WorkerTask {
        public int type;
        public int seed;
        public byte[] data;
    }


    /**
     * The caller must hold a queue permit; putPtr wraps at QUEUE_SIZE and relies on that bound
     * instead of checking for a full slot.
     */
    protected synchronized void putTask(WorkerTask task)
    {
        tasks[putPtr++] = task;
        if (putPtr >= QUEUE_SIZE)
            putPtr = 0;
    }


    protected synchronized WorkerTask getTask()
    {
        // The caller must have acquired an avail permit; the slot is nulled so the ring no longer
        // holds the task's data block after handing it out.
        WorkerTask ret = tasks[getPtr];
        tasks[getPtr++] = null;
        if (getPtr >= QUEUE_SIZE)
            getPtr = 0;
        return ret;
    }


    /**
     * Synchronized because several workers XOR into the shared totalDigest; XOR lets the 20 bytes
     * accumulate in any order.
     */
    protected synchronized void setResult(byte[] res)
    {
        for (int i = 0; i < 20; ++i)
            totalDigest[i] ^= res[i];
    }


    protected class Worker extends Thread {


        protected byte[]         digest;
        protected SHA1           sha;

        public Worker ()
        {
            digest = new byte[20];
            sha = new SHA1();
        }

        public void run()
        {
            WorkerTask task;
            while (true) {
                try {
                    avail.acquire();
                } catch (InterruptedException e) {}
                // running turns false only after oneRun has seen every task finish, so the permits
                // left at that point are the shutdown wake-ups.
                if (!running)
                    break;
                task = getTask();
                if (task.type == 0) {
                    // first pass: generate the data, then queue it again for hashing
                    int seed = task.seed;
                    task.data = new byte[dataSize];
                    // Bytes come from bits 19..26 of the int sequence seed*149+10007, which wraps
                    // on overflow, so a given seed always yields the same block; seed 0 gives byte
                    // 0 and continues from 10007.
                    for (int i = 0; i < dataSize; ) {
                        task.data[i++] = (byte) ((seed >> 19) & 0xFF);
                        seed = seed * 149 + 10007;
                    }
                    task.type = 1;
                    putTask(task);
                    // The task still holds its queue permit until it is hashed; releasing avail
                    // lets some worker pick it up.
                    avail.release();
                } else {
                    sha.init();
                    sha.update(task.data);
                    setResult(sha.finish());
                    // Returning the queue permit marks this task finished and lets the producer
                    // post another.
                    queue.release();
                }
            }
        }

    }


    protected long oneRun (int numThreads)
    {
        int i;
        WorkerTask task;
        RandomJames rnd;
        long sTime = System.currentTimeMillis();
        running = true;
        // Reset on every run because test() may call oneRun several times.
        Arrays.fill(totalDigest, (byte)0);
        avail = new Semaphore(0);
        tasks = new WorkerTask[QUEUE_SIZE];
        queue = new Semaphore(QUEUE_SIZE);
        workers = new Worker[numThreads];
        for (i = 0; i < numThreads; ++i) {
            workers[i] = new Worker();
            workers[i].start();
        } 
        rnd = new RandomJames();
        for (i = 0; i < dataFiles; ++i) {
            try {
                queue.acquire();
            } catch (InterruptedException e) {}
            task = new WorkerTask();
            task.type = 0;
            task.seed = (int) (Integer.MAX_VALUE * rnd.uniformNumber());
            putTask(task);
            avail.release();
        }
        // wait until every queued task has been hashed
        try {
            // All QUEUE_SIZE permits can be held at once only after every posted task has been
            // hashed and has returned its permit.
            queue.acquire(QUEUE_SIZE);
        } catch (InterruptedException e) {}
        running = false;
        // One permit per worker: each wakes, sees running false and leaves its loop, so the joins
        // below return.
        avail.release(numThreads);
        for (i = 0; i < numThreads; ++i) {
            try {
                workers[i].join();
            } catch (InterruptedException e) {}
            workers[i] = null;
        }
        ok = true;
        for (i = 0; i < 20; ++i) {
            if (totalDigest[i] != okDigest[i]) {
                ok = false;
                break;
            }
        }
        tasks = null;
        queue = null;
        workers = null;
        long time = System.currentTimeMillis() - sTime;
        // Elapsed milliseconds, or -1 when the combined digest differs from okDigest.
        return ok ? time : -1L;
    }

    protected void test() 
    {
        int i;

        if (order == 22) {
            boolean allOk = true;
            i = 1;
            // Runs with 1, 2, 4, 8 and 16 threads, since i doubles until it exceeds MAX_THREADS;
            // ok is true only if all five runs match.
            do {
                long res = oneRun(i);
                if (res < 0) {
                    System.out.println("Threads " + i + " failed!");
                    allOk = false;
                } else
                  System.out.println("Threads " + i + ": " + 
                                     Bench.formatSec(res) + " sec ");
                i += i;
            } while (i <= MAX_THREADS);
            ok = allOk;
        } else
            ok = oneRun(THREADS_23) >= 0L;
    }

    public String testResult()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("Parallel SHA-1 digest: files = ");
        if (order == 22) {
            sb.append(dataFiles)
              .append(", size = ")
              .append(dataSize >> 10)
              .append(" KB, threads = ")
              .append(MAX_THREADS);
        } else {
            // The shift truncates: 32768000 >> 20 prints 31.
            sb.append(dataFiles >> 20) 
              .append(" M, size = ")
              .append(dataSize)
              .append(", threads = ")
              .append(THREADS_23);
        }
        sb.append(", result = ")
          .append(ok ? "OK" : "fail")
          .append("\n")
          .append(SHA1.digestToString(totalDigest));
        return sb.toString();
    }

}
