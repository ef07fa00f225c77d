/*
 * Cordova plugin that reverses a shift cipher over a fixed 84-symbol alphabet and sends the plain
 * text back to the page. The page calls execute with the "decrypt" action and an options object
 * holding text and vtarget. decrypt adds up the alphabet positions of vtarget's symbols, then
 * shifts each known symbol of text back by that sum plus a repeating key symbol. It then fires an
 * onSuccessDecrypt document event in the WebView that carries both values.
 */
package com.belvevel.settingsdecrypter;

import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsDecrypter extends CordovaPlugin {
    private static final String DECRYPT = "decrypt";
    private static final String[] currentAlphabet = {"_", "|", "&", "A", "a", "0", "1", "b", "B", "C", "2", "c", "3", "d", "D", "E", "e", "4", "F", "5", "f", "G", " ", "g", "H", "h", ",", "I", "i", ".", "J", "j", "+", "K", "-", "k", "L", "*", "l", "M", "#", "m", "N", "(", "n", "O", "o", ")", "P", "p", "?", "Q", "!", "q", "R", "r", "^", "S", "s", "%", "T", ";", "t", "U", ":", "u", "V", "@", "v", "W", "9", "w", "X", "x", "8", "Y", "7", "y", "Z", "z", "6", "/", "~", "\\"};

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        if (DECRYPT.equals(action)) {
            JSONObject options = args.optJSONObject(0);
            // The result comes back as a document event rather than through callbackContext, so
            // the page must listen for onSuccessDecrypt.
            decrypt(options.optString("text"), options.optString("vtarget"));
            return true;
        }
        return false;
    }

    private String getAlphabetLetter(int num) {

        // wrap num into the alphabet; a negative num counts back from the alphabet's end
        int letterNum = 0;
        if (num < 0) {
            num *= -1;
            if (num % currentAlphabet.length != 0) {
                // For example, num -5 gives 84 - 5 = 79, while an exact multiple such as -84
                // leaves letterNum at 0.
                letterNum = currentAlphabet.length - num % currentAlphabet.length;
            }
            Log.d(DECRYPT, String.valueOf(letterNum));
        } else {
            letterNum = num % currentAlphabet.length;
        }

        return currentAlphabet[letterNum];
    }

    /**
     * Linear search that returns the symbol's position, or -1 when the symbol is not in the
     * alphabet.
     */
    private int getAlphabetNum(String letter) {
        for (int i = 0; i < currentAlphabet.length; i++) {
            if (currentAlphabet[i].equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    private int getAlphabetLength() {
        return currentAlphabet.length;
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        // Backslashes are doubled first so that the backslashes added by the later replacements
        // are not doubled again.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    private void decrypt(String text, final String vtarget) {

        // shift each known symbol back by the key symbol and the sum of the target's symbols
        String decryptKey = "rg5F4df(4";

        int targetSum = 0;
        for (int i = 0; i < vtarget.length(); i++) {
            String targetSymbol = String.valueOf(vtarget.charAt(i));
            int targetNum = getAlphabetNum(targetSymbol);
            // Symbols of vtarget outside the alphabet add nothing to the sum.
            if (targetNum != -1) {
                targetSum += targetNum;
            }
        }

        String result = "";
        for (int i = 0; i < text.length(); i++) {

            String symbol = String.valueOf(text.charAt(i));
            int symNum = getAlphabetNum(symbol);
            if (symNum != -1) {

                // The key index follows the position in text, so symbols outside the alphabet
                // still advance the key even though they pass through unchanged.
                String keySymbol = String.valueOf(decryptKey.charAt(i % decryptKey.length()));
                int keyNum = getAlphabetNum(keySymbol);
                // The difference is usually negative, and getAlphabetLetter wraps it back into
                // range.
                int shiftedNum = symNum - (targetSum + keyNum);

                symbol = getAlphabetLetter(shiftedNum);
            }

            result += symbol;
        }

        Log.d(DECRYPT, result);
        final String results = result;
        // Android requires WebView calls to run on the UI thread, so the event is posted there.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(String.format("javascript:cordova.fireDocumentEvent('onSuccessDecrypt', { 'vtarget':'%s', 'value':'%s' });", escapeJs(vtarget), escapeJs(results)));
            }
        });

    }

}
