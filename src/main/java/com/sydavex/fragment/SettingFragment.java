/*
 * Settings screen fragment. After the activity is created, it binds two profile rows and nine
 * buttons to one shared click handler, and each resume redraws the nickname and avatar from the
 * user held in the activity's app context. Clicks open other screens (photo edit, info edit, mode
 * setting, about), or send logged-out users to Login for profile actions, or log out. Logging out
 * ends the session in the app context and revokes the social SDK's Sina and QQ authorisations. It
 * then clears the stored user and preference flags and restarts MainActivity.
 */
package com.sydavex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.sydavex.app.AppConfig;
import com.sydavex.commons.ImageLoaderUtils;
import com.sydavex.commons.PrefUtils;
import com.sydavex.ui.About;
import com.sydavex.ui.EditInfo;
import com.sydavex.ui.EditPhoto;
import com.sydavex.ui.Login;
import com.sydavex.ui.MainActivity;
import com.sydavex.ui.R;
import com.sydavex.ui.SetModule;
import com.sydavex.ui.Setting;
import com.sydavex.ui.base.BaseFragment;

import java.util.HashMap;

public class SettingFragment extends BaseFragment implements View.OnClickListener{  
	//设置
	private View view ;
	/**
	 * Profile rows. Tapping either one needs a logged-in user; otherwise Login opens instead.
	 */
	private RelativeLayout editHead,editNick;
	private ImageView photo;
	private TextView nickname;
	private Button editPassword,systemClear,systemEnterModule,systemPhotoSet,socialSetWeixin,socialSetTecent,socialSetSina,about,exit;
	
	/**
	 * Edit modes passed to EditInfo. Each constant name must also exist in Setting.EditType,
	 * because switchToEditInfo converts between the two by name.
	 */
	public enum EditType{EDIT_EMAIL,//编辑邮箱
		EDIT_PHONE, //编辑手机
		EDIT_PASSWORD,  //编辑密码
		EDIT_NAME,  //编辑姓名
	}
	/**
	 * Social SDK service used only by doLogout to revoke stored third-party authorisations.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login", RequestType.SOCIAL);
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_setting, container,  false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initalView looks views up through the view field set in onCreateView, so it must run
		// after that call.
		initalView();
	}
	
	private void initalView(){
		editHead = (RelativeLayout) view.findViewById(R.id.editHead);
		editNick = (RelativeLayout) view.findViewById(R.id.editNick);
		photo = (ImageView) view.findViewById(R.id.photo);
		nickname = (TextView) view.findViewById(R.id.nickname);
		editHead.setOnClickListener(this);
		editNick.setOnClickListener(this);
		
		
		editPassword = (Button) view.findViewById(R.id.editPassword);
		systemClear = (Button) view.findViewById(R.id.systemClear);
		systemEnterModule = (Button) view.findViewById(R.id.systemEnterModule);
		systemPhotoSet = (Button) view.findViewById(R.id.systemPhotoSet);
		socialSetWeixin = (Button) view.findViewById(R.id.socialSetWeixin);
		socialSetTecent = (Button) view.findViewById(R.id.socialSetTecent);
		socialSetSina = (Button) view.findViewById(R.id.socialSetSina);
		about = (Button) view.findViewById(R.id.about);
		exit = (Button) view.findViewById(R.id.exit);
		
		editPassword.setOnClickListener(this);
		systemClear.setOnClickListener(this);
		systemEnterModule.setOnClickListener(this);
		systemPhotoSet.setOnClickListener(this);
		socialSetWeixin.setOnClickListener(this);
		socialSetTecent.setOnClickListener(this);
		socialSetSina.setOnClickListener(this);
		about.setOnClickListener(this);
		exit.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no logged-in user, the name and avatar are left as they were.
		if(mActivity.appContext.user != null){
			if(!TextUtils.isEmpty(mActivity.appContext.user.nick_name)){
				nickname.setText(mActivity.appContext.user.nick_name);
			}else{
				// Setting empty text keeps an earlier user's nickname from staying on screen.
				nickname.setText("");
			}
			// Absolute portrait URIs load as they are. Anything else is treated as a
			// server-relative path and appended to the fixed server base, e.g. "/upload/a.jpg"
			// becomes base + "/upload/a.jpg". getUser_portrait_uri() must not return null here.
			if(mActivity.appContext.user.getUser_portrait_uri().contains("http://") || mActivity.appContext.user.getUser_portrait_uri().contains("https://")){
				ImageLoaderUtils.loaderImage(photo, mActivity.appContext.user.getUser_portrait_uri());
			}else{
				ImageLoaderUtils.loaderImage(photo, "http://app.example/sydavex" + mActivity.appContext.user.getUser_portrait_uri());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editHead:
			// The break inside the guard keeps the edit screen from also opening after Login.
			if (mActivity.appContext.user == null) {
				startActivity(new Intent(mActivity, Login.class));
				break;
			}
			Intent intent = new Intent(mActivity, EditPhoto.class);
			startActivity(intent);
			break;
		case R.id.editNick:
			if (mActivity.appContext.user == null) {
				startActivity(new Intent(mActivity, Login.class));
				break;
			}
			// The nickname editor is pre-filled with the current nick_name and passed no message.
			switchToEditInfo("修改昵称", "", mActivity.appContext.user.nick_name,EditType.EDIT_NAME);
			break;
		case R.id.editPassword:
			if (mActivity.appContext.user == null) {
				startActivity(new Intent(mActivity, Login.class));
				break;
			}
			BtnEditPassword();
			break;
		case R.id.systemClear:
			BtnSystemClear();
			break;
		case R.id.systemEnterModule:
			BtnSystemEnter();
			break;
		case R.id.systemPhotoSet:
			BtnSystemPhotoSet();
			break;
		case R.id.socialSetWeixin:
			BtnSocialSetWeixin();
			break;
		case R.id.socialSetTecent:
			BtnSocialSetTecent();
			break;
		case R.id.socialSetSina:
			BtnSocialSetSina();
			break;
		case R.id.about:
			BtnAbout();
			break;
		case R.id.exit:
			BtnExit();
			break;
		default:
			break;
		}
	}
	
	/**
	 * EditInfo reads title, msg, text and operation from one HashMap under the extra key "map",
	 * with the operation as a Setting.EditType.
	 */
	private void switchToEditInfo(String title,String msg,String text,EditType operation){
		Intent intent = new Intent(mActivity, EditInfo.class);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("title", title);
		map.put("msg", msg);
		map.put("text", text);
		// valueOf(name()) maps this fragment's enum onto Setting.EditType; a name missing there
		// throws IllegalArgumentException.
		map.put("operation", Setting.EditType.valueOf(operation.name()));
		intent.putExtra("map", map);
		startActivity(intent);
	}
	
	/****编辑密码*****/
	public void BtnEditPassword(){
		// Password editing passes empty text rather than any current value.
		this.switchToEditInfo("修改密码", "", "", EditType.EDIT_PASSWORD);
	}
	
	/****系统设置--清除缓存*****/
	public void BtnSystemClear(){
		System.out.println("=-----清除缓存点击事件");
	}
	
	/****系统设置--进入模式设置*****/
	public void BtnSystemEnter(){
		Intent intent = new Intent(mActivity, SetModule.class);
		startActivity(intent);
	}
	
	/****系统设置--设置图片质量*****/
	public void BtnSystemPhotoSet(){
		System.out.println("=-----设置图片质量点击事件");
	}
	
	/****社交设置--微信*****/
	public void BtnSocialSetWeixin(){
		System.out.println("=-----微信点击事件");
	}
	
	/****社交设置--QQ*****/
	public void BtnSocialSetTecent(){
		System.out.println("=-----qq点击事件");
	}
	
	/****社交设置--新浪微博*****/
	public void BtnSocialSetSina(){
		System.out.println("=-----sina点击事件");
	}
	
	/****关于*****/
	public void BtnAbout(){
		Intent intent = new Intent(mActivity, About.class);
		startActivity(intent);
	}
	
	/*****退出登陆*****/
	public void BtnExit(){
		doLogout();
	}
	
	
	private void doLogout() {
		// The session ends in the app context first, then the Sina and QQ authorisations are
		// revoked. Their listeners ignore the outcome, so it does not affect the rest of the
		// logout.
		mActivity.appContext.logout();
		mController.deleteOauth(mActivity, SHARE_MEDIA.SINA, new SocializeListeners.SocializeClientListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int arg0, SocializeEntity arg1) {
			}
		});

		mController.deleteOauth(mActivity, SHARE_MEDIA.QQ, new SocializeListeners.SocializeClientListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int arg0, SocializeEntity arg1) {
			}
		});
		// The persisted user record, the cached user info and both login-state flags are cleared,
		// and then the in-memory user is too.
		AppConfig.doDeleteUser(mActivity.getApplicationContext());
		PrefUtils.saveUserInfo("");
		PrefUtils.putCacheLoginState(false);
		PrefUtils.putThreeLoginState(false);
		mActivity.appContext.user = null;
		// The host activity is finished and MainActivity is started with CLEAR_TOP. If
		// MainActivity is already in the task, the activities above it are removed rather than a
		// new copy being stacked on top.
		mActivity.finish();
		Intent in = new  Intent(mActivity,MainActivity.class); 
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(in);
	}
}
