/*
 * Per-reader counters that JitterBuffer.fillReader raises on reads and resyncs.
 */
package info.soldevik.Driver.wt.jitter;

public class ReaderStats {
    public int reads = 0;
    public int skipped = 0;
    public int resyncs = 0;
}
