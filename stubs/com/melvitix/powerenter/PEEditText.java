package com.melvitix.powerenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Base64;
import android.widget.EditText;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Stand-in for the PowerEnter SDK's secure input field (the SDK is not served here). Its keyboard
 * is the plainest one: the field takes focus and typed input, masked. It lets in at most maxLength
 * characters that each match accept, checks the rules (validity_check: 0, or -1 empty, -2 shorter
 * than minLength, -3 longer than maxLength, -4 a character not accepted), encrypts the input and
 * the factor under an RSA public key (Base64 X.509), gives its SHA-256, the kinds of characters
 * (bits: 1 digits, 2 lower case, 4 upper case, 8 others) and a degree (how many kinds), and sends
 * the app-local broadcast ACTION when the input reaches maxLength and when the keyboard closes.
 */
public class PEEditText extends EditText {
    public static final String ACTION = "com.melvitix.powerenter.action.Send_msg";
    PEEditTextAttrSet attrSet = new PEEditTextAttrSet();
    private PublicKey publicKey;
    private boolean open;

    public PEEditText(Context context) {
        this(context, null);
    }

    public PEEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public void initialize(PEEditTextAttrSet attrSet) {
        this.attrSet = attrSet;
        setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                if (accepted(source.charAt(i))) {
                    kept.append(source.charAt(i));
                }
            }
            return kept.length() == end - start ? null : kept;
        }, new InputFilter.LengthFilter(attrSet.maxLength)});
    }

    public void initialize(PEEditTextAttrSet attrSet, Activity activity) {
        initialize(attrSet);
    }

    private boolean accepted(char c) {
        return String.valueOf(c).matches(attrSet.accept);
    }

    /** Opens the keyboard: clears the input when so set and takes focus. */
    public void openPEKbd() {
        if (attrSet.clearWhenOpenKbd) {
            clear();
        }
        open = true;
        requestFocus();
    }

    /** The keyboard closes: tells the app once. */
    void closed() {
        if (open) {
            open = false;
            send("close");
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previous) {
        super.onFocusChanged(focused, direction, previous);
        if (!focused) {
            closed();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        if (attrSet != null && after > 0 && text.length() == attrSet.maxLength) {
            send("maxLength");
            if (attrSet.whenMaxCloseKbd) {
                clearFocus();
            }
        }
    }

    private void send(String info) {
        getContext().sendBroadcast(new Intent(ACTION).setPackage(getContext().getPackageName())
                .putExtra("PEKbdName", attrSet.name).putExtra("PEKbdInfo", info).putExtra("length", length()));
    }

    public void setPublicKey(String key) {
        try {
            publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
        } catch (Exception e) {
            publicKey = null;
        }
    }

    public int validity_check() {
        String text = getText().toString();
        if (text.isEmpty()) {
            return -1;
        } else if (text.length() < attrSet.minLength) {
            return -2;
        } else if (text.length() > attrSet.maxLength) {
            return -3;
        }
        for (char c : text.toCharArray()) {
            if (!accepted(c)) {
                return -4;
            }
        }
        return 0;
    }

    /** The input followed by the factor, RSA-encrypted and in Base64; "" without a usable key. */
    public String getValue(String factor) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] plain = (getText().toString() + (factor == null ? "" : factor)).getBytes(StandardCharsets.UTF_8);
            return Base64.encodeToString(cipher.doFinal(plain), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public String getHash() {
        return digest("SHA-256", getText().toString());
    }

    static String digest(String algorithm, String text) {
        try {
            byte[] hash = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%0" + hash.length * 2 + "x", new BigInteger(1, hash));
        } catch (Exception e) {
            return "";
        }
    }

    public int getContentType() {
        int type = 0;
        for (char c : getText().toString().toCharArray()) {
            type |= c >= '0' && c <= '9' ? 1 : c >= 'a' && c <= 'z' ? 2 : c >= 'A' && c <= 'Z' ? 4 : 8;
        }
        return type;
    }

    public String getContentDegree() {
        return String.valueOf(Integer.bitCount(getContentType()));
    }

    public void clear() {
        setText("");
    }

    /** Closes the keyboard without telling and clears the input. */
    public void onDestroy() {
        open = false;
        clear();
    }
}
