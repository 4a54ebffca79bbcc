/*
 * Three connection states: offline, online, or a connection in progress.
 */
package info.soldevik.Driver.wt.net;

public enum ConnectionState {OFFLINE, ONLINE, CONNECTING};
