package com.netease.nis.quicklogin;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import java.util.UUID;

/**
 * Stand-in for NetEase's one-tap sign-in SDK (a sign-in service, not served here and not
 * rebuilt). It takes the phone number from the device's TelephonyManager instead of the
 * carrier's gateway; onePass then answers with a new token pair for that number, without a page.
 */
public class QuickLogin {
    private static final QuickLogin INSTANCE = new QuickLogin();

    private Context context;
    private UnifyUiConfig uiConfig;
    private String mobileNumber;

    public static QuickLogin getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String businessId) {
        this.context = context;
        this.mobileNumber = null;
    }

    public void setUnifyUiConfig(UnifyUiConfig uiConfig) {
        this.uiConfig = uiConfig;
    }

    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        String token = UUID.randomUUID().toString();
        String number = null;
        try {
            number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        } catch (SecurityException e) {
            listener.onGetMobileNumberError(token, e.getMessage());
            return;
        }
        if (TextUtils.isEmpty(number)) {
            listener.onGetMobileNumberError(token, "no phone number on this device");
        } else {
            mobileNumber = number;
            // Only the first three and last four digits are shown before sign-in.
            listener.onGetMobileNumberSuccess("stand-in", number.length() > 7
                    ? number.substring(0, 3) + "****" + number.substring(number.length() - 4) : number);
        }
    }

    public void onePass(QuickLoginTokenListener listener) {
        String token = UUID.randomUUID().toString();
        if (mobileNumber == null) {
            listener.onGetTokenError(token, "prefetchMobileNumber has found no number");
        } else {
            listener.onGetTokenSuccess(token, UUID.randomUUID().toString());
        }
    }

    public void quitActivity() {
        mobileNumber = null;
    }
}
