/*
 * Routes packets on the error-reporting channel by their first byte: 0 builds RequestHandler, 1
 * builds ReportHandler, and any other value makes the service close its socket.
 */
package info.soldevik.Driver.network.dispatch;

import info.soldevik.Driver.ErrorReportingService;
import info.soldevik.Driver.network.dispatch.incoming.ReportHandler;
import info.soldevik.Driver.network.dispatch.incoming.RequestHandler;

public final class PacketDispatcher {
  public static void dispatch(final byte[] data, ErrorReportingService backend) {
    switch (data[0] & 0xFF) {
      case 0:
        new RequestHandler(data, backend);
        break;
      case 1:
        new ReportHandler(data, backend);
        break;
      default:
        backend.closeSocket();
        break;
    }
  }
}
