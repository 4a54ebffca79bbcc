/*
 * Coordinates the client's voice channels. It keeps a channel list and one current channel, which
 * may be a plain room, an echo or private room, or an archive playback; each of the last three
 * holds a parent channel that it returns to on close. Server requests (private room, archive list,
 * block, unblock, login, logout) run on the caller's thread and turn exceptions into 401 or -1.
 * Those that receive 401 log in again through reconnect and retry once, and most report through a
 * RunnableDispatcher. Methods that replace currentChannel share this object's lock with
 * keepJoined.
 */
package info.soldevik.Driver.radio;

import android.net.Uri;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.R;
import info.soldevik.Driver.wt.net.ConnectionManager;
import info.soldevik.Driver.wt.net.ConnectionState;
import info.soldevik.Driver.wt.net.ResultHolder;
import info.soldevik.Driver.wt.parser.ArchiveParser;
import info.soldevik.Driver.wt.looper.InterruptibleThread;
import info.soldevik.Driver.wt.looper.RunnableDispatcher;
import info.soldevik.Driver.wt.room.ArchivePlayback;
import info.soldevik.Driver.wt.room.RoomClient;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Observer;
import java.util.TimeZone;

public class RoomManager {

    public volatile long talkThreadId;
    /**
     * Package-visible so other code can set it; stop interrupts it and clears the reference.
     */
    InterruptibleThread pingThread;
    public boolean connected;

    private ClientState client;
    private ArrayList<RoomClient> channels;
    /**
     * Volatile because getters read it without the lock while synchronized methods replace it.
     */
    private volatile RoomClient currentChannel;
    private InterruptibleThread monitorThread;
    /**
     * Sent as the login userName by reconnect, so it must be set before a session can be renewed.
     */
    private volatile int userId;

    /**
     * Starts the channel monitor, which logs in and keeps the current channel (the last chosen
     * one) joined.
     */
    public RoomManager(ClientState client) {
        this.client = client;
        channels = new ArrayList<RoomClient>();
        channels.add(new RoomClient(client));
        // With one channel in the list, the index works out to 0 for any stored value, including
        // the -1 default.
        int last = PreferenceManager.getDefaultSharedPreferences(client)
                .getInt(client.getString(R.string.WT_LAST_CHANNEL_NUM_KEY), -1);
        currentChannel = channels.get(last >= 0 && last < channels.size() ? last : 0);
        monitorThread = new InterruptibleThread(new ChannelMonitor(this));
        monitorThread.start();
    }

    /**
     * The body is read only on 200, and readResponseBody already disconnects the connection. An
     * exception whose message contains "authentication" becomes 401 so the caller can log in again
     * and retry; every other exception becomes -1.
     */
    private ResultHolder fetchPrivateRoom(String userLogin) {
        Log.v("w201", "mgetprivateroom enter " + Thread.currentThread().toString());
        ResultHolder result = new ResultHolder();
        try {
            Uri url = Uri.parse(RadioUtils.serverUrl + "openPersonalRoom").buildUpon().appendQueryParameter("companion", userLogin).build();
            HttpURLConnection connection = ConnectionManager.getInstance().openConnection(url);
            result.kind = connection.getResponseCode();
            if (result.kind == HttpURLConnection.HTTP_OK) {
                result.data = RadioUtils.readResponseBody(connection);
            }
            connection.disconnect();

            Log.v("w201", "mgetprivateroom exit " + Thread.currentThread().toString());
        } catch (Exception ex) {
            if (ex.getMessage() != null && ex.getMessage().contains("authentication")) {
                result.kind = HttpURLConnection.HTTP_UNAUTHORIZED;
            } else {
                result.kind = -1;
            }
            Log.v("w201", "mgetprivateroom exit " + Thread.currentThread().toString());
        }
        return result;
    }

    /**
     * Date and start time are both formatted in GMT, so the list runs from the given instant to
     * 23:59:59 of that GMT day. For example, an instant at 01:00 local time in UTC+2 is sent as
     * 23:00:00 of the previous GMT date. The parser consumes the raw stream, and the finally block
     * disconnects even if parsing throws.
     */
    private ResultHolder fetchArchiveForDate(String selectedRoom, Date date) {
        Log.v("w201", "mgetarchivefordate enter " + Thread.currentThread().toString());
        ResultHolder result = new ResultHolder();

        SimpleDateFormat dateFormatDate = new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat dateFormatTime = new SimpleDateFormat("HH:mm:ss");
        dateFormatTime.setTimeZone(TimeZone.getTimeZone("GMT"));
        dateFormatDate.setTimeZone(TimeZone.getTimeZone("GMT"));

        try {
            Uri url = Uri.parse(RadioUtils.serverUrl + "getArchiveList").buildUpon()
                    .appendQueryParameter("roomId", selectedRoom)
                    .appendQueryParameter("date", dateFormatDate.format(date))
                    .appendQueryParameter("timeStart", dateFormatTime.format(date))
                    .appendQueryParameter("timeFinish", "23:59:59").build();

            HttpURLConnection connection = ConnectionManager.getInstance().openConnection(url);
            result.kind = connection.getResponseCode();
            if (result.kind == HttpURLConnection.HTTP_OK) {
                ArchiveParser parser = new ArchiveParser();
                try {
                    parser.parse(connection.getInputStream());
                } finally {
                    connection.disconnect();
                }

                result.data = parser.getArchives();
            }
            connection.disconnect();
            Log.v("w201", "mgetarchivefordate exit " + Thread.currentThread().toString());
        } catch (Exception ex) {
            if (ex != null && ex.getMessage() != null && ex.getMessage().contains("authentication")) {
                result.kind = HttpURLConnection.HTTP_UNAUTHORIZED;
            } else {
                result.kind = -1;
            }
            Log.v("w201", "mgetarchivefordate exit " + Thread.currentThread().toString());
        }

        return result;
    }

    /**
     * Returns the first channel whose isPaused is true, or null. It serves as a fallback parent
     * when there is no current channel.
     */
    private RoomClient findActiveChannel() {
        for (RoomClient channel : channels) {
            if (channel.isPaused()) {
                return channel;
            }
        }
        Log.v("w201", "return channel null");
        return null;
    }

    public ArrayList<RoomClient> getChannels() {
        return channels;
    }

    /**
     * Playback is stopped before the new position is selected.
     */
    public void setArchivePosition(int position) {
        if (currentChannel instanceof ArchivePlayback) {
            pauseArchive();
            ArchivePlayback archive = (ArchivePlayback) currentChannel;
            archive.selectArchive(position);
        }
    }

    /**
     * The old channel leaves its room before it is replaced, so at most one room is joined through
     * this manager.
     */
    public synchronized void switchChannel(RoomClient subChannel) {
        if (currentChannel != null) {
            currentChannel.leaveRoomWithReauth();
        }
        currentChannel = subChannel;
    }


    public void requestUsers(RunnableDispatcher responseHandler) {
        if (currentChannel != null) {
            currentChannel.requestUsers(responseHandler);
        } else {
            // With no current channel, the dispatcher gets 403 without any request being made.
            responseHandler.sendEmptyMessage(HttpURLConnection.HTTP_FORBIDDEN);
        }

    }

    public void requestPrivateRoom(final String selectedLogin, final RunnableDispatcher dispatcher) {
        Log.v("w201", "getprivateroom enter " + Thread.currentThread().toString());
        // Blocks on the network on the calling thread. A null dispatcher discards the outcome.
        ResultHolder result = fetchPrivateRoom(selectedLogin);
        if (result.kind == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // Session expired: log in again and retry once
            reconnect();
            // The result of reconnect is ignored; the second fetch alone decides what is reported.
            result = fetchPrivateRoom(selectedLogin);
        }
        if (result.kind == HttpURLConnection.HTTP_OK) {
            Message msg = new Message();
            msg.what = result.kind;
            // On 200 the message carries the reply body as a string.
            msg.obj = result.data;
            if (dispatcher != null) {
                dispatcher.sendMessage(msg);
            }
        } else {
            if (dispatcher != null) {
                dispatcher.sendEmptyMessage(result.kind);
            }
        }
        Log.v("w201", "getprivateroom exit " + Thread.currentThread().toString());
    }

    // Block and unblock: the call's status, 401 when an exception mentions "authentication", or -1.
    private int fetchStatus(Uri url) {
        try {
            HttpURLConnection connection = ConnectionManager.getInstance().openConnection(url);
            int result = connection.getResponseCode();
            connection.disconnect();
            return result;
        } catch (Exception ex) {
            return ex.getMessage() != null && ex.getMessage().contains("authentication") ? HttpURLConnection.HTTP_UNAUTHORIZED : -1;
        }
    }

    /**
     * Unlike requestPrivateRoom, this requires a non-null dispatcher.
     */
    private void requestStatus(Uri url, RunnableDispatcher dispatcher) {
        int result = fetchStatus(url);
        if (result == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // Session expired: log in again and retry once
            reconnect();
            result = fetchStatus(url);
        }
        dispatcher.sendEmptyMessage(result);
    }

    /** Blocks the member in the current channel for the given minutes; the status goes to the dispatcher. */
    public void requestBlock(String userLogin, String reason, int minutes, RunnableDispatcher dispatcher) {
        // The room id comes from getActiveRoomId, so during archive playback the request targets
        // the live room underneath.
        requestStatus(Uri.parse(RadioUtils.serverUrl + "blockUser").buildUpon()
                .appendQueryParameter("roomId", getActiveRoomId()).appendQueryParameter("userName", userLogin)
                .appendQueryParameter("reason", reason).appendQueryParameter("time", "" + minutes).build(), dispatcher);
    }

    public void requestUnblock(String userLogin, RunnableDispatcher dispatcher) {
        requestStatus(Uri.parse(RadioUtils.serverUrl + "unblockUser").buildUpon()
                .appendQueryParameter("roomId", getActiveRoomId()).appendQueryParameter("userName", userLogin).build(), dispatcher);
    }

    public void requestArchiveForDate(final String selectedRoom, final Date date, final RunnableDispatcher dispatcher) {
        Log.v("w201", "getarchivefordate enter " + Thread.currentThread().toString());
        ResultHolder result = fetchArchiveForDate(selectedRoom, date);
        if (result.kind == HttpURLConnection.HTTP_UNAUTHORIZED) {
            reconnect();
            result = fetchArchiveForDate(selectedRoom, date);
            Log.v("w201", "getarchivefordate exit " + Thread.currentThread().toString());
        }
        if (result.kind == HttpURLConnection.HTTP_OK) {
            Message msg = new Message();
            msg.what = result.kind;
            // On 200 the message carries the parser's archive list.
            msg.obj = result.data;
            if (dispatcher != null) {
                dispatcher.sendMessage(msg);
            }
        } else {
            if (dispatcher != null) {
                dispatcher.sendEmptyMessage(result.kind);
            }
        }
        Log.v("w201", "getarchivefordate exit " + Thread.currentThread().toString());
    }


    public synchronized void createArchiveChannel(ArrayList<CallTimer> items, Observer observer) {
        Log.v("w201", "create Archive channel");
        ArchivePlayback archivePlayer = new ArchivePlayback(client, items);
        // The parent is the current channel or, if there is none, the first paused channel, which
        // may be null. leaveArchive later returns to this parent.
        archivePlayer.setParent(currentChannel != null ? currentChannel : findActiveChannel());
        if (currentChannel != null) {
            Log.v("w201", "leave from current channel");
            currentChannel.leaveRoomWithReauth();
        }
        currentChannel = archivePlayer;
        // Only the new archive gets the observer; the old channel keeps its own observers.
        currentChannel.addObserver(observer);
        Log.v("w201", "exit from Create Archive Channel");
    }

    public void observeChannel(Observer observer) {
        Log.v("w201", "set observer 3");
        if (currentChannel != null) {
            Log.v("w201", "set observer2");
            currentChannel.addObserver(observer);
        }
    }

    public synchronized void leaveArchive() {
        if (currentChannel instanceof ArchivePlayback) {
            Log.v("w201", "Archive leave");
            // Observers are removed before playback stops, and the parent becomes current; it may
            // be null if none was found at creation.
            currentChannel.deleteObservers();
            pauseArchive();
            currentChannel = currentChannel.getParent();
            Log.v("w201", "LeaveExit");
        }
    }

    public void setUserId(int userId) {
        Log.v("w301", "set username: " + userId);
        this.userId = userId;
    }

    public void removeObserver(Observer observer) {
        if (currentChannel != null) {
            currentChannel.deleteObserver(observer);
        }
    }

    public void pauseArchive() {
        if (currentChannel instanceof ArchivePlayback) {
            ArchivePlayback archive = (ArchivePlayback) currentChannel;
            archive.stopPlayback();
        }
    }

    public synchronized void openEchoRoom(Observer observer) {
        // If the current channel is already the echo room, the observer joins it and this new
        // instance is discarded. Otherwise the echo room becomes current, with the previous
        // channel, or the first paused one, as its parent.
        RoomClient echoPlayer = new RoomClient(client, "", "openEchoRoom", "echo");
        echoPlayer.addObserver(observer);
        if (currentChannel != null) {
            if (!currentChannel.getRoomId().equals("echo")) {
                echoPlayer.setParent(currentChannel);
                currentChannel.leaveRoomWithReauth();
            } else {
                currentChannel.addObserver(observer);
            }
        } else {
            echoPlayer.setParent(findActiveChannel());
        }
        if (currentChannel == null || !currentChannel.getRoomId().equals("echo")) {
            currentChannel = echoPlayer;
        }
    }

    /**
     * Leaves the current channel for the private room of an accepted call (the channel number of the
     * dispatch server's reply); the channel monitor joins it and closePrivateRoom returns.
     */
    public synchronized void openPrivateRoom(int channelNum, Observer observer) {
        // Requires a current channel: leaveRoomWithReauth is called on it without a null check.
        // The parent is set before leaving, so closeChannel can return to it.
        RoomClient privateRoom = new RoomClient(client, "" + channelNum, "getPrivateRoom", "private");
        privateRoom.addObserver(observer);
        privateRoom.setParent(currentChannel);
        currentChannel.leaveRoomWithReauth();
        currentChannel = privateRoom;
    }

    public synchronized void closePrivateRoom() {
        // getChannelType dereferences currentChannel, so this also needs a current channel.
        if (getChannelType().equals("private")) {
            closeChannel();
        }
    }

    public int getArchivePosition() {
        if (currentChannel instanceof ArchivePlayback) {
            ArchivePlayback archive = (ArchivePlayback) currentChannel;
            return archive.getPosition();
        }
        // -1 means the current channel is not an archive.
        return -1;
    }

    public String getChannelType() {
        return currentChannel.getRoomId();
    }

    public String getActiveRoomId() {
        RoomClient channel = currentChannel;
        // Walks up through archive parents to the live room. A chain that ends in null throws
        // here.
        while (channel instanceof ArchivePlayback) {
            channel = channel.getParent();
        }
        return channel.getActiveRoomId();
    }

    public ConnectionState getConnectionState() {
        return currentChannel != null ? currentChannel.getState() : ConnectionState.OFFLINE;
    }

    public int getUserId() {
        return userId;
    }

    public void stop() {
        // The monitor thread is interrupted but its reference is kept; the ping thread is dropped.
        if (monitorThread != null) monitorThread.interrupt();
        if (pingThread != null) {
            pingThread.interrupt();
            pingThread = null;
        }
    }

    public void startSpeaking() {
        // Speaking starts only in an active session, while stopSpeaking is always forwarded.
        if (currentChannel != null && currentChannel.isSessionActive()) {
            currentChannel.startSpeaking();
        }
    }

    public void stopSpeaking() {
        if (currentChannel != null) {
            currentChannel.stopSpeaking();
        }
    }

    public int reconnect() {
        Log.v("w201", "reconnect enter " + Thread.currentThread().toString());
        int result;
        try {
            // A sessionId of 0 means there is no session to renew, so -1 is returned without a
            // network call.
            if (client.sessionId != 0) {
                Log.v("w301", "get username: " + userId);
                Uri url = Uri.parse(RadioUtils.serverUrl + "login").buildUpon()
                        .appendQueryParameter("userName", "" + userId)
                        .appendQueryParameter("sessionId", "" + client.sessionId).build();
                HttpURLConnection connection = ConnectionManager.getInstance().openConnection(url);
                result = connection.getResponseCode();
                connection.disconnect();
                Log.v("w201", "reconnect exit " + Thread.currentThread().toString());
            } else {
                result = -1;
            }
        } catch (Exception e) {
            if (e != null && e.getMessage() != null && e.getMessage().contains("authentication")) {
                result = HttpURLConnection.HTTP_UNAUTHORIZED;
                Log.v("w201", "reconnect exit " + Thread.currentThread().toString());
            } else {
                result = -1;
                Log.v("w201", "reconnect exit " + Thread.currentThread().toString());
            }
        }
        return result;
    }

    public int logout() {
        Log.v("w201", "logout enter " + Thread.currentThread().toString());
        int result;
        try {
            if (currentChannel != null) {
                // The current channel leaves its room before the logout request. Any exception on
                // the way gives -1.
                currentChannel.leaveRoomWithReauth();
            }
            Uri url = Uri.parse(RadioUtils.serverUrl + "logout").buildUpon().build();
            HttpURLConnection connection = ConnectionManager.getInstance().openConnection(url);
            result = connection.getResponseCode();
            connection.disconnect();
            Log.v("w201", "logout exit " + Thread.currentThread().toString());
        } catch (Exception e) {
            Log.v("w201", "logout exit " + Thread.currentThread().toString());
            result = -1;
        }
        return result;
    }

    public void reloadPreferences() {
        if (currentChannel != null) {
            currentChannel.reloadPreferences();
        }
    }

    public boolean isSpeaking() {
        return currentChannel != null ? currentChannel.isSpeaking() : false;
    }

    public boolean isChannelReady() {
        return currentChannel != null ? currentChannel.isJoined() : false;
    }

    public synchronized void closeChannel(){
        // Requires a current channel. After leaving, its observers are cleared and its parent,
        // possibly null, becomes current.
        currentChannel.leaveRoomWithReauth();
        currentChannel.deleteObservers();
        currentChannel = currentChannel.getParent();
    }

    public boolean isArchiveChannel() {
        return currentChannel instanceof ArchivePlayback;
    }

    // Joins the current channel again when it is not joined or has heard nothing for 10 s.
    synchronized int keepJoined() {
        RoomClient channel = currentChannel;
        // && binds tighter than ||, so the conditions are: no channel, an archive, or joined with
        // an active session. Each returns 200 without a request; otherwise the status of joinRoom
        // is returned.
        if (channel == null || isArchiveChannel() || channel.isJoined() && channel.isSessionActive()) {
            return HttpURLConnection.HTTP_OK;
        }
        return channel.joinRoom();
    }
}
