/*
 * Drives the web keyboard bridge with "web." commands whose first argument is a keyboard name. It
 * checks the JavaScript pushed to the page, the plain values the calls return, and that no more
 * than ten keyboards are kept.
 */
package com.melvitix.powerenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.melvirex.pht.example.AppHarness;
import com.melvirex.pht.example.AppSandbox;

import org.junit.Test;

import java.security.KeyPairGenerator;

public class PEWebProxyBridgeTest extends AppSandbox {
    private AppHarness app;

    /**
     * Runs one command and returns the text after the last space of the final output line, which
     * holds the value returned.
     */
    private String last(String line) throws Exception {
        app.run(line);
        String back = out.get(out.size() - 1);
        return back.substring(back.lastIndexOf(' ') + 1);
    }

    @Test
    public void keyboardUpdatesThePageAndGivesResults() throws Exception {
        app = start();
        String pub = Base64.encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
        app.run("web.createKeyBoard \"pin\"");
        app.run("web.setMinLength \"pin\" 4");
        app.run("web.setAccept \"pin\" \"[0-9]\"");
        // The keyboard is created, given a minimum length and accepted characters, initialised,
        // then given a page function name and a public key before it opens. Typed text goes to the
        // focused keyboard.
        app.run("web.initPEKeyBoard \"pin\"");
        app.run("web.setUpdateInterface \"pin\" \"onPin\"");
        app.run("web.onSetPublicKey \"pin\" \"" + pub + "\"");
        app.run("web.openKeyBoard \"pin\"");
        // Of "1a23", only the three digits are kept. The page function is therefore called with
        // three mask characters and length 3, and validity_check answers -2 until a fourth digit
        // makes it 0.
        app.run("type focus 1a23");
        assertEquals("webview javascript:onPin(\"***\",3)", out.get(out.size() - 1));
        assertEquals("3", last("web.getLength \"pin\""));
        assertEquals("-2", last("web.validity_check \"pin\""));
        app.run("type focus 4");
        assertEquals("0", last("web.validity_check \"pin\""));
        assertEquals("1", last("web.getContentType \"pin\""));
        assertEquals(64, last("web.getKeyBoardHash \"pin\"").length());
        // getValue takes a timestamp string and is only checked to return more than 100
        // characters.
        assertTrue(last("web.getValue \"pin\" \"1700000000000\"").length() > 100);
        // An unknown name answers -11 for both length and validity.
        assertEquals("-11", last("web.getLength \"nobody\""));
        assertEquals("-11", last("web.validity_check \"nobody\""));
    }

    @Test
    public void keepsAtMostTenKeyboards() throws Exception {
        app = start();
        // Eleven keyboards, k0 to k10, are created. k0 is no longer found afterwards, while k1
        // answers length 0 until destroyKeyBoard removes it.
        for (int i = 0; i <= 10; i++) {
            app.run("web.createKeyBoard \"k" + i + "\"");
        }
        assertEquals("-11", last("web.getLength \"k0\""));
        assertEquals("0", last("web.getLength \"k1\""));
        app.run("web.destroyKeyBoard \"k1\"");
        assertEquals("-11", last("web.getLength \"k1\""));
    }
}
