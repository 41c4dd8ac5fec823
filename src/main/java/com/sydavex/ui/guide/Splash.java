/*
 * Guide screen that shows three fragments in a pager, with a row of dots marking the current page.
 * On entry it hides the shared floating icon and clears appContext.isActive, which lets a later
 * BaseFloatActivity onResume show the icon again. The jump button ends the guide. Started without
 * the popwindow extra, it saves classic as the entry mode and opens MainActivity before finishing;
 * started from the popup's help button, it only finishes.
 */
package com.sydavex.ui.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.sydavex.commons.PrefUtils;
import com.sydavex.ui.MainActivity;
import com.sydavex.ui.R;
import com.sydavex.ui.base.BaseActivity;
import com.sydavex.widget.JazzyViewPager;

import java.util.ArrayList;
import java.util.List;

public class Splash extends BaseActivity implements View.OnClickListener {

    private JazzyViewPager viewPager;// 滑动的viewpager
    /**
     * Index of the selected page, kept in step by doUpdateScrollBarPosition.
     */
    private int currentCoverPosition = 0;
    private List<ImageView> pointImages;
    private LinearLayout point;
    private Button jumpBtn;
    private ArrayList<Fragment> fragmentlist;
    private String popWindowExtra;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        if (appContext.floatView != null) {
            appContext.floatView.setVisibility(View.INVISIBLE);
            appContext.isActive = false;
        }
        // Non-null only when started from the floating popup's help button, which passes
        // popwindow.
        popWindowExtra = getIntent().getStringExtra("popwindow");

        viewPager = (JazzyViewPager) findViewById(R.id.viewpager_main);
        point = (LinearLayout) findViewById(R.id.point);
        jumpBtn = (Button) findViewById(R.id.jumpButton);
        jumpBtn.setOnClickListener(this);
        initViewpager();
    }

    private void initViewpager() {
        fragmentlist = new ArrayList<Fragment>();
		Fragment first = new FirstFragment();
		Fragment second = new SecondFragment();
		Fragment last = new LstFragment();
		
		// Page order here sets the dot order: index 0, 1 and 2 map to first, second and last.
		fragmentlist.add(first);
    	fragmentlist.add(second);
    	fragmentlist.add(last);
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.FlipHorizontal);

        viewPager.setAdapter(new ViewpagerAdapter(getSupportFragmentManager(), fragmentlist));
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
        // initPoint must run first, because doUpdateScrollBarPosition indexes the pointImages list
        // it builds.
        initPoint();
        // 初始化中间viewpager
        doUpdateScrollBarPosition(0);
    }

    /**
     * Resets every dot to the plain drawable and then marks the given one, so position must be
     * below the page count; it is called with 0 at start and from onPageSelected, so the dots
     * follow swipes.
     */
    private void doUpdateScrollBarPosition(int position) {
        for (int i = 0; i < pointImages.size(); i++) {
            pointImages.get(i).setBackgroundResource(R.drawable.point);
        }
        pointImages.get(position).setBackgroundResource(R.drawable.point_selected);
        viewPager.setCurrentItem(position);
        currentCoverPosition = position;

    }

    /**
     * 初始化viewpager的小点
     */
    private void initPoint() {
        point.removeAllViews();
        pointImages = new ArrayList<ImageView>();
        for (int i = 0; i < fragmentlist.size(); i++) {
            ImageView pointImage = new ImageView(this);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // Dots are spaced by a 10 px right margin, and each dot's id is its page index.
            params.rightMargin = 10;
            pointImage.setLayoutParams(params);
            pointImage.setBackgroundResource(R.drawable.point);
            pointImage.setId(i);
            point.addView(pointImage);
            pointImages.add(pointImage);
        }
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            doUpdateScrollBarPosition(position);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.jumpButton:
                // When opened from the popup, nothing is saved and no activity is started; finish
                // alone returns to the caller.
                if (popWindowExtra == null) {
                    PrefUtils.saveProgramEnter("classic");
                    nextActivity(MainActivity.class);
                }
                finish();
                break;
        }
    }

}
