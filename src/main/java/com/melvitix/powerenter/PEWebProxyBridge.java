/*
 * Keeps up to ten named PEKeyBoard instances for one WebView and exposes them to page JavaScript
 * through @JavascriptInterface methods, each taking the keyboard's name. Four parallel lists
 * store, at the same index, the keyboard, its name, its PEEditTextAttrSet settings and an init
 * marker; every add and remove changes all four lists so the indices stay aligned. A page calls
 * createKeyBoard first, then the setters that write into the settings object, then initPEKeyBoard,
 * which passes those settings to the keyboard once. Each lookup scans the names in order; when no
 * name matches, void methods do nothing, String methods return null and int methods return -11.
 */
package com.melvitix.powerenter;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class PEWebProxyBridge extends Activity {
    private Context PEcontext;
    private WebView webView;
    /**
     * Entry i of each of these four lists describes the same keyboard.
     */
    private List<PEKeyBoard> PEKeyBoards;
    private List<String> PEKbdName;
    private List<PEEditTextAttrSet> PEKbdattr;
    /**
     * Holds "False" from creation and "Ture" once initPEKeyBoard has run; only that exact string
     * is checked.
     */
    private List<String> PEKbdinit;

    public PEWebProxyBridge(Context c,WebView w) {
        PEcontext = c;
        webView = w;
        PEKeyBoards = new ArrayList();
        PEKbdName = new ArrayList();
        PEKbdattr = new ArrayList();
        PEKbdinit = new ArrayList();
    }

    @JavascriptInterface
    public boolean createKeyBoard(String name)
    {
        // A null name is rejected with false, and an existing name returns true without creating a
        // duplicate, so repeated calls are harmless.
        if(null==name)
            return false;
        for (int i=0;i<PEKeyBoards.size();i++)
        {
            if(PEKbdName.get(i).equals(name))
            {
                return true;
            }
        }
        // At ten keyboards the oldest still present, at index 0, is destroyed and removed from all
        // four lists before the new one is added; e.g. creating an eleventh drops the first.
        if(PEKeyBoards.size()>=10)
        {
            PEKeyBoards.get(0).destroy();
            PEKeyBoards.remove(0);
            PEKbdName.remove(0);
            PEKbdattr.remove(0);
            PEKbdinit.remove(0);
        }
        PEKeyBoard pe = new PEKeyBoard(PEcontext,name);
        PEEditTextAttrSet ps = new PEEditTextAttrSet();
        ps.name = name;
        PEKeyBoards.add(pe);
        PEKbdName.add(name);
        PEKbdattr.add(ps);
        PEKbdinit.add("False");
        return true;
    }

    @JavascriptInterface
    public void initPEKeyBoard(String name)
    {
        for(int i=0;i<PEKeyBoards.size();i++)
        {
            if(PEKbdName.get(i).equals(name))
            {
                // A second call for the same name returns here, so settings are passed to the
                // keyboard only once.
                if(PEKbdinit.get(i).equals("Ture"))
                    return;
                PEKeyBoards.get(i).initPESoftKeyBoard(PEKbdattr.get(i));
                PEKbdinit.set(i,"Ture");
                return;
            }
        }
    }

    @JavascriptInterface
    public void setUpdateInterface(String name,String funcName)
    {
        for(int i=0;i<PEKeyBoards.size();i++)
        {
            if(PEKbdName.get(i).equals(name))
            {
                PEKeyBoards.get(i).setWebViewUpdateFuncName(funcName);
                // Each update from the keyboard loads a javascript: URL that calls a page function
                // with the input string and an integer. For example, funcName "onKey", input "a"
                // and 3 give javascript:onKey("a",3). The function name used is the one the
                // keyboard passes to update, which shadows the argument of this method.
                PEKeyBoards.get(i).setUpdateInterface(new PEKeyBoardUpdateInterface() {
                    @Override
                    public void update(String funcName, String keyinput, int i) {
                        webView.loadUrl("javascript:"+funcName+"(\""+keyinput+"\","+i+")");
                    }
                });
                return;
            }
        }

    }

    @JavascriptInterface
    public void destroyKeyBoard(String name)
    {
        for(int i=0;i<PEKeyBoards.size();i++)
        {
            if(PEKbdName.get(i).equals(name))
            {
                // The same index is removed from all four lists so they stay aligned.
                PEKeyBoards.get(i).destroy();
                PEKeyBoards.remove(i);
                PEKbdName.remove(i);
                PEKbdattr.remove(i);
                PEKbdinit.remove(i);
                return;
            }
        }
    }

    @JavascriptInterface
    public void openKeyBoard(String name)
    {
        for(int i=0;i<PEKeyBoards.size();i++)
        {
            if(PEKbdName.get(i).equals(name))
            {
                PEKeyBoards.get(i).openPEKbd();
                return;
            }
        }
    }

    @JavascriptInterface
    public void clearKeyBoard(String name)
    {
        for(int i=0;i<PEKeyBoards.size();i++)
        {
            if(PEKbdName.get(i).equals(name))
            {
                PEKeyBoards.get(i).clear();
                return;
            }
        }
    }

    @JavascriptInterface
    public String getValue(String name,String encryptFactor)
    {
        for(int i=0;i<PEKeyBoards.size();i++)
        {
            if(PEKbdName.get(i).equals(name))
            {
                // encryptFactor is passed through unchanged, and the keyboard's result is
                // returned.
                return PEKeyBoards.get(i).getValue(encryptFactor);
            }
        }
        return null;
    }

    @JavascriptInterface
    public void setKeyBoardType(String name,short KeyboardType)
    {
        for(int i=0;i<PEKeyBoards.size();i++)
        {
            if(PEKbdName.get(i).equals(name))
            {
                // Changes only the stored settings object, which reaches the keyboard when
                // initPEKeyBoard passes it, so set this before that call.
                PEKbdattr.get(i).softkbdType = KeyboardType;
                return;
            }
        }
    }

    @JavascriptInterface
    public void setKeyBoardRandom(String name,boolean softkbdRandom)
    {
        for(int i=0;i<PEKeyBoards.size();i++)
        {
            if(PEKbdName.get(i).equals(name))
            {
                PEKbdattr.get(i).kbdRandom = softkbdRandom;
                return;
            }
        }
    }

    @JavascriptInterface
    public void setKeyBoardMode(String name,short softkbdMode)
    {
        for(int i=0;i<PEKeyBoards.size();i++)
        {
            if(PEKbdName.get(i).equals(name))
            {
                PEKbdattr.get(i).softkbdMode = softkbdMode;
                return;
            }
        }
    }

    @JavascriptInterface
    public void setEncryptType(String name,int encryptType)
    {
        for(int i=0;i<PEKeyBoards.size();i++)
        {
            if(PEKbdName.get(i).equals(name))
            {
                PEKbdattr.get(i).encryptType = encryptType;
                return;
            }
        }
    }

    @JavascriptInterface
    public void setMaxLength(String name,int maxLength)
    {
        for(int i=0;i<PEKeyBoards.size();i++)
        {
            if(PEKbdName.get(i).equals(name))
            {
                PEKbdattr.get(i).maxLength = maxLength;
                return;
            }
        }
    }

    @JavascriptInterface
    public void setMinLength(String name,int minLength)
    {
        for(int i=0;i<PEKeyBoards.size();i++)
        {
            if(PEKbdName.get(i).equals(name))
            {
                PEKbdattr.get(i).minLength = minLength;
                return;
            }
        }
    }

    @JavascriptInterface
    public void setKeyBoardVibrator(String name,boolean softkbdVibrator)
    {
        for(int i=0;i<PEKeyBoards.size();i++)
        {
            if(PEKbdName.get(i).equals(name))
            {
                PEKbdattr.get(i).kbdVibrator = softkbdVibrator;
                return;
            }
        }
    }

    @JavascriptInterface
    public void setClearWhenOpenKbd(String name,boolean clearWhenOpenKbd)
    {
        for(int i=0;i<PEKeyBoards.size();i++)
        {
            if(PEKbdName.get(i).equals(name))
            {
                PEKbdattr.get(i).clearWhenOpenKbd = clearWhenOpenKbd;
                return;
            }
        }
    }

    @JavascriptInterface
    public void setWhenMaxCloseKbd(String name,boolean whenMaxCloseKbd)
    {
        for(int i=0;i<PEKeyBoards.size();i++)
        {
            if(PEKbdName.get(i).equals(name))
            {
                PEKbdattr.get(i).whenMaxCloseKbd = whenMaxCloseKbd;
                return;
            }
        }
    }

    @JavascriptInterface
    public void setAccept(String name,String accept)
    {
        for(int i=0;i<PEKeyBoards.size();i++)
        {
            if(PEKbdName.get(i).equals(name))
            {
                PEKbdattr.get(i).accept = accept;
                return;
            }
        }
    }

    @JavascriptInterface
    public void reSetEncryptType(String name,int encryptType)
    {
        for(int i=0;i<PEKeyBoards.size();i++)
        {
            if(PEKbdName.get(i).equals(name))
            {
                // Unlike setEncryptType, this writes both the stored settings and the live
                // keyboard, so it also takes effect after initialization.
                PEKbdattr.get(i).encryptType = encryptType;
                PEKeyBoards.get(i).reSetEncryptType(encryptType);
                return;
            }
        }
    }

    @JavascriptInterface
    public String getKeyBoardHash(String name)
    {
        for(int i=0;i<PEKeyBoards.size();i++)
        {
            if(PEKbdName.get(i).equals(name))
            {
                return PEKeyBoards.get(i).getHash();
            }
        }
        return null;
    }

    @JavascriptInterface
    public int getLength(String name)
    {
        for(int i=0;i<PEKeyBoards.size();i++)
        {
            if(PEKbdName.get(i).equals(name))
            {
                return PEKeyBoards.get(i).getLength();
            }
        }
        // -11 is returned only when no keyboard has this name; validity_check and getContentType
        // use the same value.
        return -11;
    }

    @JavascriptInterface
    public int validity_check(String name)
    {
        for(int i=0;i<PEKeyBoards.size();i++)
        {
            if(PEKbdName.get(i).equals(name))
            {
                return PEKeyBoards.get(i).validity_check();
            }
        }
        return -11;
    }

    @JavascriptInterface
    public void onSetEncryptFactor(String name,String encryptFactor)
    {
        for(int i=0;i<PEKeyBoards.size();i++)
        {
            if(PEKbdName.get(i).equals(name))
            {
                PEKeyBoards.get(i).setWEEncryptFactor(encryptFactor);
                return;
            }
        }
    }

    @JavascriptInterface
    public void onSetPublicKey(String name,String publicKey)
    {
        for(int i=0;i<PEKeyBoards.size();i++)
        {
            if(PEKbdName.get(i).equals(name))
            {
                PEKeyBoards.get(i).setPublicKey(publicKey);
                return;
            }
        }
    }

    @JavascriptInterface
    public void onSetEncryptPublicKey(String name,String publicKey)
    {
        for(int i=0;i<PEKeyBoards.size();i++)
        {
            if(PEKbdName.get(i).equals(name))
            {
                PEKeyBoards.get(i).setEncryptPublicKey(publicKey);
                return;
            }
        }
    }

    @JavascriptInterface
    public String onSetPublicKeyWithMD5(String name,String publicKey)
    {
        for(int i=0;i<PEKeyBoards.size();i++)
        {
            if(PEKbdName.get(i).equals(name))
            {
                // Returns the keyboard's result for the key, or null below when no keyboard has
                // this name.
                return PEKeyBoards.get(i).setPublicKeyWithMD5(publicKey);
            }
        }
        return null;
    }

    @JavascriptInterface
    public String getContentDegree(String name)
    {
        for(int i=0;i<PEKeyBoards.size();i++)
        {
            if(PEKbdName.get(i).equals(name))
            {
                return PEKeyBoards.get(i).getContentDegree();
            }
        }
        return null;
    }

    @JavascriptInterface
    public int getContentType(String name)
    {
        for(int i=0;i<PEKeyBoards.size();i++)
        {
            if(PEKbdName.get(i).equals(name))
            {
                return PEKeyBoards.get(i).getContentType();
            }
        }
        return -11;
    }
}
