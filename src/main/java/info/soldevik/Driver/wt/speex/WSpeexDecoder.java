/*
 * Decodes frames through a native codec: the constructor obtains an integer handle from the
 * library loaded at class initialisation, each decode passes that handle in, and finalisation
 * releases it.
 */
package info.soldevik.Driver.wt.speex;

public class WSpeexDecoder {
    private final int nativeHandle;
    public WSpeexDecoder() {
        this.nativeHandle = allocate(0);
    }
    static {
        System.loadLibrary("speex");
    }
    protected static native int allocate(int quality);
    protected static native void deallocate(int id);
    private static native short[] decode(int id, byte[] frame);

    public short[] decodeFrame(byte[] frame) {
        return decode(this.nativeHandle, frame);
    }

    @Override
    protected void finalize() throws Throwable {
        deallocate(this.nativeHandle);
    }
}
