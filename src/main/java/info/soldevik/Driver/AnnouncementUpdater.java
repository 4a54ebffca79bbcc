package info.soldevik.Driver;

class AnnouncementUpdater implements Runnable {
  final ClientState q;
  final String message;
  final int duration;

  AnnouncementUpdater(ClientState client, String msg, int dur) {
    q = client;
    message = msg;
    duration = dur;
  }

  @Override
  public void run() {
    String newAnnouncement = message;
    // A non-empty override replaces every incoming message, both stored and shown, but the
    // duration still comes from the message.
    if (q.statusText.length() != 0) {
      newAnnouncement = q.statusText;
    }
    q.extraText = newAnnouncement;
    q.announcementDuration = duration;
    if (q.announcementsScreen != null) {
      q.announcementsScreen.showText(newAnnouncement);
    }
  }
}
