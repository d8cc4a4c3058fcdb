package com.melvitix.powerenter;

/**
 * Stand-in for the PowerEnter SDK (not served here): the settings of one keyboard, plain fields.
 * The stand-in keyboard uses name, clearWhenOpenKbd, whenMaxCloseKbd, minLength, maxLength,
 * encryptType and accept (a pattern each typed character must match); the others are kept only.
 */
public class PEEditTextAttrSet {
    public String name;
    public boolean clearWhenOpenKbd = true;
    public short softkbdType = 1;
    public short softkbdMode;
    public boolean kbdRandom = true;
    public boolean kbdVibrator = true;
    public boolean whenMaxCloseKbd;
    public int minLength = 6;
    public int maxLength = 16;
    public int encryptType;
    public boolean inScrollView = true;
    public boolean immersiveStyle = true;
    public String accept = ".*";
}
