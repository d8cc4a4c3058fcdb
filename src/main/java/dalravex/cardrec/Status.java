/*
 * Scan outcome passed to the callbacks; a timeout is reported as SCAN_FAILED.
 */
package dalravex.cardrec;

/**
 * 识别状态：成功、失败（含超时）、取消
 */
public enum Status {
	SCAN_SUCCESS, SCAN_FAILED, SCAN_CANCEL
}
