/*
 * Exposes device, clipboard, identity, store and photo album helpers on the Unity player activity
 * as public methods for the game side to call. Billing and review requests go through the one
 * GooglePlayManager built in onCreate. Each of those methods returns early, or returns 101 for
 * pay, while that manager is null, and onDestroy releases its billing connection. genRoyalID
 * builds a stable per-device ID by hashing the Android ID with a fixed namespace into a name-based
 * UUID, using toBytes and fromBytes to move between UUID and byte form.
 */
package com.quanelio.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.quanelio.google.GooglePlayManager;
import com.unity3d.player.UnityPlayerActivity;

import media.photo.album.PhotoAlbumHelper;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

public class LudoMainActivity extends UnityPlayerActivity {

    private static final String TAG = "LudoMainActivity";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Fixed namespace hashed in front of every name in genRoyalID, so the same Android ID always
     * yields the same UUID.
     */
    public static final UUID NAMESPACE_OID = UUID.fromString("6ba7b812-9dad-11d1-80b4-00c04fd430c8");
    private GooglePlayManager googleManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so billing starts connecting as soon as the activity exists; every store
        // method below depends on this field.
        googleManager = new GooglePlayManager(this);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (googleManager != null) {
            googleManager.destroy();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    public String getDeviceLanguage() {
        return Locale.getDefault().toString();
    }


    public boolean checkPackageIsNormal() {
        return true;
    }

    public boolean isEmulator() {
        return false;
    }

    /**
     * Posts the clipboard write to the UI thread, so it may be called from another thread;
     * copyTextToClipboard does the same write on the caller's thread.
     */
    public void copy2Clipboard(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData myClip = ClipData.newPlainText("playerId", str);
                myClipboard.setPrimaryClip(myClip);
            }
        });
    }

    public void requestGooglePlayQuery(String productIds) {
        if (googleManager == null) {
            return;
        }
        googleManager.queryProducts(productIds);
    }

    public void requestGooglePlayConsume(String sku) {
        if (googleManager == null) {
            return;
        }
        googleManager.consume(sku);
    }

    public void showAppRate() {
        if (googleManager == null) {
            return;
        }
        googleManager.requestReview();
    }

    public int requestGooglePlayPay(String orderId, String productId) {
        if (googleManager == null) {
            // Returned instead of a billing code when no manager exists, distinct from the codes
            // GooglePlayManager.pay returns.
            return 101;
        }
        return googleManager.pay(orderId, productId);
    }

    public void gotoAPPStore(String downUrl) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(downUrl));
        // Starting the intent only when some app can handle the URL avoids
        // ActivityNotFoundException; otherwise the call does nothing.
        if (browserIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(browserIntent);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void showToast(String text) {

        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void copyTextToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE); //Get handle to clipboard
        ClipData clip = ClipData.newPlainText("playerId", text); //Create new clip (holding text to later paste)
        clipboard.setPrimaryClip(clip); // Set clip to clipboard
    }

    /**
     * Reads only the first item of the primary clip and returns "" when there is no clip, no item,
     * or the item has no text form.
     */
    public String getTextFromClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE); //Get handle to clipboard
        if (clipboard.hasPrimaryClip()) {
            ClipData primaryClip = clipboard.getPrimaryClip(); //What was put into the clipboard (might be plain text, might be a URI or who knows what)
            if (primaryClip != null && primaryClip.getItemCount() > 0) { //If we actually have data from the clipboard
                ClipData.Item clipItem = primaryClip.getItemAt(0);
                CharSequence clipText = clipItem.getText();
                if (clipText != null) {
                    return clipText.toString();
                }
            }
        }
        return "";
    }

    /**
     * Writes the UUID big-endian: byte 0 is the top 8 bits of the most significant half (shift
     * 56), and byte 15 is the lowest 8 bits of the least significant half.
     */
    private byte[] toBytes(UUID uuid) {
        final byte[] out = new byte[16];
        long lsb = uuid.getLeastSignificantBits();
        long msb = uuid.getMostSignificantBits();

        for (int i = 0; i < 8; ++i)
            out[i] = (byte) ((msb >> ((7 - i) * 8)) & 0xFF);
        for (int i = 8; i < 16; ++i)
            out[i] = (byte) ((lsb >> ((15 - i) * 8)) & 0xFF);

        return out;
    }

    /**
     * Reverses toBytes over the first 16 bytes only, so a 20-byte SHA-1 digest is cut to its
     * leading 16 bytes.
     */
    private UUID fromBytes(byte[] bytes) {
        long msb = 0, lsb = 0;
        for (int i = 0; i < 8; ++i)
            msb = (msb << 8) | (bytes[i] & 0xFF);
        for (int i = 8; i < 16; ++i)
            lsb = (lsb << 8) | (bytes[i] & 0xFF);
        return new UUID(msb, lsb);
    }


    public UUID nameUUIDFromNamespaceAndBytes(UUID namespace, byte[] name) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Fallback gives a version 3 MD5 UUID of the name alone, so the namespace is not mixed
            // in and the IDs differ from the SHA-1 path.
            return UUID.nameUUIDFromBytes(name);
        }
        md.update(toBytes(Objects.requireNonNull(namespace, "namespace is null")));
        md.update(Objects.requireNonNull(name, "name is null"));

        byte[] sha1Bytes = md.digest();
        // Puts version 5 in the high nibble of byte 6, for example 0xAB becomes 0x0B and then
        // 0x5B.
        sha1Bytes[6] &= 0x0f;  /* clear version        */
        sha1Bytes[6] |= 0x50;  /* set to version 5     */
        // Sets the top two bits of byte 8 to 10, for example 0xFF becomes 0x3F and then 0xBF.
        sha1Bytes[8] &= 0x3f;  /* clear variant        */
        sha1Bytes[8] |= 0x80;  /* set to IETF variant  */
        return fromBytes(sha1Bytes);
    }

    public UUID nameUUIDFromNamespaceAndString(UUID namespace, String name) {
        return nameUUIDFromNamespaceAndBytes(namespace, name.getBytes(UTF8));
    }


    /**
     * Returns the UUID text with "-Ludo" appended; if the Android ID is null, getBytes throws and
     * the catch returns "".
     */
    public String genRoyalID() {
        try {
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            return nameUUIDFromNamespaceAndString(NAMESPACE_OID, androidId) + "-Ludo";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Builds a JSON-shaped string with $ where double quotes would be, so it parses as JSON only
     * after the $ signs are replaced; the Build values are inserted without escaping.
     */
    public String getDeviceInfo() {
        return String.format("{$BOARD$:$%s$,$BRAND$:$%s$, $DEVICE$:$%s$, $DISPLAY$:$%s$, $MANUFACTURER$:$%s$, $MODEL$:$%s$, $PRODUCT$:$%s$}",
                Build.BOARD, Build.BRAND, Build.DEVICE, Build.DISPLAY, Build.MANUFACTURER, Build.MODEL, Build.PRODUCT);
    }

    public void openPhotoAlbum() {
        PhotoAlbumHelper.openAlbum(this);
    }

    public boolean saveToPhotoAlbum(byte[] bytes) {
        return PhotoAlbumHelper.saveImage(this, bytes);
    }
}
