/*
 * Runs the SettingsDecrypter plugin through the Cordova plugin manager of the app's web view and
 * checks the script it loads in reply, which fires onSuccessDecrypt with vtarget and the plain
 * text. Each test gets a fresh activity, runs one action through call and compares the result with
 * what event builds.
 */
package com.belvevel.settingsdecrypter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.belvevel.linesclassic.MainActivity;

import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Cipher texts are worked out by hand: cipher number = plain number + sum of vtarget's numbers
// + number of the key symbol "rg5F4df(4" at the text's position, modulo the alphabet's 84 symbols.
@RunWith(RobolectricTestRunner.class)
public class SettingsDecrypterTest {

    private SystemWebView webView;

    @Before
    public void startApp() {
        webView = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(100);
    }

    /**
     * Passes one JSON object holding text and vtarget as the only argument; because it returns the
     * last loaded URL, an action that loads nothing yields the launch page.
     */
    private String call(String action, String text, String vtarget) throws Exception {
        JSONObject options = new JSONObject().put("text", text).put("vtarget", vtarget);
        webView.getCordovaWebView().getPluginManager()
                .exec("SettingsDecrypter", action, "SettingsDecrypter1", new JSONArray().put(options).toString());
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static String event(String vtarget, String value) {
        return "javascript:cordova.fireDocumentEvent('onSuccessDecrypt', { 'vtarget':'" + vtarget + "', 'value':'" + value + "' });";
    }

    @Test
    public void decryptFiresOnSuccessDecryptWithThePlainText() throws Exception {
        assertEquals(event("sound", "Lines 3"), call("decrypt", "uh*BpC1", "sound"));
    }

    /**
     * The '=' is copied unchanged yet still uses up the key's second symbol, so E is shifted by
     * the third symbol, 5.
     */
    @Test
    public void symbolOutsideTheAlphabetPassesThroughAndMovesTheKeyOn() throws Exception {
        // "x" is 73; P 48 - (73 + r 55) = -80 -> 4 "a"; E 15 - (73 + 5 19) = -77 -> 7 "b"
        assertEquals(event("x", "a=b"), call("decrypt", "P=E", "x"));
    }

    @Test
    public void shiftsBelowTheAlphabetsStartWrapAround() throws Exception {
        // "." is 29; _ 0 - (29 + r 55) = -84 -> 0 "_"; _ 0 - (29 + g 23) = -52 -> 32 "+"
        assertEquals(event(".", "_+"), call("decrypt", "__", "."));
    }

    /**
     * In the Java literals it\\'s means it\'s and x\\'s\\\\ means x\'s\\, so in the script each
     * quote gets a backslash and each backslash is doubled.
     */
    @Test
    public void quotesAndBackslashesAreEscapedInTheEventScript() throws Exception {
        // "it's": i 28 + t 62 + s 58 = 148; H 24 - (148 + r 55) = -179 -> 73 "x";
        // S 57 - (148 + 5 19) = -110 -> 58 "s"; / 81 - (148 + F 18) = -85 -> 83 "\"
        assertEquals(event("it\\'s", "x\\'s\\\\"), call("decrypt", "H'S/", "it's"));
    }

    @Test
    public void unknownActionIsRefused() throws Exception {
        // The test expects "encrypt" to load nothing, leaving the launch page from setup as the
        // last URL.
        assertEquals("file:///android_asset/www/index.html", call("encrypt", "uh*BpC1", "sound"));
    }
}
