/*
 * Connection phases; PacketRouter handles different opcodes in CONNECTED and AUTHED, and none in
 * NOTCONNECTED.
 */
package info.soldevik.Driver.network.connection;

public enum ConnectionState {
    NOTCONNECTED, CONNECTED, AUTHED
}
