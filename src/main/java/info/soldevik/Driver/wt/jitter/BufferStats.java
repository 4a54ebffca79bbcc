package info.soldevik.Driver.wt.jitter;

/**
 * Counters kept by the writer side of a JitterBuffer.
 */
class BufferStats {
    int received = 0;
    int dropped = 0;
    int skipped = 0;
    int late = 0;
    int reordered = 0;
}
