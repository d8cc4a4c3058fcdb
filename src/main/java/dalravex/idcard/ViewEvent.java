/*
 * Declares the events that a caller-supplied scan view receives during ID-card scanning, from
 * results and wrong-side reads to timeout, brightness, navigation and pause changes.
 */
package dalravex.idcard;

import dalravex.exocrengine.EXIDCardResult;

/**
 * 自定义view扫描界面的回调接口
 */
public interface ViewEvent {
    /** 识别到正确的一面；没有结果时为null */
    void onCardDetected(EXIDCardResult result);

    /** 识别到的是另一面 */
    void onRecoErrorWithWrongSide();

    void onTimeOut();

    /** 画面亮度 */
    void onLightChanged(float lux);

    void onBack();

    void onCameraDenied();

    void refreshScanViewByRecoContnueWithSide(boolean isFont);

    void onPauseRecognize();
}
