/*
 * Makes PassGuardEditInput available to React Native as the native component
 * RCTPassGuardEditInput. createViewInstance builds each view on the current activity. React then
 * passes the options prop to setOptions, which files the view under a name in a static registry,
 * applies keyboard, encryption and hint settings, gathers the eight drawing values into a map for
 * setAttr, and wires text and keyboard callbacks to the three direct events declared here. The
 * static lookup methods find a view by that name, and onDropViewInstance takes it out again. The
 * registry and the editText field are static, so every instance of this manager shares them.
 */
package com.landania.keyboard;

import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.WindowManager;

import cn.cmbc.passguard.doAction;

import com.cfca.mobile.sipcryptor.CodeException;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class PassGuardEditInputManager extends SimpleViewManager<PassGuardEditInput> {
    private static final String REACT_CLASS = "RCTPassGuardEditInput";

    /**
     * Points at the view last created or passed to setOptions; setOptions sets it first, and the
     * this.editText uses there read this same static field.
     */
    private static PassGuardEditInput editText;

    /**
     * A name maps to one view, so a second view given the same name replaces the first; one view
     * can sit under several names if its name option changes between updates.
     */
    private static HashMap<String,PassGuardEditInput> container = new HashMap<String,PassGuardEditInput>();

    /**
     * Kept for the event senders made in setOptions, which look up RCTEventEmitter through it;
     * each createViewInstance overwrites it.
     */
    private ThemedReactContext reactContext;

    @Override
    protected PassGuardEditInput createViewInstance(ThemedReactContext context) {
        this.reactContext = context;
        // The view is built on the current activity, so React must create it while an activity is
        // attached.
        editText = new PassGuardEditInput(context.getCurrentActivity());
        // SOFT_INPUT_STATE_HIDDEN keeps the system soft keyboard hidden when the window takes
        // focus.
        context.getCurrentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return editText;
    }

    /**
     * A dropped view leaves the registry under every name it holds, and the static field.
     */
    @Override
    public void onDropViewInstance(PassGuardEditInput view) {
        super.onDropViewInstance(view);
        // Removing through values() with a one-element set deletes every entry that maps to this
        // view, including names left behind by a rename.
        PassGuardEditInputManager.container.values().removeAll(Collections.singleton(view));
        if (editText == view) {
            editText = null;
        }
    }

    @Nullable
    public Map<String,Object> getExportedCustomDirectEventTypeConstants(){
        // Each entry maps an event the view sends through receiveEvent to the JS prop that
        // receives it; both names are the same here, so JS listens on onTextChangeFinish,
        // setKeyBoardShowAction and setKeyBoardHideAction.
        MapBuilder.Builder builder = MapBuilder.builder();
        builder.put("onTextChangeFinish", MapBuilder.of("registrationName", "onTextChangeFinish"));
        builder.put("setKeyBoardShowAction", MapBuilder.of("registrationName", "setKeyBoardShowAction"));
        builder.put("setKeyBoardHideAction", MapBuilder.of("registrationName", "setKeyBoardHideAction"));

        return builder.build();
    }

    @ReactProp(name = "options")
    public void setOptions(final PassGuardEditInput text , @Nullable ReadableMap options) {
        editText = text;
        HashMap<String, Object> map = new HashMap<String, Object>();

        if(options != null) {

            // Final so the TextWatcher below can capture it; views without a name all use
            // "password" and so replace each other in the registry.
            final String name;
            if(options.hasKey("name")) {
                name = options.getString("name");
            }else{
                name = "password";
            }

            // The view is filed before any setting is applied, so a bad color string that makes
            // Color.parseColor throw below leaves it registered with only part of its settings.
            PassGuardEditInputManager.container.put(name,this.editText);

            // Each of these settings is changed only when its key is present; a key dropped from a
            // later update leaves the earlier value on the view.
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
            // The key is set only when publicKey is non-null and not empty; algType then defaults
            // to 0 and the signature may stay null.
            if(publicKey != null && !"".equals(publicKey)){
                this.editText.setPublicKey(algType, publicKey, publicKeySignature);
            }

            if (options.hasKey("watchOutside")) {this.editText.setWatchOutside(options.getBoolean("watchOutside"));}
            if (options.hasKey("showPassword")) {this.editText.setShowPassword(options.getBoolean("showPassword"));}
            // A static call on the class, so it is not tied to this view.
            if (options.hasKey("logOpened")) {PassGuardEditInput.setLogOpened(options.getBoolean("logOpened"));}
            if (options.hasKey("isBlankSpace")) {this.editText.setIsBlankSpace(options.getBoolean("isBlankSpace"));}
            if (options.hasKey("symbolKeyboardDisplay")) {this.editText.setSymbolKeyboardDisplay(options.getBoolean("symbolKeyboardDisplay"));}
            if (options.hasKey("focusable")) {this.editText.setFocusable(options.getBoolean("focusable"));}

            String textColor, placeholder, placeholderColor;
            double placeholderSize;

            // Text color is set on every update: without textColor it falls back to the default,
            // so removing the key undoes an earlier color.
            if (options.hasKey("textColor")) {
                textColor = options.getString("textColor");
                this.editText.setTextColor(Color.parseColor(textColor));
            } else {
                this.editText.setTextColor(Color.parseColor("#1E3147"));
            }

            if (options.hasKey("placeholder")) {placeholder = options.getString("placeholder");}else{placeholder = "";}
            if (options.hasKey("placeholderColor")) {placeholderColor = options.getString("placeholderColor");}else{placeholderColor = "#9BA7B6";}
            // Without these keys the hint is empty, in the default hint color, at size 14.
            if (options.hasKey("placeholderSize")) {placeholderSize = options.getDouble("placeholderSize");}else{placeholderSize = 14;}
            this.editText.setHintTextColor(Color.parseColor(placeholderColor));
            SpannableString ss = new SpannableString(placeholder);
            // The size is read as dp because the second argument is true, and the cast truncates
            // it, so 14.7 becomes 14.
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan((int)placeholderSize,true);
            // The span covers the whole hint, from 0 to its length; an empty placeholder gives a
            // zero-length span.
            ss.setSpan(ass,0,ss.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            Spanned spanned = new SpannedString(ss);
            this.editText.setHint(spanned);

            int passwordNumber;
            double passwordRadius;
            String passwordColor,divisionLineColor,bgColor;
            double divisionLineSize,bgSize,bgCorner;

            // These defaults equal the field initial values in PassGuardEditInput, and all eight
            // keys go into the map because setAttr reads each one and would fail on a missing key.
            if(options.hasKey("passwordNumber")) {passwordNumber = options.getInt("passwordNumber");}else{ passwordNumber = 6;}
            if(options.hasKey("passwordRadius")) {passwordRadius = options.getDouble("passwordRadius");}else{ passwordRadius = 10;}
            if(options.hasKey("passwordColor")) {passwordColor = options.getString("passwordColor");}else{passwordColor = "#111111";}
            if(options.hasKey("divisionLineColor")) {divisionLineColor = options.getString("divisionLineColor");}else{divisionLineColor = "#111111";}
            if(options.hasKey("divisionLineSize")) {divisionLineSize = options.getDouble("divisionLineSize");}else{ divisionLineSize = 1;}
            if(options.hasKey("bgColor")) {bgColor = options.getString("bgColor");}else{bgColor = "#111111";}
            if(options.hasKey("bgSize")) {bgSize = options.getDouble("bgSize");}else{bgSize = 1;}
            if(options.hasKey("bgCorner")) {bgCorner = options.getDouble("bgCorner");}else{bgCorner = 0;}

            // passwordNumber goes in as an Integer, which setAttr casts back to int; the sizes go
            // in as Double, which setAttr turns into float through toString, e.g. 1.0 gives "1.0"
            // and then 1.0f.
            map.put("passwordNumber", passwordNumber);
            map.put("passwordRadius", passwordRadius);
            map.put("passwordColor", passwordColor);
            map.put("divisionLineColor", divisionLineColor);
            map.put("divisionLineSize", divisionLineSize);
            map.put("bgColor", bgColor);
            map.put("bgSize", bgSize);
            map.put("bgCorner", bgCorner);

            // Replaces the watcher of an earlier options update, so each keystroke sends one event.
            text.removeTextChangedListener(text.mTextWatcher);
            text.addTextChangedListener(text.mTextWatcher = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count){

                    // The event carries only the field's name, not its text; JS can read the value
                    // by that name through the module's lookups.
                    WritableMap event = Arguments.createMap();
                    event.putString("name",name);
                    // getId gives the React tag of the view, which routes the event to that view's
                    // onTextChangeFinish handler.
                    reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(text.getId(), "onTextChangeFinish", event);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        }
        // Both keyboard actions are set on every call, with or without options, and each sends an
        // empty event to the view's matching prop.
        text.setKeyBoardShowAction(new doAction() {
            @Override
            public void doActionFunction() {
                WritableMap event = Arguments.createMap();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(text.getId(), "setKeyBoardShowAction", event);
            }
        });

        text.setKeyBoardHideAction(new doAction(){
            @Override
            public void doActionFunction() {
                WritableMap event = Arguments.createMap();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(text.getId(), "setKeyBoardHideAction", event);
            }
        });

        // Without the default EditText background, the border drawn in onDraw is the view's only
        // frame.
        text.setBackground(null);
        // setAttr writes to text itself; its first argument is not read.
        text.setAttr(this.editText, map);
        // Runs after every option above has been applied to the view.
        text.initPassGuardKeyBoard();

    }

    /**
     * Gives false when either name is not registered, or when the comparison throws CodeException,
     * whose stack trace is printed.
     */
    public static boolean inputEquals(String name1,String name2){
        PassGuardEditInput e1 = PassGuardEditInputManager.container.get(name1),e2 = PassGuardEditInputManager.container.get(name2);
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
     * Gives null when no view has this name.
     */
    public static String getPassGuardResult(String name){
        PassGuardEditInput e = PassGuardEditInputManager.container.get(name);
        if(e != null){
            return e.getOutput1();
        }else{
            return null;
        }
    }

    /**
     * Gives 0 when no view has this name.
     */
    public static int getPassGuardLength(String name){
        PassGuardEditInput e = PassGuardEditInputManager.container.get(name);
        if(e != null){
            return e.getOutput3();
        }else{
            return 0;
        }
    }

    /**
     * Gives false when no view has this name.
     */
    public static boolean checkMatch(String name){
        PassGuardEditInput e = PassGuardEditInputManager.container.get(name);
        if(e != null) {
            return e.checkMatch();
        }else{
            return false;
        }
    }

    public static int[] getPassLevel(String name){
        // Unknown names get this fresh {0, 1}; a known name gets the array the view returns.
        int[] level={0,1};
        PassGuardEditInput e = PassGuardEditInputManager.container.get(name);
        if(e != null) {
            return e.getPassLevel();
        }
        return level;
    }

    /**
     * This method and the two keyboard methods below do nothing when no view has the name.
     */
    public static void clear(String name){
        PassGuardEditInput e = PassGuardEditInputManager.container.get(name);
        if(e != null) {
            e.clear();
        }
    }

    public static void StartPassGuardKeyBoard(String name){
        PassGuardEditInput e = PassGuardEditInputManager.container.get(name);
        if(e != null) {
            e.StartPassGuardKeyBoard();
        }
    }

    public static void StopPassGuardKeyBoard(String name){
        PassGuardEditInput e = PassGuardEditInputManager.container.get(name);
        if(e != null) {
            e.StopPassGuardKeyBoard();
        }
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
