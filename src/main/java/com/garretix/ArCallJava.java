/*
 * After a media item finishes, either shows a dialog whose button opens a web page or opens the
 * page directly, using the bean for that item. The static context and arMediaBeans must be set
 * before playCompleted is called. playCompleted stores the chosen url in an instance field, and
 * startWeb reads it later, possibly when the dialog button is clicked.
 */
package com.garretix;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydavex.bean.ArMediaBean;
import com.sydavex.ui.HTML5Web;
import com.sydavex.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ArCallJava {


    public static Context context;
    public static ArrayList<ArMediaBean> arMediaBeans;
    /**
     * Holds the url of the last handled bean so the button listener can still reach it after
     * playCompleted returns.
     */
    private String url;

    public void showMessage(String msg) {
        Log.i("ArCallJava", "================播放完成！============" + msg);
    }


    // paramCallJavaTag 从1开始计数
    public void playCompleted(int paramCallJavaTag) {
        if (arMediaBeans != null && arMediaBeans.size() != 0) {
            // The tag is 1-based, so tag 1 reads index 0. A tag outside 1..size throws
            // IndexOutOfBoundsException.
            final ArMediaBean bean = arMediaBeans.get(paramCallJavaTag - 1);
            url = bean.getAr_url();
            String msg = bean.getAr_msg();
            String video = bean.getAr_video();
            // The dialog appears only when message, url and video are all non-empty.
            if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(video)) {
                /**
                 * 使用自定义的CustomDialog
                 */
                final Dialog dialog = new Dialog(context, R.style.CustomDialog);
                View view = View.inflate(context, R.layout.video_jump_dialog, null);
                dialog.setContentView(view);
                dialog.setCanceledOnTouchOutside(false); // 点击屏幕以外，不取消dialog
                dialog.setCancelable(true); // 默认点back，取消dialog
                ImageView del = dialog.findViewById(R.id.dialog_del);
                TextView tv = dialog.findViewById(R.id.dialog_text);
                ImageView btn = dialog.findViewById(R.id.dialog_btn);

                tv.setText(msg);
                // The dialog is dismissed first, then the page opens with the url stored above.
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        startWeb();
                    }
                });

                del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            } else if (!TextUtils.isEmpty(url) && TextUtils.isEmpty(video)) {
                startWeb();
            }
        }

    }


    /**
     * Passes a map of title, type "2" and url under the extra "map" to HTML5Web. It does nothing
     * when url is empty.
     */
    private void startWeb() {
        if (!TextUtils.isEmpty(url)) {
            HashMap<String, String> webHashMap = new HashMap<>();
            webHashMap.put("title", context.getResources().getString(R.string.tab_found_text));
            webHashMap.put("type", String.valueOf(2));
            webHashMap.put("url", url);
            Intent intent = new Intent(context, HTML5Web.class);
            intent.putExtra("map", webHashMap);
            context.startActivity(intent);
        }
    }

}
