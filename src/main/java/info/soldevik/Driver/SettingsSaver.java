package info.soldevik.Driver;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * Saves changed tariff rows: of ten incoming values, empty ones and ones equal to the current row
 * are skipped, and the rest are written in one transaction. A failed write or a missing database
 * raises fatal alert 20.
 */
class SettingsSaver implements Runnable {
  final ClientState q;
  final String[] value;

  SettingsSaver(ClientState client, String[] settings) {
    q = client;
    value = settings;
  }

  @Override
  public void run() {
    Map<Integer, String> newSettings = new HashMap<>();
    // Keys are 1-based, so value[0] is saved as row 1; value must hold at least ten entries.
    for (int i = 1; i <= 10; i++) {
      String newValue = value[i - 1];
      if (newValue.equals("") || newValue.equals(q.tariffRows[i - 1])) {
        continue;
      }
      newSettings.put(i, newValue);
    }
    if (newSettings.size() > 0) {
      SQLiteDatabase db = q.getDatabase();
      if (db != null) {
        db.beginTransaction();
        boolean success = true;
        for (Map.Entry<Integer, String> entry : newSettings.entrySet()) {
          long result = q.saveTariff(db, entry.getKey(), entry.getValue());
          // Each row must report exactly 1. Any other result stops the loop, and the transaction
          // ends without being marked successful, so none of the rows are kept.
          if (result != 1) {
            success = false;
            break;
          }
        }
        if (success) {
          db.setTransactionSuccessful();
        }
        db.endTransaction();
        if (!success) {
          q.showFatalAlert(20);
        }
      } else {
        q.showFatalAlert(20);
      }
    }
  }
}
