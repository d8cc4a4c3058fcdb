package com.melvitix.powerenter;

/**
 * Stand-in for the PowerEnter SDK (not served here): told of every change of a PEKeyBoard's input
 * with the page's function name, the masked input and its length.
 */
public interface PEKeyBoardUpdateInterface {
    void update(String funcName, String keyinput, int length);
}
