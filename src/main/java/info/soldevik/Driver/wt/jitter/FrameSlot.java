/*
 * Holds one frame of the jitter ring behind a read-write lock: store copies incoming bytes into a
 * fixed array, and copyTo hands a reader its own copy of type, timestamp and payload.
 */
package info.soldevik.Driver.wt.jitter;

import java.util.concurrent.locks.ReentrantReadWriteLock;

class FrameSlot {

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private FrameType type = FrameType.EMPTY;
    private int sequence = 0;
    private int timestamp = 0;
    /**
     * Fixed capacity: store keeps at most the first 1024 bytes, so a 1500-byte payload reads back
     * as 1024 bytes.
     */
    private final byte[] data = new byte[1024];
    private int length = 0;

    public FrameSlot() {
    }

    public void copyTo(FrameCursor cursor)
    {
        lock.readLock().lock();
        try { 
            cursor.type = this.type;
            cursor.timestamp = this.timestamp;
            // An empty payload, from null input or a zero-length array, reaches the reader as null
            // rather than an empty array.
            if (length == 0)
            {
                cursor.data = null;
            }
            else
            {
                // A fresh array on each read keeps the reader's data intact when the writer later
                // overwrites this slot.
                cursor.data = new byte[length];
                System.arraycopy(this.data, 0, cursor.data, 0, length);
            }
        } finally {
            lock.readLock().unlock();
        }
    }
    
    public void store(FrameType type, int sequence, int timestamp, byte[] data) {

        lock.writeLock().lock();

        try { 
            this.sequence = sequence;
            this.timestamp = timestamp;
            this.type = type;
            if (data == null)
                length = 0;
            else
            {
                  length = data.length;
                  if (length > this.data.length)
                      length = this.data.length;
                  System.arraycopy(data, 0, this.data, 0, length);
            }
        } finally { 
            lock.writeLock().unlock(); 
        }
    }

}
