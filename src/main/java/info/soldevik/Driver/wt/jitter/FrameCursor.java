/*
 * Holds one reader's position in a JitterBuffer ring plus the last frame copied out of it;
 * hasFrame and readFrame defer to the buffer, which moves position and fills type, timestamp and
 * data.
 */
package info.soldevik.Driver.wt.jitter;

class FrameCursor implements FrameSource{

    public byte position;
    FrameType type;
    int timestamp;
    byte[] data;
    boolean realign;

    public JitterBuffer buffer;

    public final ReaderStats stats = new ReaderStats();
    final boolean blocking;

    public FrameCursor(JitterBuffer buffer, boolean blocking){

        this.blocking = blocking;
        // attachReader assigns buffer and starts the reader at head with realign set.
        buffer.attachReader(this);

    }

    @Override
    public boolean hasFrame() {

        return buffer.isReadable(realign, position);

    }

    @Override
    public boolean readFrame() {
        return buffer.fillReader(this);
    }

    @Override
    public FrameType getType() {
        return type;
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    public int getTimestamp() {
        return timestamp;
    }
}
