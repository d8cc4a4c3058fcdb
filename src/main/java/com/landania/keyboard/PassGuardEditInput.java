package com.landania.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextWatcher;
import android.util.AttributeSet;

import cn.cmbc.passguard.PassGuardEdit;

import java.util.HashMap;

/**
 * Password box that paints its own frame, slot dividers and one dot per entered character over the
 * secure input field. All sizes are in pixels.
 */
public class PassGuardEditInput extends PassGuardEdit {

    private Paint mPaint;
    private int mPasswordNumber = 6; //密码默认数目,和一般的银行一样,6位,可以自己编辑
    private int mBgColor = Color.parseColor("#111111"); //整体边框颜色
    private float mBgSize = 1f;//整体边框大小
    private float mBgCorner = 0f;//整体边框圆角,如果不要圆角,改为0f,设置的大点会行程椭圆
    private int mDivisionLineColor = Color.parseColor("#111111"); //分割线颜色,密码之间的分割线
    private float mDivisionLineSize = 1f;//分割线大小
    private int mPasswordColor = Color.parseColor("#111111"); //密码颜色
    private float mPasswordRadius = 10f; //密码半径
    private float mPasswordItemWidth;
    TextWatcher mTextWatcher; // set by PassGuardEditInputManager.setOptions

    public PassGuardEditInput(Activity con) {
        super(con);
        init();
    }
    public PassGuardEditInput(Context con, AttributeSet at) {
        super(con, at);
        init();
    }

    private void init(){
        initPaint();
        setCursorVisible(false);
    }

    /**
     * 设置输出框的数字
     */
    public void setValue(PassGuardEditInput edit, String value) {
        edit.setText(value);
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
    }

    /**
     * Every key must be present. passwordNumber must hold an Integer, the other sizes may be any
     * number whose toString parses as a float, and colors must be strings Color.parseColor
     * accepts, else this throws. An empty map (options null) keeps the current values. The edit
     * argument is not used; the values go to this view.
     */
    public void setAttr(PassGuardEditInput edit, HashMap map) {
        if (map.isEmpty()) {
            return;
        }
        this.mPasswordNumber = (int) map.get("passwordNumber");
        this.mPasswordRadius =  Float.valueOf(map.get("passwordRadius").toString());
        this.mPasswordColor = Color.parseColor((String)map.get("passwordColor"));
        this.mDivisionLineColor = Color.parseColor((String)map.get("divisionLineColor"));
        this.mDivisionLineSize = Float.valueOf(map.get("divisionLineSize").toString());
        this.mBgColor = Color.parseColor((String)map.get("bgColor"));
        this.mBgSize = Float.valueOf(map.get("bgSize").toString());
        this.mBgCorner = Float.valueOf(map.get("bgCorner").toString());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Slot width is what remains after the dividers, split evenly. Example: width 600, 6 slots
        // and 1px lines give (600 - 5) / 6 ≈ 99.17. It is computed first because both divider and
        // dot positions use it; each later draw paints over the earlier ones.
        mPasswordItemWidth = ((getWidth() - (mPasswordNumber - 1) * mDivisionLineSize) / mPasswordNumber);
        // An empty field shows its hint (the placeholder); typed characters show only as dots.
        if (getText().length() == 0) {
            super.onDraw(canvas);
        }

        //画背景
        drawBg(canvas);
        //画分割线
        drawDivisionLine(canvas);
        //画显示的密码
        drawHidePassword(canvas);

    }

    // 画边框
    private void drawBg(Canvas canvas) {
        mPaint.setColor(mBgColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBgSize); //设置画笔的粗细
        // Inset by the stroke width so the stroke, centered on the rectangle edge, stays inside
        // the view.
        RectF mRectF = new RectF(mBgSize, mBgSize, getWidth() - mBgSize, getHeight() - mBgSize);
        //画圆角矩形,mBgCorner是圆角的弧度
        if(mBgCorner == 0) {
            canvas.drawRect(mRectF, mPaint);//画矩形
        }else {
            canvas.drawRoundRect(mRectF, mBgCorner, mBgCorner, mPaint);//画矩形
        }
    }


    // 画黑点
    private void drawHidePassword(Canvas canvas) {
        int length = getText().length();
        mPaint.setColor(mPasswordColor);
        mPaint.setStyle(Paint.Style.FILL);
        float cx,cy;
        // One dot per character; more characters than slots draw past the last slot.
        for (int i = 0; i < length; i++) {
            //内部填充
            cx = ((mDivisionLineSize * i) + (mPasswordItemWidth * i) + mPasswordItemWidth / 2) + mBgSize;
            // Integer division, so odd heights round down.
            cy = (getHeight() / 2);
            canvas.drawCircle(cx, cy, mPasswordRadius, mPaint);
        }
    }

    // 画分割线
    private void drawDivisionLine(Canvas canvas) {
        // Set here because drawBg left the stroke width at mBgSize; the style is still STROKE from
        // drawBg.
        mPaint.setStrokeWidth(mDivisionLineSize);
        mPaint.setColor(mDivisionLineColor);
        float startX,startY,stopX,stopY;
        for (int i = 0; i < mPasswordNumber - 1; i++) {
            startX = ((i + 1) * mDivisionLineSize) + ((i + 1) * mPasswordItemWidth) + mBgSize ;
            startY = mBgSize;
            stopX = ((i + 1) * mDivisionLineSize) + ((i + 1) * mPasswordItemWidth) + mBgSize;
            stopY = (getHeight() - mBgSize);
            canvas.drawLine(startX, startY, stopX, stopY, mPaint);
        }
    }

}
