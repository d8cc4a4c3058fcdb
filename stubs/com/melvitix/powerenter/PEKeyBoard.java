package com.melvitix.powerenter;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the PowerEnter SDK's keyboard for a WebView page (the SDK is not served here). Its
 * keyboard is a plain input dialog holding a PEEditText, which keeps the rules and the results;
 * every change of the input is handed to the update interface as the masked input and its length.
 */
public class PEKeyBoard {
    private final Context context;
    private final String name;
    private final PEEditText field;
    private AlertDialog dialog;
    private String funcName;
    private String factor;
    private PEKeyBoardUpdateInterface update;

    public PEKeyBoard(Context context, String name) {
        this.context = context;
        this.name = name;
        field = new PEEditText(context) {
            @Override
            protected void onTextChanged(CharSequence text, int start, int before, int after) {
                super.onTextChanged(text, start, before, after);
                if (update != null) {
                    update.update(funcName, text.toString().replaceAll("(?s).", "*"), text.length());
                }
            }

            @Override
            void closed() {
                super.closed();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };
        field.attrSet.name = name;
    }

    public void initPESoftKeyBoard(PEEditTextAttrSet attrSet) {
        field.initialize(attrSet);
    }

    public void setWebViewUpdateFuncName(String funcName) {
        this.funcName = funcName;
    }

    public void setUpdateInterface(PEKeyBoardUpdateInterface update) {
        this.update = update;
    }

    public void openPEKbd() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context).setTitle(name).setView(field)
                    .setPositiveButton(android.R.string.ok, null).create();
            dialog.setOnDismissListener(d -> field.closed());
        }
        dialog.show();
        field.openPEKbd();
    }

    public void clear() {
        field.clear();
    }

    public void destroy() {
        field.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** The encrypted input; the factor set by setWEEncryptFactor is used when none is given. */
    public String getValue(String factor) {
        return field.getValue(factor == null || factor.isEmpty() ? this.factor : factor);
    }

    public void reSetEncryptType(int encryptType) {
        field.attrSet.encryptType = encryptType;
    }

    public String getHash() {
        return field.getHash();
    }

    public int getLength() {
        return field.length();
    }

    public int validity_check() {
        return field.validity_check();
    }

    public void setWEEncryptFactor(String factor) {
        this.factor = factor;
    }

    public void setPublicKey(String key) {
        field.setPublicKey(key);
    }

    public void setEncryptPublicKey(String key) {
        field.setPublicKey(key);
    }

    /** Sets the key and gives the MD5 of its text, for the page to check. */
    public String setPublicKeyWithMD5(String key) {
        field.setPublicKey(key);
        return PEEditText.digest("MD5", key == null ? "" : key);
    }

    public String getContentDegree() {
        return field.getContentDegree();
    }

    public int getContentType() {
        return field.getContentType();
    }
}
