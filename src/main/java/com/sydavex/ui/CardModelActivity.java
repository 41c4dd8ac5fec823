/*
 * A card screen that shows one randomly drawn card at a time and opens the feature that card
 * stands for when tapped. On each creation it compares a stored date string with today's yyyyMMdd,
 * saves today and shows a first-entry toast when they differ. Cards come from a pool of eleven
 * drawables and are drawn without repeats until the pool empties and is rebuilt. Tapping the
 * surrounding area plays a frame animation and swaps in the next card after the animation's total
 * duration, and the isAnimFinish flag blocks new taps meanwhile. Back must be pressed twice within
 * two seconds to end the process.
 */
package com.sydavex.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sydavex.commons.PrefUtils;
import com.sydavex.commons.RedirectUtils;
import com.sydavex.commons.Util;
import com.sydavex.ui.base.BaseFloatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * 卡片插屏效果
 * 
 * 
 */
public class CardModelActivity extends BaseFloatActivity {

    // 动画图片
    private ImageView anim;

    // 卡片图片
    private ImageView img_card;
    // 图片id
    private int index = 0;
    /**
     * Drawable id of the card currently shown; the card click switch decides the target screen
     * from this value.
     */
    private int imgId = 0;
    /**
     * Pool of cards not yet drawn; getNextCard removes each drawn id and rebuilds the pool once it
     * is empty.
     */
    private ArrayList<Integer> cardId = null;

    // 动画
    private AnimationDrawable animationDrawable;

    // 触摸图片区域的块
    private RelativeLayout rl;
    /**
     * Cleared when an animation starts and set again by the delayed runnable, so taps during an
     * animation do nothing.
     */
    private boolean isAnimFinish = true;

    /**
     * Time of the last counted back press in milliseconds; starting at 0 makes the first press
     * always show the toast.
     */
    private long firstTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_model);
        String systemTime = Util.getSystemTime("yyyyMMdd");
        System.out.println("----systemTime----" + systemTime);
        // 得到上次存储的时间是否是当天时间,如果不是，表示今天这次进入是首次,显示提示
        if (!PrefUtils.getEnterTime().equals(systemTime)) {
            PrefUtils.saveEnterTime(systemTime);
            Toast.makeText(this, "今日首次登陆", Toast.LENGTH_SHORT).show();
        }

        // 初始化卡片
        initCard();

        // 动画
        anim = (ImageView) findViewById(R.id.anim);

        rl = (RelativeLayout) findViewById(R.id.rl_img_content);
        // 触摸屏幕播放动画
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAnimFinish) {
                    initAnim();
                }
            }
        });
        img_card = (ImageView) findViewById(R.id.img_card);

        // 首次进入默认显示图片
        getNextCard();
        // The card is set as the view's background, and the animation end sets it the same way.
        img_card.setBackgroundResource(imgId);
        img_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                switch (imgId) {
                    case R.drawable.card_bangnvlang:
                        intent = new Intent(CardModelActivity.this, HelpLadyActivity.class);
                        break;
                    case R.drawable.card_football:
                        // The football and shop cards need a logged-in user because their URLs
                        // include the user id; otherwise the login screen is opened instead.
                        if (RedirectUtils.isLogin()) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("title", "英超看手气");
                            map.put("url", "http://service.example/sydavex/mobile/premierleague/footbalStart?user_id="
                                    + appContext.user.getId());
                            intent = new Intent(CardModelActivity.this, Web.class);
                            intent.putExtra("map", map);
                        }
                        else {
                            intent = new Intent(CardModelActivity.this, Login.class);
                        }
                        break;
                    case R.drawable.card_game:
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("title", "游戏");
                        // Unlike the football and shop cards, this URL gets no user id appended.
                        map.put("url", "http://service.example/sydavex/mobile/hudong/toYouxiJsp?user_id=");
                        intent = new Intent(CardModelActivity.this, Web.class);
                        intent.putExtra("map", map);
                        break;
                    case R.drawable.card_huodong:
                        intent = new Intent(CardModelActivity.this, HelpLadyActivity.class);
                        break;
                    case R.drawable.card_live:
                        intent = new Intent(CardModelActivity.this, LiveActivity.class);
                        break;
                    case R.drawable.card_miaosha:
                        intent = new Intent(CardModelActivity.this, MiaoShaActivity.class);
                        break;
                    case R.drawable.card_pai:
                        intent = new Intent(CardModelActivity.this, PaiActivity.class);
                        break;
                    case R.drawable.card_qr:
                        intent = new Intent(CardModelActivity.this, SaoTaiBiaoActivity.class);
                        // Passes type 3 to SaoTaiBiaoActivity.
                        intent.putExtra("type", 3);
                        break;
                    case R.drawable.card_shop:
                        if (RedirectUtils.isLogin()) {
                            HashMap<String, String> map1 = new HashMap<String, String>();
                            map1.put("title", "商城");
                            map1.put("url", "http://service.example:8181/ec-web/login?userid="
                                    + appContext.user.getId());
                            intent = new Intent(CardModelActivity.this, Web.class);
                            intent.putExtra("map", map1);
                        }
                        else {
                            intent = new Intent(CardModelActivity.this, Login.class);
                        }

                        break;
                    case R.drawable.card_video:
                        intent = new Intent(CardModelActivity.this, VideoActivity.class);
                        break;
                    case R.drawable.card_yaoyiyao:
                        intent = new Intent(CardModelActivity.this, ShakeActivity.class);
                        break;
                }
                // Every drawable initCard adds has a case above, so intent is set for any card the
                // pool can produce.
                startActivity(intent);
            }
        });

    }

    public void initAnim() {
        // The guard is cleared before anything else so that clicks on rl are ignored until the
        // runnable resets it.
        isAnimFinish = false;
        anim = (ImageView) findViewById(R.id.anim);
        anim.setVisibility(View.VISIBLE);
        img_card.setVisibility(View.GONE);
        // The anim view's drawable must be an AnimationDrawable, or this cast throws.
        animationDrawable = (AnimationDrawable) anim.getDrawable();
        animationDrawable.start();

        // The delay is the sum of the per-frame durations; ten frames of 100 ms give a 1000 ms
        // wait before the card changes.
        int duration = 0;
        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
            duration += animationDrawable.getDuration(i);
        }

        Handler handler = new Handler();
        // The Handler is created on the UI thread, so the runnable can update views directly. It
        // draws the next card, hides the animation and re-enables taps.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getNextCard();
                anim.setVisibility(View.GONE);
                img_card.setBackgroundResource(imgId);
                img_card.setVisibility(View.VISIBLE);
                isAnimFinish = true;
            }
        }, duration);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = true;
        // Only a back-key down event is handled here and consumed by returning true; every other
        // event goes to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            // Presses at 10000 and 11500 ms are 1500 ms apart, which is not over 2000, so the
            // process exits. Presses at 10000 and 13000 ms are 3000 apart, so the toast shows
            // again and 13000 becomes the new reference.
            if (secondTime - firstTime > 2000) {
                Toast.makeText(CardModelActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = secondTime;
            }
            else {
                // Ends the whole process, not just this activity.
                System.exit(0);
            }
        }
        else {
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }

    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Because the dialog is not cancelable, back and outside taps cannot dismiss it; only its
        // two buttons close it.
        builder.setTitle("提示").setIcon(R.drawable.ic_launcher).setMessage("确定退出吗?").setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        System.exit(0);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog create = builder.create();
        create.show();
    }

    public void initCard() {
        // A new list is built each time, so refilling always restores all eleven cards.
        cardId = new ArrayList<Integer>();
        cardId.add(R.drawable.card_bangnvlang);
        cardId.add(R.drawable.card_football);
        cardId.add(R.drawable.card_game);
        cardId.add(R.drawable.card_huodong);
        cardId.add(R.drawable.card_live);
        cardId.add(R.drawable.card_miaosha);
        cardId.add(R.drawable.card_pai);
        cardId.add(R.drawable.card_qr);
        cardId.add(R.drawable.card_shop);
        cardId.add(R.drawable.card_video);
        cardId.add(R.drawable.card_yaoyiyao);
    }

    public void getNextCard() {
        Random ran = new Random();
        // nextInt(size) returns a value from 0 to size - 1. The size is at least 1 here, because
        // the pool is filled in onCreate and refilled as soon as it empties.
        index = ran.nextInt(cardId.size());
        imgId = cardId.get(index);

        // index is an int, so this removes by position rather than by value, which takes out
        // exactly the card just drawn.
        cardId.remove(index);

        // After eleven draws the pool is rebuilt, so each card appears once per eleven draws, and
        // the twelfth draw may repeat the eleventh.
        if (cardId.size() == 0) {
            initCard();
        }
    }
}
