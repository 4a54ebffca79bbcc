/*
 * Handles opcode 0 on the error-reporting channel: it ignores any payload and replies through the
 * service with a StringMessage containing the service's stack trace text.
 */
package info.soldevik.Driver.network.dispatch.incoming;

import info.soldevik.Driver.ErrorReportingService;
import info.soldevik.Driver.network.PacketReader;
import info.soldevik.Driver.network.dispatch.outgoing.StringMessage;

public final class RequestHandler extends PacketReader {
  public RequestHandler(final byte[] data, ErrorReportingService service) {
    super(data);
    service.send(new StringMessage(service.getStackTrace()));
  }
}
