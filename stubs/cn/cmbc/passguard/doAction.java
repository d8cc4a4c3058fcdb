package cn.cmbc.passguard;

/**
 * Stand-in for the PassGuard SDK's keyboard show/hide callback (the SDK is not served here).
 */
public interface doAction {
    void doActionFunction();
}
