/*
 * Handles opcode 1 on the error-reporting channel: it reads no fields, clears the stored error,
 * then closes the service socket.
 */
package info.soldevik.Driver.network.dispatch.incoming;

import info.soldevik.Driver.ErrorReportingService;
import info.soldevik.Driver.network.PacketReader;

public final class ReportHandler extends PacketReader {
    public ReportHandler(final byte[] data, ErrorReportingService service) {
        super(data);
        service.clearError();
        service.closeSocket();
    }
}
