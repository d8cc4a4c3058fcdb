package dalravex.bankcard;

import android.content.Context;

/**
 * Stand-in for the recognition vendor's bank-card module, which no registry serves: only the scan
 * call that the app makes. Like the engine stand-in (DALRAVEXEngine) it finds no card, so every
 * scan ends as failed, once.
 */
public class BankCardManager {
    public static final int CARD_CODE_FAIL = -1;

    public interface BankCallBack {
        void onRecFailed(int errorCode);
    }

    public static void recognize(BankCallBack callBack, Context context) {
        callBack.onRecFailed(CARD_CODE_FAIL);
    }
}
