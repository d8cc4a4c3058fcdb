package com.cfca.mobile.sipcryptor;

/**
 * Stand-in for the PassGuard SDK's error of its secure input (the SDK is not served here).
 */
public class CodeException extends Exception {
}
