/*
 * Draws a fixed-slot password box in place of the text: a stroked border, divider lines between
 * slots and one filled dot per entered character. The manager configures it by calling setOptions,
 * setAttr and setPubKey in that order. setOptions also registers a broadcast receiver that turns
 * keyboard messages into JavaScript events until onDestroy unregisters it.
 */
package com.melvitix.keyboard;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.melvitix.powerenter.PEEditText;
import com.melvitix.powerenter.PEEditTextAttrSet;
import com.facebook.react.bridge.ReactContext;

import java.util.HashMap;

public class PEPwdInput extends PEEditText {

    private int mPasswordNumber = 6;
    private Paint mPaint;
    /**
     * Recomputed on every draw from the current width, so a size change needs no extra handling.
     */
    private float mItemWidth;

    private int mBgColor = Color.parseColor("#111111");
    private float mBgSize = 1;
    private float mBgCorner = 0;

    private int mDivisionLineColor = Color.parseColor("#111111");
    private float mDivisionLineSize = 1;

    private int mPasswordColor = Color.parseColor("#111111");
    private float mPasswordRadius = 10;

    private String receiveAction = "com.melvitix.powerenter.action.Send_msg";
    private PEPwdInputReceiver receiver;

    public PEPwdInput(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    public PEPwdInput(Context context) {
        super(context);
        init();
    }

    private void init() {
        initPaint();
        // The view paints its own slots and dots in onDraw without calling super, so a caret would
        // have nothing to mark.
        setCursorVisible(false);
    }

    public void setValue(PEPwdInput editText, String value) {
        editText.setText(value);
    }

    public void setOptions(PEPwdInput editText, PEEditTextAttrSet attrSet) {
        // The view's context is cast to ReactContext to reach the current activity, which is
        // passed with the attribute set. The keyboard is then opened at once.
        editText.initialize(attrSet, ((ReactContext)editText.getContext()).getCurrentActivity());
        editText.openPEKbd();
        // 接收密码输入区提示信息
        // The receiver of an earlier options update is replaced, so one broadcast gives one event.
        if (receiver != null) {
            editText.getContext().unregisterReceiver(receiver);
        }
        // The receiver answers only broadcasts carrying this field's name, so several fields can
        // listen on the same action.
        receiver = new PEPwdInputReceiver(editText, attrSet.name);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(receiveAction);
        // On API 33 and above the receiver is registered as not exported, so only broadcasts from
        // this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            editText.getContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            editText.getContext().registerReceiver(receiver, intentFilter);
        }
    }

    public void setPubKey(PEPwdInput editText, String pubKey) {
        // Null and empty keys are skipped, and any key set earlier stays in place.
        if(!TextUtils.isEmpty(pubKey) && !"".equals(pubKey)) {
            editText.setPublicKey(pubKey);
        }
    }

    public void setAttr(PEPwdInput editText, HashMap<String, Object> attrSet) {
        // Empty when options is null: the current look stays.
        if (attrSet.isEmpty()) {
            return;
        }
        // passwordNumber arrives as an Integer and is unboxed. The sizes arrive as Doubles and go
        // through their string form into floats. Colour strings go through Color.parseColor, which
        // throws on a string it cannot parse.
        mPasswordNumber = (int)attrSet.get("passwordNumber");
        mPasswordRadius = Float.valueOf(attrSet.get("passwordRadius").toString());

        mPasswordColor = Color.parseColor((String) attrSet.get("passwordColor"));
        mDivisionLineColor = Color.parseColor((String) attrSet.get("divisionLineColor"));
        mDivisionLineSize = Float.valueOf(attrSet.get("divisionLineSize").toString());
        mBgColor = Color.parseColor((String) attrSet.get("bgColor"));
        mBgSize = Float.valueOf(attrSet.get("bgSize").toString());
        mBgCorner = Float.valueOf(attrSet.get("bgCorner").toString());
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);// 抗锯齿
        mPaint.setDither(true); // 防抖动
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float w = getWidth();
        // The width left after the dividers is shared evenly. At width 600 with 6 slots and 1px
        // dividers, each slot is (600 - 5) / 6 ≈ 99.17.
        mItemWidth = (w - (mPasswordNumber - 1) * mDivisionLineSize) / mPasswordNumber;
        drawBg(canvas);
        drawDivisionLine(canvas);
        drawHidePassword(canvas);
    }

    private void drawBg(Canvas canvas) {
        mPaint.setColor(mBgColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBgSize);
        // The border is inset by its stroke width on every side.
        RectF borderRect = new RectF(mBgSize, mBgSize, getWidth() - mBgSize, getHeight() - mBgSize);
        if (mBgCorner == 0) {
            canvas.drawRect(borderRect, mPaint);
        } else {
            canvas.drawRoundRect(borderRect, mBgCorner, mBgCorner, mPaint);
        }
    }

    private void drawHidePassword(Canvas canvas) {
        final int passLen = getText().length();
        mPaint.setColor(mPasswordColor);
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < passLen; i++) {
            // The dot centre of slot i is i dividers plus i slots, plus half a slot, shifted by
            // the border width. With the numbers above, slot 0 sits at 0 + 0 + 49.58 + 1 = 50.58.
            float cx = i * mDivisionLineSize + i * mItemWidth + mItemWidth / 2 + mBgSize;
            // getHeight() / 2 is integer division, so an odd height rounds down.
            float cy = getHeight() / 2;
            canvas.drawCircle(cx, cy, mPasswordRadius, mPaint);
        }
    }

    private void drawDivisionLine(Canvas canvas) {
        mPaint.setStrokeWidth(mDivisionLineSize);
        mPaint.setColor(mDivisionLineColor);
        for (int i = 0; i < mPasswordNumber - 1; i++) {
            // Divider i falls after i + 1 slots and i + 1 dividers. The first one sits at 1 +
            // 99.17 + 1 = 101.17 with those numbers.
            float startX = (i + 1) * mDivisionLineSize + (i + 1) * mItemWidth;
            startX += mBgSize;
            canvas.drawLine(startX, mBgSize, startX, getHeight() - mBgSize, mPaint);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager's destroy methods wrap this call in try/catch, so an exception here is
        // printed rather than stopping teardown.
        getContext().unregisterReceiver(receiver);
        receiver = null;
    }

}
