package info.soldevik.Driver;

class AnnouncementUpdater implements Runnable {
  final ClientState q;
  final String message;
  final int checksum;

  AnnouncementUpdater(ClientState client, String msg, int sum) {
    q = client;
    message = msg;
    checksum = sum;
  }

  @Override
  public void run() {
    String newAnnouncement = message;
    // A non-empty override replaces every incoming message, both stored and shown, but the
    // checksum still comes from the message.
    if (q.emergencyText.length() != 0) {
      newAnnouncement = q.emergencyText;
    }
    q.announcementText = newAnnouncement;
    q.announcementChecksum = checksum;
    if (q.announcementsScreen != null) {
      q.announcementsScreen.showText(newAnnouncement);
    }
  }
}
