/*
 * Drives the app through AppHarness command lines (views, props, typing and module calls) and
 * checks the printed bridge output, covering two password-input view types and their modules.
 * expect compares all the output of one line with a string, call pulls the first callback argument
 * from a printed line, and input creates a view and types into it. setUp starts a fresh app for
 * each test, so views and names never carry over between tests.
 */
package com.landania.keyboard;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.melvirex.pht.example.AppHarness;
import com.melvirex.pht.example.AppSandbox;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The PassGuard keyboards through the app's own package: both views with their modules, then the
 * rules the results rest on.
 */
public class PassGuardTest extends AppSandbox {
    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = start();
    }

    private void expect(String line, String printed) throws Exception {
        // out is cleared first, so only this line's output is compared; several printed lines are
        // joined with newlines.
        out.clear();
        app.run(line);
        assertEquals(printed, String.join("\n", out));
    }

    /** What the module's callback gave for name. */
    private Object call(String method, String name) throws Exception {
        out.clear();
        app.run("RNCmbcKeyboard." + method + " \"" + name + "\"");
        // A callback line reads "callback Module.method [args]"; splitting at the first two spaces
        // leaves the JSON array, and its first element is returned. For example, "callback
        // RNCmbcKeyboardModule.getPassGuardLength [3]" gives 3.
        return new JSONArray(out.get(0).split(" ", 3)[2]).get(0);
    }

    private void input(int tag, String options, String text) throws Exception {
        app.run("view " + tag + " RCTPassGuardInput {\"options\":{" + options + "}}");
        app.run("type " + tag + " " + text);
    }

    @Test
    public void editInputWithItsModule() throws Exception {
        // bgCorner is set only on view 1; "again" is the second input that inputEquals compares
        // against.
        app.run("view 1 RCTPassGuardEditInput {\"options\":{\"name\":\"pay\",\"bgCorner\":8}}");
        app.run("view 2 RCTPassGuardEditInput {\"options\":{\"name\":\"again\"}}");
        String module = "callback PassGuardEditInputModule.";
        expect("PassGuardEditInput.StartPassGuardKeyBoard \"pay\"", "js RCTEventEmitter.receiveEvent [1,\"setKeyBoardShowAction\",{}]");
        // Typing a character sends onTextChangeFinish carrying the view's name.
        expect("type 1 1", "js RCTEventEmitter.receiveEvent [1,\"onTextChangeFinish\",{\"name\":\"pay\"}]");
        // options set again reach their own view, not the last one created; null options keep the view
        app.run("props 1 {\"options\":{\"name\":\"pay\",\"bgCorner\":8}}");
        app.run("props 2 {\"options\":null}");
        // View 1 now holds 1 then 23456, which is "123456", the same as view 2, so the length is 6
        // and inputEquals is true.
        app.run("type 1 23456");
        app.run("type 2 123456");
        expect("PassGuardEditInput.StopPassGuardKeyBoard \"pay\"", "js RCTEventEmitter.receiveEvent [1,\"setKeyBoardHideAction\",{}]");
        expect("PassGuardEditInput.getPassGuardResult \"pay\"", module + "getPassGuardResult [\"123456\"]");
        expect("PassGuardEditInput.getPassGuardLength \"pay\"", module + "getPassGuardLength [6]");
        expect("PassGuardEditInput.checkMatch \"pay\"", module + "checkMatch [true]");
        // [1,1] means one kind of character and flagged as simple, the same as the
        // consecutive-digit case in the level test.
        expect("PassGuardEditInput.getPassLevel \"pay\"", module + "getPassLevel [[1,1]]");
        expect("PassGuardEditInput.inputEquals \"pay\" \"again\"", module + "inputEquals [true]");
        app.run("PassGuardEditInput.clear \"pay\"");
        expect("PassGuardEditInput.getPassGuardLength \"pay\"", module + "getPassGuardLength [0]");
        // An unknown name still answers, with level [0,1], instead of failing.
        expect("PassGuardEditInput.getPassLevel \"nobody\"", module + "getPassLevel [[0,1]]");
        expect("PassGuardEditInput.inputEquals \"pay\" \"nobody\"", module + "inputEquals [false]");
    }

    @Test
    public void inputWithItsModule() throws Exception {
        input(3, "\"name\":\"login\"", "abc");
        input(4, "\"name\":\"login2\"", "abd");
        // Starting this module's keyboard prints nothing, unlike the edit input's show event.
        expect("RNCmbcKeyboard.StartPassGuardKeyBoard \"login\"", "");
        assertEquals("abc", call("getPassGuardResult", "login"));
        assertEquals(3, call("getPassGuardLength", "login"));
        assertEquals(true, call("checkMatch", "login"));
        assertEquals("[1,1]", call("getPassLevel", "login").toString());
        // "abc" and "abd" differ in the last character, so inputEquals is false.
        expect("RNCmbcKeyboard.inputEquals \"login\" \"login2\"", "callback RNCmbcKeyboardModule.inputEquals [false]");
        app.run("RNCmbcKeyboard.clear \"login\"");
        assertEquals("", call("getPassGuardResult", "login"));
        // the other view's names are not this module's
        assertEquals(JSONObject.NULL, call("getPassGuardResult", "pay"));
        assertEquals(0, call("getPassGuardLength", "nobody"));
        assertEquals(false, call("checkMatch", "nobody"));
    }

    @Test
    public void inputRuleAndMaxLengthFilterEachCharacter() throws Exception {
        // Both views start with one "0"; the clear below empties "digits", so only the filtered
        // text counts.
        input(5, "\"name\":\"digits\"", "0");
        input(11, "\"name\":\"other\"", "0");
        // options set later reach their own view, not the last one created
        app.run("props 5 {\"options\":{\"name\":\"digits\",\"inputRegex\":\"[0-9]\",\"maxLength\":4}}");
        app.run("RNCmbcKeyboard.clear \"digits\"");
        // Each character is tested against [0-9] on its own and maxLength stops at 4, so "1a2
        // b3!45" keeps 1, 2, 3, 4 and drops the final 5.
        app.run("type 5 1a2 b3!45");
        assertEquals("1234", call("getPassGuardResult", "digits"));
    }

    @Test
    public void matchRule() throws Exception {
        // Five digits fail [0-9]{6}; typing the sixth makes checkMatch true.
        input(6, "\"name\":\"six\",\"matchRegex\":\"[0-9]{6}\"", "12345");
        assertEquals(false, call("checkMatch", "six"));
        app.run("type 6 6");
        assertEquals(true, call("checkMatch", "six"));
    }

    @Test
    public void levelCountsKindsAndFlagsSimpleInput() throws Exception {
        // Each pair is the typed text and the expected [kinds, simple]. "a1B!" has lowercase,
        // digit, uppercase and symbol, so 4, and "ab12" has 2. Repeated "111111" and consecutive
        // "654321" are flagged, while "135790" is not.
        String[][] cases = {{"111111", "[1,1]"}, {"654321", "[1,1]"}, {"135790", "[1,0]"}, {"a1B!", "[4,0]"}, {"ab12", "[2,0]"}};
        // The view starts with "x"; the clear before each case drops it.
        input(7, "\"name\":\"level\"", "x");
        for (String[] c : cases) {
            app.run("RNCmbcKeyboard.clear \"level\"");
            app.run("type 7 " + c[0]);
            // The typed text is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], call("getPassLevel", "level").toString());
        }
    }

    @Test
    public void encryptionOnAndOff() throws Exception {
        // A new RSA pair is made for each run; only the Base64 public key goes into the options,
        // and the private key decrypts below.
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        // Same text and cipherKey in three modes: encrypt false returns plain text, true without
        // publicKey uses AES, and true with publicKey uses RSA.
        input(8, "\"name\":\"off\",\"encrypt\":false,\"cipherKey\":\"k\"", "pw1");
        input(9, "\"name\":\"aes\",\"encrypt\":true,\"cipherKey\":\"k\"", "pw1");
        input(10, "\"name\":\"rsa\",\"encrypt\":true,\"cipherKey\":\"k\",\"publicKey\":\"" + key + "\"", "pw1");
        assertEquals("pw1", call("getPassGuardResult", "off"));
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The AES key expected from the module is the first 16 bytes of the SHA-256 of cipherKey's
        // UTF-8 bytes, used in ECB mode with PKCS5 padding, and the output is Base64.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(
                MessageDigest.getInstance("SHA-256").digest("k".getBytes("UTF-8")), 16), "AES"));
        assertEquals("pw1", new String(aes.doFinal(Base64.decode((String) call("getPassGuardResult", "aes"), 0)), "UTF-8"));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        // The RSA output must be PKCS#1 v1.5 encrypted with the given public key and Base64
        // encoded.
        assertEquals("pw1", new String(rsa.doFinal(Base64.decode((String) call("getPassGuardResult", "rsa"), 0)), "UTF-8"));
    }
}
