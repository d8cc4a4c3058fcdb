/*
 * Overlays the camera preview. It shades everything outside a detected four-corner quad, outlines
 * that quad, and draws the torch, back, optional photo and take-photo buttons, a rotated tip,
 * support text with a logo, and at most one centered error message. setActivity must be called
 * before the first draw, because onDraw calls the activity without a null check. After that,
 * callers push state through setQuad, setErrorInfo, setOrientation and clear, and drawViewfinder
 * or clear triggers a repaint that reads this state. Touches are hit-tested against rectangles
 * fixed in the constructor from the real screen size, so the layout does not follow later size
 * changes.
 */
package dalravex.cardrec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import dalravex.utils.LogUtils;

/**
 * This view is overlaid on top of the camera preview. It shades the area
 * outside the detected card quad and draws the control buttons, tips and
 * error hints.
 *
 */
public final class ViewfinderView extends View {
	private static final String TAG = ViewfinderView.class.getSimpleName();
	private CaptureActivity activity;
	/**
	 * Eight coordinates read as x,y pairs for four corners. The array is stored by reference in
	 * setQuad, so later writes to it by the caller show up on the next draw.
	 */
	private double[] vertexData;
	private float GUIDE_FONT_SIZE = 24;
	private String supportText = "本技术由示例科技支持";
	private int supportTextSize = 40;
	private int errorTipTextSize = 40;
	private String pointErrorText = "缺角，请放置到屏幕中间";
	private String angleErrorText = "变形过大，请放正一点";
	private String areaErrorText = "距离太远，请靠近屏幕一些";
	private String reflectiveErrorText = "图像有反光，请调整光线";
	private String foucesErrorText = "图像模糊，请调整距离";
	/**
	 * Holds one of the ORIENTATION_ constants and selects how onDraw rotates the error message.
	 * Any other value leaves the message unrotated.
	 */
	private int orientation;

	private static final long ANIMATION_DELAY = 100L;
	private static final int BUTTON_TOUCH_TOLERANCE = 20;
	private static final int BUTTON_WIDTH_HEIGHT = 60;
	private static final int OPAQUE = 0xFF;
	private static final float SUPPORT_FONT_SIZE = 22.0f;
	public static final int ORIENTATION_PORTRAIT = 3;
	public static final int ORIENTATION_LANDSCAPE_RIGHT = 2;
	public static final int ORIENTATION_LANDSCAPE_LEFT = 1;
	public static final int ORIENTATION_PORTRAIT_UPSIDE_DOWN = 4;
	private Context mContext;
	
	// controls
	private final Torch mTorch;
	private final Back mBack;
	private final Photo mPhoto;
	private Rect mTorchRect;
	private Rect mBackRect;
	private Rect mPhotoRect;
	private Rect mCameraRect;
	private final Drawable mTipDrawable;
	private Bitmap logo, takePhoto;

	
	private boolean mShowPhoto = false;

	// screen
	private float mScale = 1.0f;
	private int tipMarginTop = 400;
	private String tipText = "不要再相似背景环境使用";
	private int tipTextSize = 40;
	private int tipTextColor = 0xFFFFFF;
	private boolean mShowLogo = true; 

	private final Rect rect;
	private Point screen = null;

	/**
	 * Static, so the torch state is shared by every instance and by any other code that reads it.
	 * The constructor resets it to false.
	 */
	public static boolean bLight = false;
	
	private boolean isClose = false;
	private boolean isOut = false;
	private boolean isAngleError = false;
	private boolean isReflective = false;
	private boolean isFocusError = false;
	
	private Paint mPaint = new Paint();
	private Rect mBounds = new Rect();
	private Path mPath = new Path();
	private Path innerPath = new Path();

	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.mContext = context;
		screen = getRealScreenSize();
				
		// The padding is one twentieth of the screen width. For example, a 1080-pixel-wide screen
		// gives 54, so rect spans -54 to 1134 horizontally.
		int pagging = screen.x / 20;
		rect = new Rect(-pagging, -pagging, screen.x + pagging, screen.y + pagging);
		
		mShowPhoto = RecCardManager.getInstance().isShowPhoto();
		// Scales buttons relative to a 1.5 density. A device with density 3.0 gets 2.0, so each
		// 60-unit button is built at 120 pixels.
		mScale = getResources().getDisplayMetrics().density / 1.5f;
		
		// image
        int logoId = ViewUtil.getResourseIdByName(RecCardManager.getInstance().getPackageName(), "drawable", "dalravex_logo");
        logo = BitmapFactory.decodeResource(getResources(), logoId);  
        
        int takePhotoId = ViewUtil.getResourseIdByName(RecCardManager.getInstance().getPackageName(), "drawable", "dalravex_bt_takephoto");
        takePhoto = BitmapFactory.decodeResource(getResources(), takePhotoId);
        
		pointErrorText = RecCardManager.getInstance().getPointErrorText();
		areaErrorText = RecCardManager.getInstance().getAreaErrorText();
		angleErrorText = RecCardManager.getInstance().getAngleErrorText();
					
		mTorch = new Torch(BUTTON_WIDTH_HEIGHT*mScale, BUTTON_WIDTH_HEIGHT*mScale, context);
		mBack = new Back(BUTTON_WIDTH_HEIGHT*mScale, BUTTON_WIDTH_HEIGHT*mScale, context);
		mPhoto = new Photo(BUTTON_WIDTH_HEIGHT*mScale, BUTTON_WIDTH_HEIGHT*mScale, context);
		
		// The hit rectangles use the unscaled 60-pixel size and fixed centers. onDraw draws the
		// torch and back buttons 30 pixels further inward than these centers.
		mTorchRect = ViewUtil.rectGivenCenter(new Point(120, 60), BUTTON_WIDTH_HEIGHT, BUTTON_WIDTH_HEIGHT);
		mBackRect = ViewUtil.rectGivenCenter(new Point(120, screen.y - 60), BUTTON_WIDTH_HEIGHT, BUTTON_WIDTH_HEIGHT);
		mPhotoRect = ViewUtil.rectGivenCenter(new Point(120, (screen.y >> 1)), BUTTON_WIDTH_HEIGHT, BUTTON_WIDTH_HEIGHT);
		// The center x of screen.x - 500 + width/2 matches onDraw drawing the bitmap's left edge
		// at getWidth() - 500. The two agree only while the view spans the full real screen width.
		mCameraRect	= ViewUtil.rectGivenCenter(new Point(screen.x - 500 + (takePhoto.getWidth() / 2), screen.y / 2), takePhoto.getWidth(), takePhoto.getHeight());
		
		bLight = false;
		
		int tipDrawableId = ViewUtil.getResourseIdByName(RecCardManager.getInstance().getPackageName(), "drawable", "dalravex_view_tipsbackground");
		mTipDrawable = getResources().getDrawable(tipDrawableId);
		tipMarginTop = RecCardManager.getInstance().getTipMarginTop();
		tipText = RecCardManager.getInstance().getTipText();
		tipTextSize = RecCardManager.getInstance().getTipTextSize();
		tipTextColor = RecCardManager.getInstance().getTipTextColor();
	}
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 24 dp at density
	 * 2.0 gives 48.5, which becomes 48.
	 */
	public static int dip2px(Context context, float dpValue) {  
		final float scale = context.getResources().getDisplayMetrics().density;  
		return (int) (dpValue * scale + 0.5f);  
	}  
    
	/**
	 * Uses the same round-half-up truncation in reverse. For example, 100 px at density 3.0 gives
	 * 33.83, which becomes 33.
	 */
	public static int px2dip(Context context, float pxValue) {  
		final float scale = context.getResources().getDisplayMetrics().density;  
		return (int) (pxValue / scale + 0.5f);  
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		LogUtils.e("onDraw" + ":" + "onDraw");
		// Shading is drawn first, so the buttons, text and error message later in this method are
		// painted over it.
		if (this.vertexData != null) {// 四个角点都找到才画
			mPaint.reset();
			mPaint.setColor(Color.BLACK);
			mPaint.setAlpha(160);
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Style.FILL);
			drawQuad(canvas, this.vertexData, mPaint);
		}
		
		// photo
		if (mShowPhoto) {
			canvas.save();
			canvas.translate(mPhotoRect.exactCenterX(), mPhotoRect.exactCenterY());
			mPhoto.draw(canvas, mContext);
			canvas.restore();
		}
		
		// torch
		canvas.save();
		canvas.translate(mTorchRect.exactCenterX(), mTorchRect.exactCenterY() + 30);
		mTorch.draw(canvas, mContext);
		canvas.restore();

		// back
		canvas.save();
		canvas.translate(mBackRect.exactCenterX(), mBackRect.exactCenterY() - 30);
		mBack.draw(canvas, mContext);
		canvas.restore();
		
		if(RecCardManager.getInstance().isShowTip()) {
			canvas.save();
			mPaint.reset();
			mPaint.setTextAlign(Align.CENTER);
			mPaint.setColor(tipTextColor);
			mPaint.setTextSize(tipTextSize);
			// After the -90 rotation the text runs bottom to top. tipMarginTop therefore acts as
			// the horizontal distance from the left edge, and the text is centered on the view's
			// vertical midline.
			canvas.translate(tipMarginTop, getHeight() >> 1);
			canvas.rotate(-90);
			canvas.drawText(tipText, 0, 0, mPaint);
			canvas.restore();
		}
		if (activity.isShowTakePhoto()) {
			// draw take photo
			canvas.save();
			mPaint.reset();
			canvas.translate(getWidth() - 500, (getHeight() - takePhoto.getHeight()) >> 1);
			canvas.drawBitmap(takePhoto, 0, 0, mPaint);
			canvas.restore();
		}
		
		if(RecCardManager.getInstance().isShowLogo()) {
			canvas.save();
			mPaint.reset();
			mPaint.setTextAlign(Align.CENTER);
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(supportTextSize);
			canvas.translate(getWidth() - 150, getHeight() >> 1);
			canvas.rotate(-90);
			canvas.drawText(supportText, 0, 0, mPaint);
			// Treats each glyph as about as wide as the text size, so length times size/2
			// estimates half the width of the center-aligned text. Adding the logo width places
			// the logo just before the text's start in the rotated frame, and translationY centers
			// it roughly on the text line.
			int txtWith = supportText.length() * supportTextSize / 2;
			txtWith = logo.getWidth() + txtWith;
			int translationY = (logo.getHeight() + supportTextSize) >> 1;
			canvas.drawBitmap(logo, 0 - txtWith, 0 - translationY, mPaint);
			canvas.restore();
		
		}
		// The checks run in order, so later ones override earlier ones: isClose beats isOut, then
		// isAngleError, then isReflective, then isFocusError. For example, focus and reflection
		// errors together show the reflection text, and adding isClose shows the distance text
		// instead.
		String errorInfo = "";
		if(isFocusError){
			errorInfo = foucesErrorText;
		}
		if(isReflective){
			errorInfo = reflectiveErrorText;
		}
		if(isClose){
			errorInfo = areaErrorText;
		}else if (isOut) {
			errorInfo = pointErrorText;
		}else if(isAngleError){
			errorInfo = angleErrorText;
		}
		
		if(!errorInfo.equals("")){		
			mPaint.reset();
			mPaint.setColor(Color.RED);
			mPaint.setTextSize(errorTipTextSize);
			mPaint.setTextAlign(Align.CENTER);
			mBounds.set(0, 0, 0, 0);
	        // getTextBounds measures from a left origin regardless of alignment. Shifting left by
	        // half the width centers the box on x = 0, matching the center-aligned drawText.
	        mPaint.getTextBounds(errorInfo, 0, errorInfo.length(), mBounds);
	        mBounds.offset(-mBounds.width() / 2, 0);
	        
	        // Pads the background box by twice the text size on each side and half the text size
	        // above and below. At size 40 that is 80 pixels horizontally and 20 pixels vertically.
	        mBounds.set(mBounds.left - errorTipTextSize * 2, mBounds.top - (errorTipTextSize >> 1), mBounds.right + errorTipTextSize * 2, mBounds.bottom + (errorTipTextSize >> 1));   
	        canvas.save();
	        canvas.translate(getWidth() >> 1, getHeight() >> 1);
	        // Upside-down portrait turns the other way from portrait, as the two landscapes do.
	        switch (orientation) {
			case ViewfinderView.ORIENTATION_PORTRAIT:
				canvas.rotate(-90);
				break;
			case ViewfinderView.ORIENTATION_PORTRAIT_UPSIDE_DOWN:
				canvas.rotate(90);
				break;
			case ViewfinderView.ORIENTATION_LANDSCAPE_RIGHT:
				canvas.rotate(-180);
				break;
			case ViewfinderView.ORIENTATION_LANDSCAPE_LEFT:
				canvas.rotate(0);
				break;
			default:
				break;
			}
	        // The bounds were set relative to the origin, so after the translate and rotate the
	        // background and text stay centered on the view together.
	        mTipDrawable.setBounds(mBounds);
	        mTipDrawable.draw(canvas);
			canvas.drawText(errorInfo, 0, 0, mPaint);
			canvas.restore();
		}
	}
	
	/**
	 * Returns early when all eight coordinates are zero, which is the value meaning no quad was
	 * found.
	 */
	private void drawQuad(Canvas canvas, double[] vertex, Paint paint ) {
		if(vertex[0]==0 && vertex[1]==0 && vertex[2]==0 && vertex[3]==0 && vertex[4]==0 && vertex[5]==0 && vertex[6]==0 && vertex[7] == 0){
			return;
		}
		canvas.save();
		
		
		PointF p1 = new PointF((float)vertex[0], (float)vertex[1]);
		PointF p2 = new PointF((float)vertex[2], (float)vertex[3]);
		PointF p3 = new PointF((float)vertex[4], (float)vertex[5]);
		PointF p4 = new PointF((float)vertex[6], (float)vertex[7]);
		
		
		// One contour runs from the origin around the quad and back, then around the whole screen.
		// Under the default winding fill, the quad is left unshaded when its loop winds opposite
		// to the screen loop.
		mPath.reset();
		mPath.moveTo(0, 0);
		// The corners are joined in the order 1, 2, 4, 3, so the array's third and fourth corners
		// must be the diagonal pair for the outline not to cross itself.
		mPath.lineTo(p1.x, p1.y);
		mPath.lineTo(p2.x, p2.y);
		mPath.lineTo(p4.x, p4.y);
		mPath.lineTo(p3.x, p3.y);
		mPath.lineTo(p1.x, p1.y);
		mPath.lineTo(0, 0);				
		mPath.lineTo(0, screen.y);
		mPath.lineTo(screen.x, screen.y);
		mPath.lineTo(screen.x, 0);
		mPath.lineTo(0, 0);		
		mPath.setLastPoint(0, 0);		
		mPath.close();
		
		innerPath.reset();
		innerPath.moveTo(p1.x, p1.y);
		innerPath.lineTo(p2.x, p2.y);
		innerPath.lineTo(p4.x, p4.y);
		innerPath.lineTo(p3.x, p3.y);
		innerPath.lineTo(p1.x, p1.y);		
		innerPath.setLastPoint(p1.x, p1.y);		
		innerPath.close();
		
		// Drawing needs every coordinate to be nonzero. A corner lying exactly on the x = 0 or y =
		// 0 edge therefore skips both the shade and the outline.
		if(vertex[0]!=0 && vertex[1]!=0 && vertex[2]!=0 && vertex[3]!=0
		&&vertex[4]!=0 && vertex[5]!=0 && vertex[6]!=0 && vertex[7]!= 0){
			canvas.drawPath(mPath, paint);
			// The outline is white only when all five error flags are false, and red if any one of
			// them is set.
			if(!isAngleError && !isOut && !isClose && !isReflective && !isFocusError){
				paint.setColor(Color.WHITE);
			}else {
				paint.setColor(Color.RED);
			}
			paint.setAlpha(500);
			paint.setStrokeWidth(6);
			paint.setStyle(Style.STROKE);
			canvas.drawPath(innerPath, paint);

		}
		
	}

	public void drawViewfinder() {

		invalidate();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) { Rect touchBox = null;
		try {
			final int action = event.getAction() & MotionEvent.ACTION_MASK;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// A 20-by-20 box around the touch point lets a touch count when it falls slightly
				// outside a button's rectangle.
				touchBox = ViewUtil.rectGivenCenter(new Point((int)event.getX(), (int)event.getY()), BUTTON_TOUCH_TOLERANCE, BUTTON_TOUCH_TOLERANCE);

				// The buttons are tested in order, and the first rectangle that intersects wins.
				// The photo and take-photo areas also need their show flags to be set.
				if (mTorchRect != null && Rect.intersects(mTorchRect, touchBox)) {
					if (bLight){
						CameraManager.get().disableFlashlight();
						bLight = false;
					}else{
						CameraManager.get().enableFlashlight();
						bLight = true; 
					}
					postInvalidate();
				} else if (mBackRect != null && Rect.intersects(mBackRect, touchBox)) {
					// Sets the cancel status and notifies the manager before finishing the
					// activity, so the result is recorded before the screen closes.
					RecCardManager.getInstance().setStatus(Status.SCAN_CANCEL);
					RecCardManager.getInstance().nativeOnDetected();
					activity.finish();
				} else if (mPhotoRect != null && Rect.intersects(mPhotoRect, touchBox) && mShowPhoto) {
					activity.onPhotoBtnClickID();
				} else if (mCameraRect != null && Rect.intersects(mCameraRect, touchBox) && activity.isShowTakePhoto()) {
					activity.takePhoto();
				}
				
				break;
			default:
				return false;
			}
		} catch (NullPointerException e) {
			return false;
		}
		return false;
	}

	public void setActivity(CaptureActivity activity) {
		this.activity = activity;
	}

	public void setOrientation(int orientation){
		this.orientation = orientation;
	}

	public void setQuad(double[] vertex ){
		this.vertexData = vertex;

	}

	public void setErrorInfo(boolean isClose, boolean isOut, boolean isAngleError,boolean isReflective, boolean isFocusError) {
		this.isClose = isClose;
		this.isOut = isOut;
		this.isAngleError = isAngleError;
		this.isReflective = isReflective;
		this.isFocusError = isFocusError;
		
	}

	public void clear(){
		
		isClose = false;
		isOut = false;
		isAngleError = false;
		isReflective = false;
		isFocusError = false;
		
		postInvalidate();
		
		// Runs after the flags are reset, so in custom mode the manager is always told that all
		// five errors are false.
		if(RecCardManager.getInstance().isCustom()){
			RecCardManager.getInstance().imageOnError(isFocusError, isReflective, isClose, isOut, isAngleError, orientation);
		}
	}
	
	public void setbLight(boolean b_Light) {
		bLight = b_Light;
	}

	/**
	 * 获得屏幕真实宽高，取不到时使用 DisplayMetrics 的宽高
	 */
	public Point getRealScreenSize() {
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		int screenHeight = displayMetrics.heightPixels;
		int screenWidth = displayMetrics.widthPixels;
		// On API 14 to 16, the hidden raw-size methods are read through reflection. From API 17
		// on, getRealSize is used instead.
		if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
			try {
				screenHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
				screenWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
			} catch (Exception e) {

			}
		} else if (Build.VERSION.SDK_INT >= 17) {
			try {
				Point realSize = new Point();
				Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
				screenHeight = realSize.y;
				screenWidth = realSize.x;
			} catch (Exception e) {

			}
		}
		return new Point(screenWidth,screenHeight);
	}
}
