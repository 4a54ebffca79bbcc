/*
 * Checked exception raised by packet parsing when a datagram's size or header is rejected.
 */
package info.soldevik.Driver.wt.packet;

class PacketException extends Exception {
    public PacketException(String msg) {
        super(msg);
    }
}
