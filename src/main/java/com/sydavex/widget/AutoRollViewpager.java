/*
 * Shows a looping, auto-advancing carousel of images loaded from URLs, with one indicator dot per
 * image. setItems pads the URL list with a copy of the last item in front and a copy of the first
 * at the end, builds the pager adapter and dots, and starts a Handler loop that calls goToNextPage
 * every `time` ms. The page-change listener maps the two copy pages back onto their real pages, so
 * the dots and currentPosition always refer to real items. Touch state shared with the gesture
 * listener pauses advancing while a finger is down. setPointStyle, setDuration and setAuto should
 * be called before setItems, which reads them.
 */
package com.sydavex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sydavex.commons.ImageLoaderUtils;
import com.sydavex.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动滚动的viewpager
 */
@SuppressLint("ClickableViewAccessibility")
public class AutoRollViewpager extends RelativeLayout {

	private ViewPager viewPager;
	private LinearLayout points;

	private GestureDetector mDetector;

	/**
	 * Read once when the timer fires: when false, the runnable stops reposting, and a later
	 * setAuto(true) does not restart it until setItems is called again.
	 */
	private boolean isAuto = true;// 是否自动滚动
	private boolean isTouching = false;// 是否正在touch

	private int count;// 所有item个数
	private int currentPosition;// 当前的位置

	/**
	 * 小圆点样式
	 */
	private int image_point_normal = -544;
	/**
	 * The negative defaults act as "unset" markers that initPoints replaces with built-in
	 * drawables.
	 */
	private int image_point_show = -545;
	private int image_point_size = -546;

	/***
	 * 滚动的间隔时间 默认为2s
	 */
	private int time = 2000;

	/**
	 * Real index (1-based in the padded list) of the dot that is currently highlighted, so
	 * onPageSelected can reset it.
	 */
	private int lastPosition = 1;

	private Context context;

	/**
	 * 内部监听器
	 */
	public OnRollInnerEvent mListener;

	public AutoRollViewpager(Context context) {
		this(context, null);
	}

	public AutoRollViewpager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoRollViewpager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.RollViewPager, defStyle, 0);
		// Autoscroll defaults to on.
		isAuto = ta.getBoolean(R.styleable.RollViewPager_autoRoll, true);
		ta.recycle();
		init();
	}

	/**
	 * 初始化并增加RollViewPager的控制条
	 */
	private void init() {
		View.inflate(context, R.layout.auto_roll_viewpager, this);

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		points = (LinearLayout) findViewById(R.id.ll_point);
	}

	/**
	 * 设置items图片地址
	 * 
	 * @param items
	 */
	public void setItems(List<String> items) {
		// The items list must be non-empty. For A,B,C this gives C,A,B,C,A, so count is 5, real
		// pages sit at 1..3, and three dots are built.
		List<String> urls = new ArrayList<>();
        urls.add(items.get(items.size() - 1));
        urls.addAll(items);
        urls.add(items.get(0));
		viewPager.setAdapter(new RollPagerAdapter(urls));
		count = urls.size();

		initPoints();

		mDetector = new GestureDetector(context, new MyGestureListener());
		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager.setOnTouchListener(touchListener);

		// Reset before the manual call, because the dots were just rebuilt and the old index may
		// point past them; calling onPageSelected directly lights the first dot, since
		// setCurrentItem does not report the page it is already on.
		lastPosition = 1;
		pageChangeListener.onPageSelected(lastPosition);
		viewPager.setCurrentItem(lastPosition);

		// A second call replaces the roll that is already posted.
		mHandler.removeCallbacks(rollRunnalble);
		mHandler.postDelayed(rollRunnalble, time);
	}

	/**
	 * 自定义ViewPager默认状态下的小圆点的资源和显示的资源的小圆点
	 * 
	 * @param normalImage
	 *            默认状态下的小圆点的的资源
	 * @param showImage
	 *            显示的资源的小圆点。
	 * @param pointSize
	 *            设置指示点大小；默认大小为10dp
	 */
	public void setPointStyle(int normalImage, int showImage, int pointSize) {
		this.image_point_normal = normalImage;
		this.image_point_show = showImage;
		this.image_point_size = pointSize;
	}

	/**
	 * 设置滚动间隔时间
	 * 
	 * @param millionTime
	 *            毫秒
	 */
	public void setDuration(int millionTime) {
		time = millionTime;
	}

	/**
	 * 是否需要自动滚动
	 * 
	 * @param isAuto
	 */
	public void setAuto(boolean isAuto) {
		this.isAuto = isAuto;
	}

	/**
	 * 初始化底部小圆点
	 */
	private void initPoints() {
		int width;
		int height;

		// A size of zero or less falls back to 10dp. Both drawables are replaced together if
		// either one is unset, so a half-set style is discarded.
		if (image_point_size <= 0) {
			width = dip2px(context, 10f);
			height = width;
		} else {
			width = dip2px(context, image_point_size);
			height = width;
		}

		if(image_point_normal <= 0 || image_point_show <= 0){
			image_point_normal = R.drawable.cicle_gray;
			image_point_show = R.drawable.cicle_red;
		}
		points.removeAllViews();
		// One dot per real item, skipping the two copy pages; the right margin equal to the dot
		// width spaces the dots one dot apart.
		for (int i = 0; i < (count - 2); i++) {
			View point = new View(context);
			point.setBackgroundResource(image_point_normal);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
			params.setMargins(0, 0, width, 0);
			point.setLayoutParams(params);
			points.addView(point);
		}
	}

	public class RollPagerAdapter extends PagerAdapter {

		private List<String> items;

		public RollPagerAdapter(List<String> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((ImageView) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a new ImageView; destroyItem later removes that same object, which
			// isViewFromObject matches by identity.
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoaderUtils.loaderImage(imageView, items.get(position));
			container.addView(imageView);

			return imageView;
		}
	}

	/**
	 * currentPosition is already mapped into 1..count-2 by onPageSelected, so this usually
	 * advances by one. Reaching the trailing copy triggers the jump back to the real first page.
	 */
	protected void goToNextPage() {
		if (currentPosition < (count - 1))
			viewPager.setCurrentItem(currentPosition + 1);
		else
			viewPager.setCurrentItem(0);
	}

	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The listener returns false so the ViewPager still receives every event and can
			// swipe; the detector here only tracks touch-down and taps.
			mDetector.onTouchEvent(event);
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isTouching = false;
				break;
			default:
				break;
			}

			return false;
		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		// 滚动结束调用
		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			// Runs before the remap, so it clears the dot for the previous real page.
			points.getChildAt(lastPosition - 1).setBackgroundResource(image_point_normal);
			
			// Copy pages become their real twins. With count 5, position 0 becomes 3 (the real
			// last item) and position 4 becomes 1 (the real first).
			if(currentPosition == 0){
				currentPosition = count - 2;
			}
			if(currentPosition == (count - 1)){
				currentPosition = 1;
			}
			
			points.getChildAt(currentPosition - 1).setBackgroundResource(image_point_show);
			lastPosition = currentPosition;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		// 状态发生变化时调用
		@Override
		public void onPageScrollStateChanged(int state) {
			
			  /** SCROLL_STATE_IDLE 表示当前没有动画。 
			   SCROLL_STATE_DRAGGING 表示手指触屏拖动的情况。 
			    SCROLL_STATE_SETTLING 表示手指释放，屏幕自行运动的状态。*/
			if ((ViewPager.SCROLL_STATE_IDLE == state || ViewPager.SCROLL_STATE_DRAGGING == state)
					&& (currentPosition == 1 || currentPosition == (count - 2))) {
				// Once scrolling has stopped on a copy page, or a drag starts from one, this jumps
				// to the real page without animation, so the loop looks seamless. For example,
				// rolling from 3 to 4 sets currentPosition to 1, then this moves the pager to 1.
				viewPager.setCurrentItem(currentPosition, false);
			}
		}
	};

	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			isTouching = true;
			return false;
		}

		/**
		 * 点击事件
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Reports the padded adapter index, so the first real image is reported as 1, not 0.
			int position = viewPager.getCurrentItem();
			if (mListener != null) {
				mListener.clickView(position);
			}
			return true;
		}

	}

	private Runnable rollRunnalble = new Runnable() {

		@Override
		public void run() {
			if (isAuto) {
				if (!isTouching) {
					goToNextPage();
				}

				// Reposts even while touched, so advancing resumes on the next tick after release.
				mHandler.postDelayed(this, time);
			}
		}
	};

	/**
	 * Bound to the looper of the thread that constructs the view, so the roll runs on that thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * 取消滚动消息，释放资源
	 */
	public void destory() {
		// Stops the roll and drops the dots; setItems has to be called again to restart both.
		viewPager.setOnPageChangeListener(null);
		mHandler.removeCallbacks(rollRunnalble);

		points.removeAllViews();
	}

	/**
	 * 监听内部事件
	 * 
	 * @param mListener
	 */
	public void setOnInnerEventListener(OnRollInnerEvent mListener) {
		this.mListener = mListener;
	}

	public interface OnRollInnerEvent {
		public abstract void clickView(int which);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The +0.5 rounds to the nearest pixel; for example, 10dp at density 2.75 gives 27.5 + 0.5
		// = 28.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
