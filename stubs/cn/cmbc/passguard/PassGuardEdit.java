package cn.cmbc.passguard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.widget.EditText;

import com.cfca.mobile.sipcryptor.CodeException;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the PassGuard SDK's secure input field (the SDK is not served here). Its keyboard
 * is the plainest one: the field takes typed input. Each typed character passes the input rule,
 * the space and symbol settings and the length limit; the output is the input, or when encryption
 * is on its Base64 cipher text: RSA under the public key (Base64 X.509) if one is set, else AES
 * under a key made from the cipher key text.
 */
public class PassGuardEdit extends EditText {
    private static boolean logOpened;
    private int maxLength = -1;
    private String inputRegex, matchRegex, cipherKey = "", publicKey;
    private boolean encrypt, numberPad, showPassword, watchOutside, blankSpace = true, symbols = true, open;
    private doAction showAction, hideAction;

    public PassGuardEdit(Activity activity) {
        super(activity);
        applyType();
    }

    public PassGuardEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyType();
    }

    private void applyType() {
        setInputType((numberPad ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT)
                | (showPassword ? 0 : numberPad ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
    }

    public static void setLogOpened(boolean opened) {
        logOpened = opened;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public void setButtonPress(boolean press) {
        setHapticFeedbackEnabled(press);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setInputRegex(String regex) {
        inputRegex = regex;
    }

    public void setMatchRegex(String regex) {
        matchRegex = regex;
    }

    public void useNumberPad(boolean numberPad) {
        this.numberPad = numberPad;
        applyType();
    }

    public void setCipherKey(String key) {
        cipherKey = key;
    }

    /** algType and the key's signature are kept by the real SDK; this stand-in knows RSA only. */
    public void setPublicKey(int algType, String key, String signature) {
        publicKey = key;
    }

    public void setWatchOutside(boolean watch) {
        watchOutside = watch;
    }

    public void setShowPassword(boolean show) {
        showPassword = show;
        applyType();
    }

    public void setIsBlankSpace(boolean blank) {
        blankSpace = blank;
    }

    public void setSymbolKeyboardDisplay(boolean display) {
        symbols = display;
    }

    public void setKeyBoardShowAction(doAction action) {
        showAction = action;
    }

    public void setKeyBoardHideAction(doAction action) {
        hideAction = action;
    }

    /** Readies the keyboard: each typed character passes the settings in force when it is typed. */
    public void initPassGuardKeyBoard() {
        setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            int room = maxLength < 0 ? end - start : maxLength - dest.length() + dend - dstart;
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end && kept.length() < room; i++) {
                char c = source.charAt(i);
                if ((inputRegex == null || String.valueOf(c).matches(inputRegex)) && (blankSpace || c != ' ')
                        && (symbols || Character.isLetterOrDigit(c) || c == ' ')) {
                    kept.append(c);
                }
            }
            return kept.length() == end - start ? null : kept;
        }});
        log("init");
    }

    public void StartPassGuardKeyBoard() {
        open = true;
        requestFocus();
        log("show");
        if (showAction != null) {
            showAction.doActionFunction();
        }
    }

    public void StopPassGuardKeyBoard() {
        open = false;
        log("hide");
        if (hideAction != null) {
            hideAction.doActionFunction();
        }
    }

    /** With watchOutside, the keyboard closes when the field loses focus. */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previous) {
        super.onFocusChanged(focused, direction, previous);
        if (!focused && open && watchOutside) {
            StopPassGuardKeyBoard();
        }
    }

    private String input() {
        return getText().toString();
    }

    public String getOutput1() {
        if (!encrypt) {
            return input();
        }
        try {
            Cipher cipher;
            if (publicKey != null) {
                cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                        new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            } else {
                byte[] key = MessageDigest.getInstance("SHA-256").digest(cipherKey.getBytes("UTF-8"));
                cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
            }
            return Base64.encodeToString(cipher.doFinal(input().getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public int getOutput3() {
        return input().length();
    }

    /** True when the input matches the match rule (or no rule was set). */
    public boolean checkMatch() {
        return matchRegex == null || input().matches(matchRegex);
    }

    /**
     * {level, simple}: level counts the kinds of character used (digits, lower case, upper case,
     * others), simple is 1 when every character repeats the first or steps by one from the last
     * (e.g. 111111, 123456, 654321; also the empty input), else 0.
     */
    public int[] getPassLevel() {
        String s = input();
        boolean[] kinds = new boolean[4];
        boolean same = true, up = true, down = true;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            kinds[Character.isDigit(c) ? 0 : Character.isLowerCase(c) ? 1 : Character.isUpperCase(c) ? 2 : 3] = true;
            if (i > 0) {
                same &= c == s.charAt(0);
                up &= c == s.charAt(i - 1) + 1;
                down &= c == s.charAt(i - 1) - 1;
            }
        }
        int level = 0;
        for (boolean kind : kinds) {
            level += kind ? 1 : 0;
        }
        return new int[]{level, same || up || down ? 1 : 0};
    }

    public boolean inputEqualsWith(PassGuardEdit other) throws CodeException {
        return input().equals(other.input());
    }

    public void clear() {
        setText("");
    }

    private void log(String what) {
        if (logOpened) {
            Log.d("PassGuardEdit", what + " " + getId());
        }
    }
}
