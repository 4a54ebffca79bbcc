/*
 * Runs a reconnect loop. Each pass opens a socket to the host and port from system properties,
 * reports CONNECTED, then reads length-framed packets and hands each to PacketRouter until the
 * thread is interrupted or an exception ends the pass. Every exit path counts a failure, reports
 * NOTCONNECTED, disables the tracker listener, closes the socket and returns if interrupted;
 * otherwise the thread sleeps reconnectTimeout and tries again. Other threads write packets
 * through send, which shares a lock with the loop that replaces the output stream.
 */
package info.soldevik.Driver.network.connection;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.gps.TrackerThread;
import info.soldevik.Driver.network.PacketStreams;
import info.soldevik.Driver.network.PacketWriter;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * A persistent thread that manages the connection and reconnections to the server.
 */
public final class ConnectionThread extends Thread {
	/**
	 * Volatile so that interrupt(), called from another thread, sees the socket most recently
	 * created by run.
	 */
	private volatile Socket s;
	private OutputStream out;
    private ConnectionState state = ConnectionState.NOTCONNECTED;
    /**
     * Counts ended connection passes; setState uses it to pass true to ClientState when it is 0 or
     * a multiple of 24.
     */
    private int failures = 0;
    /**
     * Guards out, so a send never writes while run is swapping in the stream of a new connection.
     */
    private final java.lang.Object lock = new Object();
    private final ClientState clientState;
    private final info.soldevik.Driver.gps.TrackerThread listener;
    private final InetSocketAddress address;
    /**
     * Cleared by interrupt() and checked at the top of each pass, together with the interrupt
     * flag.
     */
    boolean running = true;

    public ConnectionThread(final TrackerThread sender, final ClientState state) {
    	clientState = state;
    	listener = sender;
    	// The address is built once here, so changing dispatch.host or dispatch.port afterwards
    	// has no effect on this thread.
    	address = new InetSocketAddress(System.getProperty("dispatch.host", "server.example"), Integer.getInteger("dispatch.port", 5000));
    }

    public TrackerThread getListener() {
    	return listener;
    }

    public void setState(final ConnectionState state) {
    	// The failure count is taken before the state changes: the first CONNECTED report has
    	// failures 0 and passes true, while after 1 failure it passes false and after 24 or 48 it
    	// passes true again.
    	clientState.updateConnection(state != ConnectionState.NOTCONNECTED, failures % 24 == 0);
        this.state = state;
    }

    public void send(final PacketWriter packet) {
    	// Write errors are dropped here, and the packet is lost; the read loop is what notices a
    	// broken connection and reconnects.
    	try {
    		synchronized (lock) {
    			out.write(packet.encode());
    			out.flush();
    		}
    	} catch (IOException e) {
    		// Ignore.
    	}
    }

    public ClientState getClientState() {
    	return clientState;
    }

    ConnectionState currentState() {
    	return state;
    }

    @Override
    public void interrupt() {
    	running = false;
    	try {
    		// Close the socket.
			s.close();
		} catch (Exception e) {
			// Ignore.
		}
    	// And end the thread
    	super.interrupt();
    }

    @Override
    public void run() {
        for (;;) {
        	if (this.isInterrupted() || !running) {
        		break;
        	}
            try {
                s = new Socket();
                s.setTcpNoDelay(true);
                // readTimeout bounds both connecting and each read, so a server silent for longer
                // raises a timeout, an IOException, which ends this pass.
                s.setSoTimeout(clientState.readTimeout);
                s.connect(address, clientState.readTimeout);
                final InputStream r = s.getInputStream();
		        // The new stream is installed under the lock, so a concurrent send sees either the
		        // old stream or the new one, never a half-finished swap.
		        synchronized (lock) {
		        	out = new BufferedOutputStream(s.getOutputStream());
		        }
                setState(ConnectionState.CONNECTED);
                while (!this.isInterrupted()) {
                	// Reads the 4-byte header, turns it into the body length, reads that many
                	// bytes and routes them; the body's first byte is the opcode.
                	PacketRouter.route(PacketStreams.readFully(r, PacketStreams.readPacketLength(PacketStreams.readFully(r, 4))), this);
                }
                // Reached only when the loop ends by interrupt without an exception.
                failures++;
                setState(ConnectionState.NOTCONNECTED);
                listener.disable();
                try {
                	/*
                	 * The thread was interrupted - close the socket and stop.
                	 */
                	s.close();
                	if (this.isInterrupted()) {
                		return;
                	}
                } catch (Exception ee) {
                	// Ignore.
                }
            } catch (UnknownHostException e) {
            	failures++;
            	/*
            	 * If the domain could not be resolved, retry after a while.
            	 */
            	setState(ConnectionState.NOTCONNECTED);
                listener.disable();
                try {
                	/*
                	 * In case the exception occurred after connection, closing needs to occur.
                	 */
                	s.close();
                	if (this.isInterrupted()) {
                		return;
                	}
                } catch (Exception ee) {
                	// Ignore
                }
            } catch (SocketException e) {
            	// Closing the socket from interrupt() also lands here, and the isInterrupted check
            	// below then returns.
            	failures++;
            	/*
            	 * Could not establish a connection.
            	 */
            	setState(ConnectionState.NOTCONNECTED);
                listener.disable();
                try {
                	/*
                	 * Close the socket, just in case.
                	 */
                	s.close();
                	if (this.isInterrupted()) {
                		return;
                	}
                } catch (Exception ee) {
                	// Ignore.
                }
            } catch (IOException e) {
            	failures++;

                setState(ConnectionState.NOTCONNECTED);
                listener.disable();
                try {
                	/*
                	 * Connection was lost - close the socket and stop if interrupted.
                	 */
                	s.close();
                	if (this.isInterrupted()) {
                		return;
                	}
                } catch (Exception ee) {
                	// Ignore.
                }
            } catch (Throwable t) {
            	// Any other throwable, such as a runtime error in a packet handler, gets the same
            	// cleanup, but it is then rethrown, which ends the thread without reconnecting.
            	failures++;

            	setState(ConnectionState.NOTCONNECTED);
            	listener.disable();
            	try {
            		/*
                	 * Close the socket before rethrowing.
                	 */
            		s.close();
            		if (this.isInterrupted()) {
            			return;
            		}
            	} catch (Exception e) {
            		// Ignore.
            	}
            	throw t;
            }
            try {
                // The same pause follows every failed pass; an interrupt during the sleep ends the
                // thread.
                Thread.sleep(clientState.reconnectTimeout);
            } catch (InterruptedException ee) {
            	// Stop the thread.
               	return;
            }
        }
    }

    
}
