/*
 * Hosts five bottom tabs over one fragment container. Home, scan, seckill and more are radio
 * buttons in rg, while found is a separate ImageView. onCreate replays a cached login
 * asynchronously, checks for updates, and has initalView add all five fragments once;
 * switchFragment then hides or detaches everything and reveals the chosen fragment. tabSelect is
 * shared state: clicks set it before calling switchFragment, which reads it to pick the found
 * icon, and recoverTabSelect uses it to restore the group when a login is missing.
 */
package com.sydavex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sydavex.app.AppConfig;
import com.sydavex.bean.User;
import com.sydavex.commons.AssignValueForAttributeUtil;
import com.sydavex.commons.PrefUtils;
import com.sydavex.commons.RedirectUtils;
import com.sydavex.commons.UpdateManager;
import com.sydavex.ui.base.BaseTitleActivity;
import com.sydavex.ui.fragment.FoundFragment;
import com.sydavex.ui.fragment.IndexFragment;
import com.sydavex.ui.fragment.MoreFragment;
import com.sydavex.ui.fragment.ScanFragment;
import com.sydavex.ui.fragment.SeckillFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MainNewActivity extends BaseTitleActivity {

    /**
     * Here SCAN is 1 and FOUND is 2, and fragments is filled in that same order, so the constants
     * remain list indexes.
     */
    public static final int HOME = 0;

    public static final int SCAN = 1;

    public static final int FOUND = 2;

    public static final int SECKILL = 3;

    public static final int MORE = 4;
    
    /**
     * Static so the static mHandler could reach them; they are null until initalView runs.
     */
    private static RadioGroup rg;
    
    private static  RadioButton rbIndex;
    
   
    private static  RadioButton rbScan;
    
    private static  RadioButton rbSeckill;
    
    private static  RadioButton rbMore;
    
    /**
     * The found tab's trigger. It is not a radio button, so its selected look is its icon, swapped
     * in switchFragment, and choosing it clears the check in rg.
     */
    private ImageView foundImageView;
    
    private IndexFragment indexFragment;
    
    private FoundFragment foundFragment;
    
    private ScanFragment scanFragment;
    
    private SeckillFragment seckillFragment;
    
    private MoreFragment moreFragment;
    
    // 当前被选中的Tab index
    private int tabSelect = -1;

    /**
     * Reassigned by every switchFragment, so it holds only the most recently begun transaction.
     */
    private FragmentTransaction transaction = null;
    
    /**
     * Set from xiaodian_number only when the login response reports "success".
     */
    private String xiaodian;

    /**
     * Order is index, scan, found, seckill, more; refreshFragment detaches positions 1 and 2,
     * which are scan and found here.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>(); 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        
        // Only when a login is cached and getThreeLoginState is false is the stored user JSON
        // turned into appContext.user and sent to the server again; the request needs that user's
        // phone number and password.
        if(PrefUtils.getCacheLoginState() && !PrefUtils.getThreeLoginState()){
			if(PrefUtils.getCacheLoginState()){
				User user = new User();
				AssignValueForAttributeUtil.JsonToModel(PrefUtils.getUserInfo(), user);
				appContext.user = user;
				
			}
			// The reply arrives asynchronously, after the tabs below have been built.
			loginAndGetXiaoDian();
		}
        UpdateManager.getUpdateManager().checkAppUpdate(this, false);
        initalView();
    }

    private void initalView() {
        //底部组
        rg = (RadioGroup) findViewById(R.id.tabIndicators);
        
        oprationTabs();
        
        // One transaction adds all five fragments, so none is ever added twice during the
        // activity's life.
        transaction = mFragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        indexFragment = new IndexFragment();
        transaction.add(R.id.fragment_container, indexFragment);
        
        scanFragment = new ScanFragment();
        Bundle args = new Bundle();
        // The scan fragment receives "type" 3 in its arguments before it is added.
        args.putInt("type", 3);
        scanFragment.setArguments(args);
        transaction.add(R.id.fragment_container, scanFragment);
        
        foundFragment = new FoundFragment();
        transaction.add(R.id.fragment_container, foundFragment);
        
        seckillFragment = new SeckillFragment();
        transaction.add(R.id.fragment_container, seckillFragment);
        
        moreFragment = new MoreFragment();
        transaction.add(R.id.fragment_container, moreFragment);
        
        // Scan and found are detached, which drops their views until the next attach, while the
        // other three are only hidden and keep their views.
        transaction.hide(indexFragment).detach(scanFragment)
        		   .detach(foundFragment).hide(seckillFragment)
        		   .hide(moreFragment);
        
        transaction.commit();
        
        // The list positions must equal the tab constants, because refreshFragment works by
        // position.
        fragments.add(indexFragment);
        fragments.add(scanFragment);
        fragments.add(foundFragment);
        fragments.add(seckillFragment);
        fragments.add(moreFragment);
        tabSelect = HOME;
        // tabSelect is set before this call because switchFragment reads the field, not only its
        // argument, to choose the found icon.
        switchFragment(tabSelect);
        
    }

    @Override
    public void fillData() {
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /** onCreate总是新建并添加全部Fragment，所以不保存旧的：重建（如旋转屏幕）时从首页重新开始，不会恢复出重叠的第二份 */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    //判断back键,两次按下退出程序
    private long firstTime = 0;
    /**
     * The back key exits only on a second press within 2000 ms of the first. For example, presses
     * at 5,000 and 6,800 ms are 1,800 ms apart, so the process exits. Presses at 5,000 and 7,200
     * ms are 2,200 ms apart, so a new toast shows and 7,200 becomes the mark. Since firstTime
     * starts at 0, the first press always toasts. Other keys go to the superclass.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = secondTime;
            } else {
                System.exit(0);
            }
        return true;
        }else{
            return super.dispatchKeyEvent(event);
        }
    }
    
    /**
     * Binds the four radio buttons and the found ImageView to the same listener, so all five tabs
     * are handled in one place.
     */
    public void oprationTabs(){
        rbIndex = (RadioButton)findViewById(R.id.tabIndexButton);
        rbScan = (RadioButton)findViewById(R.id.tabScanButton);
        rbSeckill = (RadioButton)findViewById(R.id.tabSeckillButton);
        rbMore = (RadioButton)findViewById(R.id.tabMoreButton);
        foundImageView = (ImageView)findViewById(R.id.foundImageView);
        rbIndex.setOnClickListener(radioListener);//绑定单选点击事件
        rbScan.setOnClickListener(radioListener);//绑定单选点击事件
        rbSeckill.setOnClickListener(radioListener);//绑定单选点击事件
        rbMore.setOnClickListener(radioListener);//绑定单选点击事件
        foundImageView.setOnClickListener(radioListener);
    }
    /**
     * 底层Tab 点击事件
     */
    private View.OnClickListener radioListener =new View.OnClickListener(){
        // Each tab switches only when it differs from tabSelect, and tabSelect is always set
        // before switchFragment runs.
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.tabIndexButton:
                    if (tabSelect != HOME) {
                        tabSelect = HOME;
                        switchFragment(HOME);
                    }
                    break;
               
                case R.id.tabScanButton:
                	// Scan and seckill need a login. The tapped button is already checked when
                	// onClick runs, so without a login recoverTabSelect restores the previous
                	// check and the login screen opens, with tabSelect unchanged.
                	if(RedirectUtils.isLogin()){
	                	if (tabSelect != SCAN) {
	                        tabSelect = SCAN;
	                        switchFragment(SCAN);
	                    }
                	}else{
                		recoverTabSelect(tabSelect);
                		nextActivity(Login.class);
                	}
                    break;
                case R.id.tabSeckillButton:
                	if(RedirectUtils.isLogin()){
	                	if(tabSelect != SECKILL){
	                		tabSelect = SECKILL;
	                		switchFragment(SECKILL);
	                	}
                	}else{
                		recoverTabSelect(tabSelect);
                		nextActivity(Login.class);
                	}
                    break;
                case R.id.tabMoreButton:
                	if(tabSelect != MORE){
                		tabSelect = MORE;
                		switchFragment(MORE);
                	}
                    break;
                // The found ImageView is matched by its own id, since it is not one of the radio
                // buttons.
                case R.id.foundImageView:
                	if(tabSelect != FOUND){
                		tabSelect = FOUND;
                		switchFragment(FOUND);
                	}
                break;
                // An unknown view id always falls back to home, even when home is already showing.
                default:
                    tabSelect = HOME;
                    switchFragment(HOME);
                    break;
            }
            // Runs after every click, whichever tab was tapped, including taps refused for lack of
            // a login.
            indexFragment.scrollToTop();

        }
    };
    
    /**
     * Restores the group's check for the given tab. The parameter shadows the field, and -1
     * matches no case, so the group is left alone.
     */
    private void recoverTabSelect(int tabSelect){
    	switch (tabSelect) {
        case HOME:
            rg.check(R.id.tabIndexButton);
            break;
        case SCAN:
            rg.check(R.id.tabScanButton);
            break;
        case SECKILL:
        	 rg.check(R.id.tabSeckillButton);
             break;
        case MORE:
        	rg.check(R.id.tabMoreButton);
            break;
        // Found has no radio button, so returning to it clears every check in the group.
        case FOUND:
            rg.clearCheck();
            break;
        }
    	
    }
    
    /**
     * Starts a new transaction: refreshFragment first hides or detaches all five fragments, then
     * the selected one is shown or attached. For example, going from FOUND to SECKILL detaches
     * scan and found, hides the others, resets the found icon, then shows seckill.
     */
    private void switchFragment(int selected) {
        transaction = mFragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        
        refreshFragment(transaction);
        // The icon is chosen from the field tabSelect, so callers must update it before calling;
        // otherwise the icon reflects the previous tab.
        if(tabSelect != FOUND){
        	foundImageView.setImageResource(R.drawable.ico_found_n);
        }else{
        	foundImageView.setImageResource(R.drawable.ico_found_n_active);
        }
        
		switch (selected) {
			case HOME:
			    transaction.show(indexFragment);
			    break;
			case FOUND:
				// Choosing found unchecks every radio button, so no other tab looks selected.
				rg.clearCheck();
			    transaction.attach(foundFragment);
			    break;
			case SCAN:
			    transaction.attach(scanFragment);
			    break;
			case SECKILL:
				transaction.show(seckillFragment);
				break;
			case MORE:
				transaction.show(moreFragment);
				break;
        }
        
        // The commit is scheduled, not run immediately, so the fragments change after this method
        // returns.
        transaction.commit();
    }

	/**
	 * Detaches positions 1 and 2 (scan and found) and hides the rest, mirroring initalView;
	 * changing the list order would apply hide and detach to the wrong fragments.
	 */
	private void refreshFragment(FragmentTransaction transaction) {
		for(int i=0;i<fragments.size();i++){
			if(i==1 || i==2){
				transaction.detach(fragments.get(i));
			}else{
				transaction.hide(fragments.get(i));
			}
		}
	}
	//用缓存的用户信息登录并获取xiaodian
  	public void loginAndGetXiaoDian(){
  		// Needs appContext.user to be non-null, which onCreate ensures just before calling. The
  		// stored phone number and password are posted with is_encrypted set to 1.
  		RequestParams parmas = new RequestParams();
  		parmas.put("mobile_phone_number", appContext.user.getMobile_phone_number());
  		parmas.put("password", appContext.user.getPassword());
  		parmas.put("is_encrypted", 1);
  		AsyncHttpClient client = new AsyncHttpClient();
  		client.post("http://api.example:9080/sydavex/mobile/user/login", parmas, 
  			 new TextHttpResponseHandler() {
  			 
  			 // On "success", a non-"0" xiaodian_number opens DailyActivity with it as the
  			 // "xiaodian" extra. Any other result clears the stored user record, the user JSON,
  			 // the cached login flag and appContext.user. A malformed body throws JSONException,
  			 // which is printed, and the cache stays as it was.
  			 public void onSuccess(int arg0, Header[] arg1, String arg2) {
  					try {
  						JSONObject datas = new JSONObject(arg2);
  						if(datas.getString("result").equals("success")){
  							xiaodian = datas.getString("xiaodian_number");
  							if(!xiaodian.equals("0")){
  								Intent dailyIntent = new Intent(MainNewActivity.this, DailyActivity.class);
  								dailyIntent.putExtra("xiaodian", xiaodian);
  				  				startActivity(dailyIntent);
  							}
  						}else{
  							AppConfig.doDeleteUser(getApplicationContext());
  							PrefUtils.saveUserInfo("");
	  						PrefUtils.putCacheLoginState(false);
	  						appContext.user = null;
  						}
  					} catch (JSONException e) {
  						e.printStackTrace();
  					}
  			 }
  				
  			// Failures only print a line; the cached login is kept.
  			@Override
  			public void onFailure(int arg0, Header[] arg1, String arg2,
  					Throwable arg3) {
  				System.out.println("失败");				
  			}
  	 	}); 
  	}
  	
  	/**
  	 * Messages sent here reach only the base Handler, so no tab changes through it.
  	 */
  	public static Handler mHandler = new Handler() {
  		@Override
  		public void handleMessage(Message msg) {
  			super.handleMessage(msg);
  		}
  	};
  	
  	
  	
}
