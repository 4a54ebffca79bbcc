/*
 * Accepts a packet without reading anything from it.
 */
package info.soldevik.Driver.network.incoming;

import info.soldevik.Driver.network.PacketReader;

/**
 * Заглушка
 */
final public class EmptyReply extends PacketReader {
    public EmptyReply(byte[] b) {
        super(b);
    }
}
