/*
 * Drives the secure keyboard views RCTPETextInput and RCTPEPwdInput through harness commands.
 * "view" creates a view with a React tag and options, "type" enters text at a tag, and "props"
 * updates a tag's props. KeyboardNativeModule calls then query, reset or destroy keyboards by the
 * name given in their options. Results come back as a JSON object whose code is 0 on success, -9
 * for a name with no keyboard, or another negative value for the validity rule that failed.
 * Password views also emit onTextChangeFinish events. Each test sets app before using the helpers.
 */
package com.melvitix.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.melvirex.pht.example.AppHarness;
import com.melvirex.pht.example.AppSandbox;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

public class KeyboardNativeModuleTest extends AppSandbox {
    private AppHarness app;

    /**
     * Requests the named keyboard's result without a public key. It parses the JSON array starting
     * at the first '[' of the last output line and returns that array's first object.
     */
    private JSONObject result(String name) throws Exception {
        app.run("KeyboardNativeModule.getPeKbdResult {\"name\":\"" + name + "\"}");
        String line = out.get(out.size() - 1);
        return new JSONArray(line.substring(line.indexOf('['))).getJSONObject(0);
    }

    private int finished() {
        // Counts the finish events over everything now in out, so events from earlier steps are
        // included unless out was cleared.
        return (int) out.stream().filter(l -> l.contains("\"onTextChangeFinish\"")).count();
    }

    @Test
    public void textViewGivesEncryptedResultByName() throws Exception {
        app = start();
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String pub = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        // The typed "Ab1!x9" mixes upper case, lower case, digits and a symbol, all allowed by the
        // accept class. The result reports it as contentType 15 and contentDegree "4".
        app.run("view 2 RCTPETextInput {\"options\":{\"name\":\"user\",\"accept\":\"[a-zA-Z0-9!]\"}}");
        app.run("type 2 Ab1!x9");
        app.run("KeyboardNativeModule.getPeKbdResult {\"name\":\"user\",\"pubKey\":\"" + pub + "\"}");
        String line = out.get(out.size() - 1);
        JSONObject r = new JSONArray(line.substring(line.indexOf('['))).getJSONObject(0);
        assertEquals(0, r.getInt("code"));
        assertEquals(15, r.getInt("contentType"));
        assertEquals("4", r.getString("contentDegree"));
        assertEquals(64, r.getString("hash").length());
        // The value is checked by decrypting with the matching private key using RSA with PKCS#1
        // padding. The plaintext must start with the typed text, so it may carry more after it.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        assertTrue(new String(cipher.doFinal(Base64.decode(r.getString("value"), Base64.DEFAULT))).startsWith("Ab1!x9"));
        // A name that no view registered answers -9.
        assertEquals(-9, result("nobody").getInt("code"));
    }

    @Test
    public void passwordViewFiresFinishWhenFull() throws Exception {
        app = start();
        app.run("view 3 RCTPEPwdInput {\"options\":{\"name\":\"pay\"}}");
        app.run("view 4 RCTPEPwdInput {\"options\":{\"name\":\"pin\"}}");
        // options set again, and a second field: the full field alone answers, once
        app.run("props 3 {\"options\":{\"name\":\"pay\"}}");
        // Tag 3 had its options set twice, and tag 4 is a second password view. Clearing out here
        // means only events from typing at tag 3 are counted: five digits give none, and the sixth
        // gives exactly one.
        out.clear();
        app.run("type 3 12345");
        assertEquals(0, finished());
        app.run("type 3 6");
        assertEquals(1, finished());
        String event = out.get(out.size() - 1);
        assertTrue(event, event.startsWith("js RCTEventEmitter.receiveEvent [3,\"onTextChangeFinish\","));
        // The receiveEvent arguments are [tag, event name, payload], so index 2 holds the keyboard
        // name, the length 6 and code 0.
        JSONObject e = new JSONArray(event.substring(event.indexOf('['))).getJSONObject(2);
        assertEquals("pay", e.getString("PEKbdName"));
        assertEquals(6, e.getInt("length"));
        assertEquals(0, e.getInt("code"));
    }

    @Test
    public void clearAndOpenStartsThePasswordAgain() throws Exception {
        app = start();
        app.run("view 3 RCTPEPwdInput {\"options\":{\"name\":\"pay\"}}");
        app.run("type 3 12");
        // clearAndOpenPeKbd empties the "pay" field. After "12" had been typed, it still takes six
        // new digits, not four, to fire the finish event.
        app.run("KeyboardNativeModule.clearAndOpenPeKbd \"pay\"");
        app.run("type 3 12345");
        assertEquals(0, finished());
        app.run("type 3 6");
        assertEquals(1, finished());
    }

    @Test
    public void destroyActsOnTheNamedKeyboards() throws Exception {
        app = start();
        app.run("view 2 RCTPETextInput {\"options\":{\"name\":\"a\"}}");
        app.run("view 3 RCTPETextInput {\"options\":{\"name\":\"b\"}}");
        app.run("view 4 RCTPEPwdInput {\"options\":{\"name\":\"pay\"}}");
        app.run("type 2 abcdef");
        app.run("type 3 abcdef");
        // destroyKbd removes only "a", which then answers -9 like an unknown name while "b" still
        // answers 0. destroyAllKbd then removes "b" too, and typing six digits at the password
        // view fires no finish.
        app.run("KeyboardNativeModule.destroyKbd \"a\"");
        assertEquals(-9, result("a").getInt("code"));
        assertEquals(0, result("b").getInt("code"));
        app.run("KeyboardNativeModule.destroyAllKbd");
        assertEquals(-9, result("b").getInt("code"));
        app.run("type 4 123456");
        assertEquals(0, finished());
    }

    @Test
    public void validityRulesGiveDistinctCodes() throws Exception {
        app = start();
        // The rules are length 4 to 6 and accept [a-z0-9]. Traced: empty gives -1, after "aB1"
        // gives -2, after "2345" gives 0. Each later props call starts from these same options
        // with one rule changed: accept [a-z] gives -4, and maxLength 5 gives -3. A changed rule
        // is thus checked against text already entered.
        String options = "{\"name\":\"user\",\"minLength\":4,\"maxLength\":6,\"accept\":\"[a-z0-9]\"}";
        app.run("view 2 RCTPETextInput {\"options\":" + options + "}");
        assertEquals(-1, result("user").getInt("code"));
        app.run("type 2 aB1");
        assertEquals(-2, result("user").getInt("code"));
        app.run("type 2 2345");
        assertEquals(0, result("user").getInt("code"));
        app.run("props 2 {\"options\":" + options.replace("[a-z0-9]", "[a-z]") + "}");
        assertEquals(-4, result("user").getInt("code"));
        app.run("props 2 {\"options\":" + options.replace("6", "5") + "}");
        assertEquals(-3, result("user").getInt("code"));
    }

    @Test
    public void propsReachTheViewTheyAreFor() throws Exception {
        app = start();
        app.run("view 2 RCTPETextInput {\"options\":{\"name\":\"a\"}}");
        app.run("view 3 RCTPETextInput {\"options\":{\"name\":\"b\"}}");
        // A value prop on tag 2 fills only keyboard "a". Keyboard "b", on tag 3, stays empty and
        // answers -1.
        app.run("props 2 {\"value\":\"abcdef\"}");
        assertEquals(0, result("a").getInt("code"));
        assertEquals(-1, result("b").getInt("code"));
        // options reset to null leave both kinds of view as they were
        app.run("view 4 RCTPEPwdInput {\"options\":{\"name\":\"pay\"}}");
        // Null options on both a text view and a password view leave them as they were, and "a"
        // still answers 0.
        app.run("props 3 {\"options\":null}");
        app.run("props 4 {\"options\":null}");
        assertEquals(0, result("a").getInt("code"));
    }
}
