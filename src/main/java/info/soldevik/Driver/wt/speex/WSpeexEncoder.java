/*
 * Encodes frames through a native codec whose integer handle is obtained at construction and
 * released at finalisation; encode calls on one instance are serialised by its monitor.
 */
package info.soldevik.Driver.wt.speex;

public class WSpeexEncoder {
    private final int nativeHandle;
    static {
        System.loadLibrary("speex");
    }
    public WSpeexEncoder(int quality) {
        this.nativeHandle = allocate(0, quality);
    }
    protected static native int allocate(int quality, int complexity);
    protected static native void deallocate(int id);
    private static native byte[] encode(int id, short[] frame);

    public synchronized byte[] encodeFrame(short[] frame) {
        return encode(this.nativeHandle, frame);
    }

    @Override
    protected void finalize() throws Throwable {
        deallocate(this.nativeHandle);
    }
}
