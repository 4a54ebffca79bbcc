/*
 * Builds three prefixed device identifiers in fixed slots: a random id kept in system settings in
 * slot 0, the Android ID in slot 1 and the telephony device id in slot 2; any identifier that
 * cannot be obtained stays an empty string.
 */
package info.soldevik.Driver;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Collects device identifiers.
 */
public final class DeviceIdentity {
    private final String[] ids = new String[3];

    DeviceIdentity(final TelephonyManager telephonyManager, final Context context) {
        // Every slot is filled first, so getIds never returns a null entry even when a source is
        // unavailable.
        for (int i = 0; i < ids.length; i++) {
            ids[i] = "";
        }
        final ContentResolver contentResolver = context.getContentResolver();
        final String hash = Settings.System.getString(contentResolver, "gTyciF");
        // generates and stores a random 72-bit id, zero-padded to 18 hex digits
        if (hash == null) {
            final String gen = new BigInteger(72, new SecureRandom()).toString(16);
            // Short hex output is left-padded, so a 16-digit result takes substring(16) of the
            // zero string, which adds two zeros in front and gives "z" plus 18 digits.
            final String sid = "z" + ((gen.length() != 18) ? ("000000000000000000".substring(gen.length()) + gen) : gen);
            // The new id is used only if the write succeeds; otherwise slot 0 stays empty and a
            // new id is generated on the next construction.
            if (Settings.System.putString(contentResolver, "gTyciF", sid)) {
                ids[0] = sid;
            }
        } else {
            ids[0] = hash;
        }
        final String androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            ids[1] = "y" + androidId;
        }
        if (telephonyManager != null) {
            final String imei = telephonyManager.getDeviceId();
            if (imei != null) {
                ids[2] = "x" + imei;
            }
        }
    }

    /**
     * Returns id values.
     * @return id values
     */
    public String[] getIds() {
        return ids;
    }
}
