/*
 * Hosts a ScannFragment in fragment_container and passes it a "type" argument. The argument is
 * DRAW_QR_CORD when the launching intent asked for that mode, and DRAW_TAKE_ICON for any other or
 * missing type. The left button closes the screen.
 */
package com.sydavex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.sydavex.fragment.ScannFragment;
import com.sydavex.ui.base.BaseFloatActivity;
import com.sydavex.widget.DrawImageView;

public class SaoTaiBiaoActivity extends BaseFloatActivity {

    private ImageButton btn_left, btn_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saotaibiao);
        // Defaults to 0 when the extra is absent, which leads to the DRAW_TAKE_ICON branch unless
        // DRAW_QR_CORD itself equals 0.
        int type = getIntent().getIntExtra("type", 0);
        initnav();
        ScannFragment scannFragment = new ScannFragment();
        Bundle bundle = new Bundle();
        if (type == DrawImageView.DRAW_QR_CORD) {
            bundle.putInt("type", DrawImageView.DRAW_QR_CORD);
        } else {
            bundle.putInt("type", DrawImageView.DRAW_TAKE_ICON);
        }
        scannFragment.setArguments(bundle);
        // replace leaves exactly one scanner fragment in the container, even if one was already
        // attached.
        mFragmentManager.beginTransaction().replace(R.id.fragment_container, scannFragment).commit();
    }

    public void initnav() {
        btn_left = (ImageButton) findViewById(R.id.left);
        btn_right = (ImageButton) findViewById(R.id.right);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
