/*
 * Places sequenced frames into a 256-slot ring and lets cursors read them back behind the newest
 * one. insertFrame puts a frame at head plus its sequence distance from lastSeq and marks skipped
 * sequences EMPTY. It holds one out-of-range frame as pending until a second nearby frame starts a
 * new run after head. Cursors keep a byte position into the same ring: isReadable gates reads by
 * distance from head, and fillReader copies a slot and jumps a drifted cursor back to head minus
 * readLag.
 */
package info.soldevik.Driver.wt.jitter;

public class JitterBuffer {

    /*
        Sequence numbers are used to detect lost frames.
        Timestamps advance together with the sequence and wrap at 16000.
        The value 40000 means "no sequence yet".
    */
    private int lateLimit = 5;
    /**
     * Slots a realigning reader keeps behind head, and where a resynced reader restarts.
     */
    private int readLag = 5;
    /**
     * How far behind lastSeq or pendingSeq an insert is still accepted, and how far behind head a
     * reader may sit before resync.
     */
    private int window = 20;
    /**
     * Slot of the highest sequence; byte arithmetic wraps it modulo 256, e.g. 127 + 1 becomes
     * -128, which toUnsigned maps to slot 128.
     */
    private byte head;
    private int lastSeq;
    private int lastTimestamp;
    private int pendingSeq;
    private FrameType pendingType;
    private byte[] pendingData;

    private final BufferStats stats = new BufferStats();

    private final FrameSlot[] slots = new FrameSlot[256];

    public JitterBuffer(){

        for (int i = 0; i < slots.length; i++)
             slots[i] = new FrameSlot();

        head = 0;
        lastSeq = 40000;
        lastTimestamp = 0;
        pendingSeq = 40000;
    }

    private int toUnsigned(byte b){
        int u = b;
        if (u < 0)
            u += 256;
        return u;
    }

    private int wrapTimestamp(int t){
        // Only values above 16000 wrap: 16000 stays, 16001 becomes 1.
        if (t > 16000)
            t-= 16000;
        return t;
    }

    public FrameSource openBlockingReader(){
        FrameCursor reader = new FrameCursor(this,true);
        reader.position = head;
        return reader;
    }

    public FrameSource openNonBlockingReader(){
        FrameCursor reader = new FrameCursor(this,false);
        reader.position = head;
        return reader;
    }

    public void setReadLag(int readLag){
        this.readLag = readLag;
    }

    public void setWindow(int window){
        this.window = window;
    }

    public void insertFrame(FrameType type, int sequence, byte[] data){

        stats.received++;

        if (lastSeq == 40000) { // nothing recorded yet

            slots[toUnsigned(head)].store(type, sequence, lastTimestamp, data);
            lastSeq = sequence;

            if (pendingSeq != 40000) {
                stats.dropped++;
                pendingSeq = 40000;
            }
        }
        else if (sequence<=lastSeq+lateLimit && sequence>=lastSeq-window )
        {
            //regular update
            byte newHead = (byte) (head + sequence - lastSeq);
            int newTimestamp = wrapTimestamp(lastTimestamp + sequence - lastSeq);

            // Example: head 10, lastSeq 100, sequence 103 writes slot 13 with lastTimestamp + 3,
            // marks slots 11 and 12 EMPTY and adds 2 to skipped. A sequence at or below lastSeq
            // rewrites its earlier slot and is only counted late.
            slots[toUnsigned(newHead)].store(type, sequence, newTimestamp, data);
            if (sequence > lastSeq) {
                if (sequence > lastSeq+1) {
                    stats.skipped += (sequence - lastSeq - 1);
                    for (int i=1; i < sequence - lastSeq; ++i) {
                        slots[toUnsigned((byte) (head + i))].store(FrameType.EMPTY, 0, wrapTimestamp(lastTimestamp + i), null);
                    }

                }
                lastSeq = sequence;
                head = newHead;
                lastTimestamp = newTimestamp;

                if (pendingSeq != 40000) {
                    stats.dropped++;
                    pendingSeq = 40000;
                }

            }
            else
            {
                stats.late++;
            }
        }
        else
        {
            // A lone out-of-range frame, such as 0 after lastSeq 15999, is only held, so one stray
            // cannot move head.
            if (pendingSeq == 40000) {
                pendingSeq = sequence;
                pendingType = type;
                pendingData = data;
            }
            else
            {
                // A second frame near the held one confirms a new run: both go right after head
                // and lastSeq is rebased to the newer one, however far it is from the old lastSeq.
                if (sequence >= pendingSeq - window && sequence <= pendingSeq + lateLimit)
                {
                   stats.reordered++;
                   if (pendingSeq < sequence)
                   {
                       // write pending frame, fill the gap, write current frame
                       // pendingSequence
                       byte pending = (byte) (head + 1);
                       // Example: head 200, held 0, current 1: the held frame goes to slot 201
                       // with lastTimestamp + 1, the current one to 202 with lastTimestamp + 2,
                       // head becomes 202 and lastSeq 1.
                       slots[toUnsigned(pending)].store(pendingType, pendingSeq, wrapTimestamp(lastTimestamp + 1), pendingData);
                       // current sequence
                       byte newHead = (byte) (pending + sequence - pendingSeq);
                       int newTimestamp = wrapTimestamp(lastTimestamp + 1 + sequence - pendingSeq);

                       slots[toUnsigned(newHead)].store(type, sequence, newTimestamp, data);
                       if (sequence > pendingSeq + 1) {
                         stats.skipped += (sequence - pendingSeq - 1);
                         for (int i=1; i < sequence - pendingSeq; ++i) {
                             slots[toUnsigned((byte) (head + i + 1))].store(FrameType.EMPTY, 0, wrapTimestamp(lastTimestamp + i + 1), null);
                         }
                       }
                       head = newHead;
                       lastSeq = sequence;
                       lastTimestamp = newTimestamp;

                   }
                   else
                   {
                       stats.late++;
                       //current sequence
                       byte pending = (byte) (head + 1);
                       // The current frame is older, so it takes head + 1 and the held frame
                       // follows; with equal sequences the held frame overwrites that same slot.
                       slots[toUnsigned(pending)].store(type, sequence, wrapTimestamp(lastTimestamp + 1), data);
                       // pendingSequence
                       byte newHead = (byte) (pending + pendingSeq - sequence);
                       int newTimestamp = wrapTimestamp(lastTimestamp + 1 + pendingSeq - sequence);

                       slots[toUnsigned(newHead)].store(pendingType, pendingSeq, newTimestamp, pendingData);
                       if (pendingSeq > sequence + 1) {
                          for (int i=1; i < pendingSeq - sequence; ++i) {
                             slots[toUnsigned((byte) (head + i + 1))].store(FrameType.EMPTY, 0, wrapTimestamp(lastTimestamp + i + 1), null);
                         }
                       }
                       head = newHead;
                       lastSeq = pendingSeq;
                       lastTimestamp = newTimestamp;

                   }
                   pendingSeq = 40000;
                }
                else
                {
                    //record current as marker losing previous marker
                    stats.dropped++;
                    pendingSeq = sequence;
                    pendingType = type;
                    pendingData = data;
                }
            }
        }

    }


    /**
     * Sequences wrap to 0 at 16000. On an empty buffer lastSeq+1 is 40001, so the first appended
     * frame gets sequence 0. A held frame (the one that wrapped to 0) is followed by its successor.
     */
    public void appendFrame(FrameType type, byte[] data){
        // Example: lastSeq 15999 gives 0, which is held as pending, so the next call gives
        // pendingSeq + 1 = 1 and the pair lands after head.
        int sequence = (pendingSeq != 40000 ? pendingSeq : lastSeq)+1;
        if (sequence >= 16000)
            sequence = 0;
        insertFrame(type, sequence, data);
    }

    /**
     * Returns true and advances the reader by one slot when isReadable reports a readable
     * position; otherwise it returns false and the reader is untouched.
     */
    boolean fillReader(FrameCursor reader){

        boolean result = false;

        if (isReadable(reader.realign, reader.position)) {

            // A blocking reader drops the readLag gate once let in and reads up to head; a
            // non-blocking reader never clears realign, so it stays readLag behind.
            if (reader.blocking) {
                if (reader.realign)
                    reader.realign = false;
            }

            reader.stats.reads++;

            // A value of 0..window means the reader is within the last window slots. Example: head
            // 100, window 20, position 70 gives -10, so 10 count as skipped and the reader jumps
            // to 95 with readLag 5.
            byte diff = (byte) (reader.position - (head - window));

            if (diff < 0 || diff > window) {
                reader.stats.resyncs++;
                reader.stats.skipped += (diff < 0) ? -diff : 256 - diff;
                reader.position = (byte) (head - readLag);
                slots[toUnsigned(reader.position)].copyTo(reader);
                reader.position++;
            }
            else {
                slots[toUnsigned(reader.position)].copyTo(reader);
                reader.position++;

            }

            if (reader.blocking)
            {
                if (!reader.realign)
                {
                    // Having caught up with head, a blocking reader re-enters realign and waits
                    // until head is readLag slots past its position.
                    if (!isReadable(reader.realign, reader.position))
                        reader.realign = true;

                }
            }

            result = true;
        }

        return result;
    }

    boolean isReadable(boolean realign, int readerPos){
        byte diff;

        if (realign)
            diff  =  (byte) (readerPos - (head - readLag));
        else
            diff = (byte) (readerPos - head);

        // Readable once data exists and the reader is at or behind the target, or so far off that
        // fillReader will resync it. Realign example with head 100 and readLag 5: position 95
        // reads, 96 does not.
        return (lastSeq != 40000 && (diff <=0 || diff > window));
    }

    void attachReader(FrameCursor reader)
    {
        reader.buffer = this;
        reader.position = head;
        reader.realign = true;
    }
}
