package com.ixlefen.moviewplayer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.Random;

import logging.Logger;

/**
 * Draws one text or bitmap watermark. Its position is a percentage (0 to 100) of the range it can
 * move in. Modes 0 to 8 pin it to a 3x3 grid; mode 9 or higher blinks it every 5 seconds at a new
 * random spot.
 */
public class WaterMarkView extends View {
	
	// 메시지 핸들러. 
	private Handler handler;
	
	// 페인트.
	private Paint paint;
	
	// 텍스트 외곽선 페인트.
	private Paint outlinePaint;
	
	// 이미지 비트맵.
	private Bitmap bitmap;
	
	// 텍스트.
	private String text;
	
	// 워터마크 위치 x.
	private float posX = 0;
	
	// 워터마크 위치 y.
	private float posY = 0;

	// 워터마크 보임/감춤.
	private boolean visible = false;
	
	// 텍스트 외곽선 보임/감춤.
	private boolean hasOutline = false;

	// 워터마크 x좌표 위치값(0 ~ 100).
	private float randomX = 0;

	// 워터마크 y좌표 위치값(0 ~ 100).
	private float randomY = 0;
	
	// 텍스트 외곽선 x좌표 오프셋.
	private float outlineDx = 1;

	// 텍스트 외곽선 y좌표 오프셋.
	private float outlineDy = 1;

	// 텍스트나 비트맵 가로 크기.
	private float contentWidth = 0;
	
	// 텍스트나 비트맵 세로 크기.
	private float contentHeight = 0;
	
	// x좌표 이동 가능 범위.
	private float offsetX = 0;
	
	// y좌표 이동 가능 범위.
	private float offsetY = 0;
	
	// x 좌표 이동 여백.
	private float paddingX = 0;
	
	// y 좌표 이동 여백.
	private float paddingY = 0;
	
	// x축 여백 합계(여백 * 2 + 화면 가로 크기와 디스플레이 가로 크기 차이).
	private float extraWidth = 0;

	// y축 여백 합계(여백 * 2 + 화면 세로 크기와 디스플레이 세로 크기 차이).
	private float extraHeight = 0;
	
	// 핸들러 실행 여부.
	private boolean running = false;
	
	// 화면 가로 크기.
	private float screenWidth = 0;
	
	// 화면 세로 크기.
	private float screenHeight = 0;
	
	// 워터마크 고정 위치값 테이블. 화면 x, y축의 0, 50, 100 위치.
	private int[][] positionTable = {
			{  0,   0}, {50,   0}, {100,   0}, 
			{  0,  50}, {50,  50}, {100,  50}, 
			{  0, 100}, {50, 100}, {100, 100},
	};
	
	// 텍스트 크기(dp).
	final int sizeSmall = 10;
	final int sizeMedium = 20;
	final int sizeLarge = 30;
	
	private Context context;
	// 화면 크기와 디스플레이 크기 차이.
	private int diffX = 0, diffY = 0;
	// 핸들러 중지 여부.
	private boolean stopped = false;
	
	private boolean ready = false;
	
	private float baseX = 0, baseY = 0;
	
	public WaterMarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		setWillNotDraw(false);
	}
	
	public WaterMarkView(Context context) {
		super(context);
		
		this.context = context;
		setWillNotDraw(false);
	}
	
	private Display getDisplay(Context context) {
		return ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}
	
	/**
	 * 각종 값을 해당 위치값에 따라 동적 설정
	 */
	private void updatePosition(Canvas canvas) {

		measureContent();
		
		computeOffsets(canvas);

		
		// Maps the 0..100 value onto the movable range. With offsetX 900 and randomX 50, posX is
		// 450; with randomX 100 the content's right edge meets the range end.
		posX = offsetX * randomX / 100;
		posY = offsetY * randomY / 100;
		
		// drawText takes the baseline as y, so text alone is moved down by its size to keep its top
		// inside the range. A bitmap is drawn from its top-left and is not moved.
		posY += (text != null && bitmap == null) ? contentHeight : 0;
		
		// Keeps half the padding and size difference on each side. With paddingX 10 and diffX 40,
		// extraWidth is 60 and the content shifts 30 to the right.
		posX += extraWidth / 2;
		posY += extraHeight / 2;
	}
	
	/**
	 * handler 생성.
	 */
	private void startTimer() {
		visible = false;
		running = true;
		randomSet();
		
		// Only one handler exists at a time. Calling again while it runs only picks a new
		// position.
		if (handler == null){
			stopped = false;
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					
					// Each message flips visibility. When shown, randomSet picks a spot and
					// redraws; when hidden, invalidate erases it.
					visible = !visible;
					
					if (visible) {
						randomSet();
					}
					else {
						invalidate();
					}
					
					// The message re-sends itself, so clearing running or setting stopped ends the
					// cycle after the next delivery.
					if(running && !stopped){
						sendEmptyMessageDelayed(0, 5000);
					}
				}
			};
			handler.sendEmptyMessageDelayed(0, 5000);
		}
	}
	
	/**
	 * 이동 가능 범위 계산.
	 */
	private void computeOffsets(Canvas canvas) {
		// A negative difference counts as zero, so a view smaller than the display never widens
		// the range.
		extraWidth = (paddingX * 2) + (diffX < 0 ? 0 : diffX);
		extraHeight = (paddingY * 2) + (diffY < 0 ? 0 : diffY);
		
		// This goes negative when the content is wider or taller than the screen minus the
		// margins.
		offsetX = screenWidth - contentWidth - extraWidth;
		offsetY = screenHeight - contentHeight - extraHeight;
	}
	
	/**
	 * 텍스트나 비트맵 크기 계산.
	 */
	private void measureContent() {
		
		if (text != null) {
			contentWidth = paint.measureText(text);
			contentHeight = paint.getTextSize();
		}
		// Checked after the text, so when both are set the bitmap size wins.
		if (bitmap != null) {
			contentWidth = bitmap.getWidth();
			contentHeight = bitmap.getHeight();
		}
	}
	
	/**
	 * 텍스트 외곽선 페인트 생성.
	 * @param color
	 */
	private void setOutlineColor(String color) {
		if (outlinePaint == null)
			outlinePaint = new Paint();
		
		outlinePaint.setColor(Color.parseColor(color));
		
		hasOutline = true;
	}
	
	/**
	 * 타이머 등록.
	 */
	public void StartHandler() {
		// Restarts only a timer that was started and then cleared by endHandler.
		if(running && handler == null){
			stopped = false;
			startTimer();
		}
	}

	@Override
	 public void draw(Canvas canvas) {
	 super.draw(canvas);

	 if (visible) {
	 updatePosition(canvas);
			if (bitmap != null && text!= null) {
				canvas.drawBitmap(bitmap, posX, posY, paint);
				canvas.drawText(text, posX, posY, paint);
			}
			else if (bitmap != null) {
				canvas.drawBitmap(bitmap, posX, posY, paint);
			}
			else if (hasOutline) {
				if (outlinePaint != null) {
					outlinePaint.setStyle(Paint.Style.STROKE);
					outlinePaint.setTextSize(paint.getTextSize());
				}

				canvas.drawText(text, posX + outlineDx, posY + outlineDy, outlinePaint);
				canvas.drawText(text, posX, posY, paint);

			}
	 	else {
	 		canvas.drawText(text, posX, posY, paint);
	 	}

	 }

	}
	
	/**
	 * 핸들러 종료.
	 */
	public void endHandler() {
		// An already queued message is removed, so it is not delivered.
		if(handler != null){
			stopped = true;
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}
	
	/**
	 * 화면 최대 높이 반환.
	 */
	public int maxHeight(){
		return getDisplay(context).getHeight();
	}
	
	/**
	 * 화면 최대 가로폭 반환.
	 */
	public int maxWidth(){
		return getDisplay(context).getWidth();
	}
	
	
	/**
	 * 랜덤 위치값 설정.
	 */
	public void randomSet() {
		Random random = new Random();
	 
		// nextInt(101) yields 0 to 100 inclusive, the same range as positionTable.
		randomX = random.nextInt(100 + 1);
		randomY = random.nextInt(100 + 1);

		Logger.i("[ randomPosX : " + randomX + " randomPosY : " + randomY + " ]");

		invalidate();
	}
	
	/**
	 * 스크린 사이즈 설정
	 * @param width
	 * @param height
	 */
	public void screenSize(int width, int height){
		Logger.d("SCREEN_SIZE : " + width + " SCREEN_HEIGHT : " + height);
		screenWidth = width;
		screenHeight = height;
		
		// Positive when the screen given here is larger than the display.
		diffX = (int) (screenWidth - maxWidth());
		diffY = (int) (screenHeight - maxHeight());
		
		invalidate();
	}
	
	/**
	 * 이미지 워터마크.
	 * @param bitmap 이미지
	 * @param mode 모드
	 * @param padx x 좌표 여백
	 * @param pady y 좌표 여백
	 */
	public void warterMarkImg(Bitmap bitmap, int mode, int padx, int pady) {

		paint = new Paint();

		this.bitmap = bitmap;
		paddingX = padx;
		paddingY = pady;

		// Modes 0 to 8 index the table row by row: 0 is top-left, 4 is center and 8 is
		// bottom-right.
		if (mode < 9) {
			randomX = positionTable[mode][0];
			randomY = positionTable[mode][1];
		}
		else {
			startTimer();
		}

		visible = true;
		setWillNotDraw(false);
	}
	
	/**
	 * 문자열 워터마크
	 * @param text 텍스트
	 * @param mode 모드
	 * @param color 색
	 * @param size 사이즈
	 * @param padx x 좌표 여백
	 * @param pady y 좌표 여백
	 * @param outlineColor 외곽선 색
	 */
	public void warterMarkString(String text,  int mode, String color, int size, int padx, int pady, String outlineColor) {

		if(paint == null){
			paint = new Paint();
		}
		
		int realSize = sizeSmall;
		
		this.text = text;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor(color));
		
		switch (size) {
		case 1:
			realSize = sizeMedium;
			break;
		case 2:
			realSize = sizeLarge;
			break;
		case 0:
		default:
			realSize = sizeSmall;
			break;
		}

		// Converts dp to pixels. At density 2.0, medium (20 dp) becomes 40 px.
		realSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, realSize, getResources().getDisplayMetrics());

		paint.setTextSize(realSize);
	
		paddingX = padx;
		paddingY = pady;
		
		// Runs for every string watermark, so hasOutline is always true after this call.
		// Color.parseColor throws for a color string it cannot parse.
		setOutlineColor(outlineColor);

		if (mode < 9) {
			randomX = positionTable[mode][0];
			randomY = positionTable[mode][1];
		}
		else {
			startTimer();
		}
		
		// Set after startTimer, so a timed watermark shows first, then the first message hides it.
		visible = true;
		setWillNotDraw(false);
	}
}
