package info.soldevik.Driver.wt.jitter;

/**
 * readFrame loads the frame that the getters return; hasFrame is the same readability check without
 * reading.
 */
public interface FrameSource {

    public boolean hasFrame();
    public boolean readFrame();
    public FrameType getType();
    public byte[] getData();
    public int getTimestamp();
}
