/*
 * Makes the library's own PassGuardEdit available to React Native as the native component
 * RCTPassGuardInput, with no custom drawing and no JS events. Each view is built on the current
 * activity. The options prop then files it by name in a static registry and applies keyboard,
 * encryption, text color and hint settings before the keyboard is initialised. The static lookup
 * methods read that registry, and onDropViewInstance removes the view from it. This registry is
 * separate from PassGuardEditInputManager's, so a name filed there is not found here.
 */
package com.landania.keyboard;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.WindowManager;

import cn.cmbc.passguard.PassGuardEdit;

import com.cfca.mobile.sipcryptor.CodeException;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Collections;
import java.util.HashMap;

import javax.annotation.Nullable;

public class PassGuardInputManager extends SimpleViewManager<PassGuardEdit> {
    private static final String REACT_CLASS = "RCTPassGuardInput";
    
    /**
     * Static, so shared by all instances of this manager; setOptions points it at the view being
     * configured, and the rest of that method works through it.
     */
    private static PassGuardEdit editText;

    /**
     * One view per name: a later view with the same name replaces the earlier one.
     */
    private static HashMap<String,PassGuardEdit> container = new HashMap<String,PassGuardEdit>();
    
    @Override
    protected PassGuardEdit createViewInstance(ThemedReactContext context) {
        editText = new PassGuardEdit(context.getCurrentActivity()); 
        // Keeps the system soft keyboard hidden when the window takes focus.
        context.getCurrentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return editText;
    }

    /**
     * A dropped view leaves the registry under every name it holds, and the static field.
     */
    @Override
    public void onDropViewInstance(PassGuardEdit view) {
        super.onDropViewInstance(view);
        // Deletes every entry mapping to this view, including names from an earlier name option.
        PassGuardInputManager.container.values().removeAll(Collections.singleton(view));
        if (editText == view) {
            editText = null;
        }
    }

    @ReactProp(name = "options")
    public void setOptions(PassGuardEdit text , @Nullable ReadableMap options) {
        editText = text;

        if(options != null) {
            String name;
            if(options.hasKey("name")) {
                name = options.getString("name");
            }else{
                // Unnamed views all share this name and replace each other in the registry.
                name = "password";
            }

            PassGuardInputManager.container.put(name,this.editText);

            if (options.hasKey("encrypt")) {this.editText.setEncrypt(options.getBoolean("encrypt"));}
            if (options.hasKey("buttonPress")) {this.editText.setButtonPress(options.getBoolean("buttonPress"));}
            if (options.hasKey("maxLength")) {this.editText.setMaxLength(options.getInt("maxLength"));}
            if (options.hasKey("inputRegex")) {this.editText.setInputRegex(options.getString("inputRegex"));}
            if (options.hasKey("matchRegex")) {this.editText.setMatchRegex(options.getString("matchRegex"));}
            if (options.hasKey("useNumberPad")) {this.editText.useNumberPad(options.getBoolean("useNumberPad"));}
            if (options.hasKey("cipherKey")) {this.editText.setCipherKey(options.getString("cipherKey"));}

            String publicKey, publicKeySignature;
            int algType;
            if (options.hasKey("publicKey")) {publicKey = options.getString("publicKey");}else{publicKey = null;}
            if (options.hasKey("algType")) {algType = options.getInt("algType");}else{ algType = 0;}
            if (options.hasKey("publicKeySignature")) {publicKeySignature = options.getString("publicKeySignature");}else{ publicKeySignature = null;}
            // An empty or missing publicKey leaves the key unset; algType defaults to 0.
            if(publicKey != null && !"".equals(publicKey)){
                this.editText.setPublicKey(algType, publicKey, publicKeySignature);
            }

            if (options.hasKey("watchOutside")) {this.editText.setWatchOutside(options.getBoolean("watchOutside"));}
            if (options.hasKey("showPassword")) {this.editText.setShowPassword(options.getBoolean("showPassword"));}
            // A static call on PassGuardEdit, not on this view.
            if (options.hasKey("logOpened")) {PassGuardEdit.setLogOpened(options.getBoolean("logOpened"));}
            if (options.hasKey("isBlankSpace")) {this.editText.setIsBlankSpace(options.getBoolean("isBlankSpace"));} 
            if (options.hasKey("symbolKeyboardDisplay")) {this.editText.setSymbolKeyboardDisplay(options.getBoolean("symbolKeyboardDisplay"));}
            if (options.hasKey("focusable")) {this.editText.setFocusable(options.getBoolean("focusable"));}

            String textColor, placeholder, placeholderColor;
            double placeholderSize;

            if (options.hasKey("textColor")) {
                textColor = options.getString("textColor");
                this.editText.setTextColor(Color.parseColor(textColor));
            } else {
                this.editText.setTextColor(Color.parseColor("#1E3147"));
            }

            if (options.hasKey("placeholder")) {placeholder = options.getString("placeholder");}else{placeholder = "";}
            if (options.hasKey("placeholderColor")) {placeholderColor = options.getString("placeholderColor");}else{placeholderColor = "#9BA7B6";}
            if (options.hasKey("placeholderSize")) {placeholderSize = options.getDouble("placeholderSize");}else{placeholderSize = 14;}
            this.editText.setHintTextColor(Color.parseColor(placeholderColor));
            SpannableString ss = new SpannableString(placeholder);
            // Hint size in dp, truncated to int: 14.7 gives 14.
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan((int)placeholderSize,true);
            ss.setSpan(ass,0,ss.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            Spanned spanned = new SpannedString(ss);
            this.editText.setHint(spanned);

        }

        // Runs even when options is null.
        editText.setBackground(null);
        // Called on every options update, after the settings above.
        editText.initPassGuardKeyBoard();

    }

    /**
     * Gives false when either name is unknown or CodeException is thrown; the exception's stack
     * trace is printed.
     */
    public static boolean inputEquals(String name1,String name2){
        PassGuardEdit e1 = PassGuardInputManager.container.get(name1),e2 = PassGuardInputManager.container.get(name2);
        if(e1 != null && e2 != null){
            try {
                return e1.inputEqualsWith(e2);
            } catch (CodeException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Gives null for an unknown name; the other lookups give 0, false or {0, 1}, and clear and the
     * keyboard methods do nothing.
     */
    public static String getPassGuardResult(String name){
        PassGuardEdit e = PassGuardInputManager.container.get(name);
        if(e != null){
            return e.getOutput1();
        }else{
            return null;
        }
    }

    public static int getPassGuardLength(String name){
        PassGuardEdit e = PassGuardInputManager.container.get(name);
        if(e != null){
            return e.getOutput3();
        }else{
            return 0;
        }
    }

    public static boolean checkMatch(String name){
        PassGuardEdit e = PassGuardInputManager.container.get(name);
        if(e != null) {
            return e.checkMatch();
        }else{
            return false;
        }
    }

    public static int[] getPassLevel(String name){
        // A fresh default array on each call, so callers may change it.
        int[] level={0,1};
        PassGuardEdit e = PassGuardInputManager.container.get(name);
        if(e != null) {
            return e.getPassLevel();
        }
        return level;
    }

    public static void clear(String name){
        PassGuardEdit e = PassGuardInputManager.container.get(name);
        if(e != null) {
            e.clear();
        }
    }

    public static void StartPassGuardKeyBoard(String name){
        PassGuardEdit e = PassGuardInputManager.container.get(name);
        if(e != null) {
            e.StartPassGuardKeyBoard();
        }
    }

    public static void StopPassGuardKeyBoard(String name){
        PassGuardEdit e = PassGuardInputManager.container.get(name);
        if(e != null) {
            e.StopPassGuardKeyBoard();
        }
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
