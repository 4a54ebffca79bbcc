/*
 * Callbacks for session events; InfoThread calls join, leave and speak ones with UTF-8 decoded
 * names.
 */
package info.soldevik.Driver.wt.audio;

public interface InfoListener {
    void onStartSpeak(String user);
    void onStopSpeak(String user);
    void onJoin(String newUser);
    void onLeave(String user);
    void onConnected();
    void onDisconnected();
    void onMessage(String text);
    void onReconnecting();
    void onError();
}
