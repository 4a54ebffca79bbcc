/*
 * IntentService that stores the stack trace passed in the "stacktrace" extra as the "error"
 * preference. It then turns the trace into an '&'-separated report and connects to a dispatch
 * server. connect reads length-prefixed packets forever, handing each to PacketDispatcher together
 * with this service. Handlers can call back into getStackTrace, send, clearError and closeSocket.
 * The loop ends only on an exception, such as a read timeout or a closed socket, which
 * onHandleIntent swallows before closing the socket in its finally block.
 */
package info.soldevik.Driver;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.telephony.TelephonyManager;

import info.soldevik.Driver.network.PacketStreams;
import info.soldevik.Driver.network.PacketWriter;
import info.soldevik.Driver.network.dispatch.PacketDispatcher;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class ErrorReportingService extends IntentService {
    /**
     * Volatile, because connect assigns it and send, reached through dispatched packets, reads it.
     */
    private volatile OutputStream output;
    private String stackTrace;
    private Socket socket;

    public ErrorReportingService() {
        super("stacktrace");
    }

    /**
     * The device id is the third entry of DeviceIdentity.getIds.
     */
    private String readDeviceId() {
        DeviceIdentity deviceIdentity = new DeviceIdentity((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE), getApplicationContext());
        return deviceIdentity.getIds()[2];
    }

    private void connect() throws Exception {
        // Host and port come from the system properties dispatch.host and report.port, falling
        // back to the defaults shown. The 30-second read timeout ends the loop when the server
        // goes quiet.
        socket = new Socket(System.getProperty("dispatch.host", "server.example"), Integer.getInteger("report.port", 9000));
        socket.setSoTimeout(30000);
        socket.setTcpNoDelay(true);
        final InputStream input = socket.getInputStream();
        output = new BufferedOutputStream(socket.getOutputStream());
        // читаем пакеты (длина в первых 4 байтах) и передаём их обработчику
        while (true) {
            // Each packet is a 4-byte length header followed by that many bytes of body.
            PacketDispatcher.dispatch(PacketStreams.readFully(input, PacketStreams.readPacketLength(PacketStreams.readFully(input, 4))), this);
        }
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public String getStackTrace() {
        return stackTrace;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void send(final PacketWriter pw) {
        // Write failures are ignored. The next read in connect then usually fails and ends the
        // loop.
        try {
            output.write(pw.encode());
            output.flush();
        } catch (final IOException e) {
        }
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void closeSocket() {
        try {
            socket.close();
        } catch (final Exception e) {
        }
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void clearError() {
        // Empties the stored "error" preference that onHandleIntent wrote.
        Editor preferencesEditor = getSharedPreferences("DriverActivity", MODE_PRIVATE).edit();
        preferencesEditor.putString("error", "");
        preferencesEditor.commit();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // чтение и подготовка данных
        stackTrace = intent.getStringExtra("stacktrace");

        // сохранение полученного отчёта
        final SharedPreferences prefs = getSharedPreferences("DriverActivity", Context.MODE_PRIVATE);
        Editor preferencesEditor = prefs.edit();
        // The trace is saved before any network work, so it stays in preferences if sending fails.
        preferencesEditor.putString("error", stackTrace);
        preferencesEditor.commit();

        final String login = prefs.getString("driver_login", "");

        try {
            // подготовка данных к отправке
            stackTrace = System.currentTimeMillis() + "&" + login + "&" + readDeviceId() + "&"
                            + getPackageManager().getPackageInfo("info.soldevik.Driver", 0).versionName + "&Android: "
                            + Build.VERSION.RELEASE + "&" + Build.VERSION.SDK_INT + "&" + Build.MODEL + "&"
                            + Build.MANUFACTURER + "&" + stackTrace;

            // непосредственно, отсылка
            connect();
        } catch (final Exception e) {
        } finally {
            // If connect failed before the socket existed, socket is still null. closeSocket's
            // catch then absorbs the resulting exception.
            closeSocket();
        }
    }
}
