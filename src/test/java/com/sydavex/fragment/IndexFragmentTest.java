package com.sydavex.fragment;

import static com.sydavex.ui.G2Support.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.sydavex.TestUtil;
import com.sydavex.app.AppContext;
import com.sydavex.bean.BaoLiao;
import com.sydavex.commons.PrefUtils;
import com.sydavex.ui.*;
import com.sydavex.ui.base.BaseActivity;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older home page, which nothing starts, hosted in a BaseActivity as MainActivity hosts the newer one. */
@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest {
    public static class Host extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout f = new FrameLayout(this);
            f.setId(R.id.fragment_container);
            setContentView(f);
            mFragmentManager.beginTransaction().add(R.id.fragment_container, new IndexFragment()).commit();
        }
    }

    @BeforeClass
    public static void server() {
        TestUtil.start();
    }

    static Intent opens(Host h, int id, Class<?> screen) {
        h.findViewById(id).performClick();
        Intent i = next();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /** A banner page is tapped; the detail screens wait for the server's item. */
    static Intent banner(Host h, int page, Class<?> screen) {
        ViewPager p = h.findViewById(R.id.scrollbars);
        p.setCurrentItem(page, false);
        waitFor("page", () -> p.findViewWithTag(page) != null);
        p.findViewWithTag(page).performClick();
        Intent[] got = new Intent[1];
        waitFor(screen.getSimpleName(), () -> (got[0] = next()) != null);
        assertEquals(screen.getName(), got[0].getComponent().getClassName());
        return got[0];
    }

    @Test
    @SuppressWarnings("unchecked")
    public void olderHomePage() throws Exception {
        PrefUtils.putCacheLoginState(false);
        Host h = Robolectric.buildActivity(Host.class).setup().get();
        waitFor("home data", () -> h.findViewById(R.id.gv_custom_layout) != null
                && ((GridView) h.findViewById(R.id.gv_custom_layout)).getAdapter() != null);
        assertEquals("都市早班车", ((TextView) h.findViewById(R.id.tv_dianbo1)).getText().toString());
        assertEquals("社区亲子运动会", ((TextView) h.findViewById(R.id.tv_huodong2)).getText().toString());
        assertEquals(3, ((ViewPager) h.findViewById(R.id.scrollbars)).getAdapter().getCount());

        int[] ids = {R.id.rl_bangnvlang, R.id.ll_pai, R.id.ll_yaoyiyao, R.id.ll_live, R.id.ll_huodong, R.id.rl_video};
        Class<?>[] to = {HelpLadyActivity.class, PaiActivity.class, ShakeActivity.class, LiveActivity.class,
                HuoDongActivity.class, VideoActivity.class};
        for (int i = 0; i < ids.length; i++) opens(h, ids[i], to[i]);
        assertEquals(0, opens(h, R.id.tv_baoliao, HelpLadyActivity.class).getIntExtra("type", -1));
        assertEquals(1, opens(h, R.id.tv_qiuzhu, HelpLadyActivity.class).getIntExtra("type", -1));
        for (int id : new int[] {R.id.rl_shop, R.id.rl_game, R.id.tv_huodong1, R.id.tv_dianbo1}) opens(h, id, Login.class);
        banner(h, 0, Login.class);

        LoginHelper.loginNewUser();
        String uid = ((AppContext) RuntimeEnvironment.getApplication()).user.getId();
        Map<String, String> web = (Map<String, String>) opens(h, R.id.rl_football, Web.class).getSerializableExtra("map");
        assertEquals("http://api.example/sydavex/mobile/premierleague/footbalStart?user_id=" + uid, web.get("url"));
        Map<String, Object> video = (Map<String, Object>) opens(h, R.id.tv_dianbo1, WebVideo.class)
                .getSerializableExtra("map");
        assertEquals("http://api.example/sydavex/mobile/program/toProgramVideoJsp?program_video_id=1", video.get("url"));

        // banners by type: 7 the integrate page, 1 a news tip, 2 a photo post; the active list: topic, event
        Map<String, Object> m = (Map<String, Object>) banner(h, 0, WebVideo.class).getSerializableExtra("map");
        assertEquals("http://api.example/sydavex/mobile/integrate?id=13", m.get("url"));
        BaoLiao tip = (BaoLiao) banner(h, 1, BaoLiaoDetailActivity.class).getSerializableExtra("baoliao");
        assertEquals("东湖路积水已排除，道路恢复通行（本台已报道）", tip.getContent());
        assertEquals(2, tip.getStatus());
        assertEquals("江滩的晚霞", ((BaoLiao) banner(h, 2, PaiDetailActivity.class).getSerializableExtra("pai")).getContent());
        h.findViewById(R.id.tv_huodong1).performClick();
        waitFor("topic", () -> TopicDetailActivity.class.getName().equals(nextClass()));
        h.findViewById(R.id.tv_huodong2).performClick();
        waitFor("event", () -> HuoDongDetailActivity.class.getName().equals(nextClass()));

        GridView grid = h.findViewById(R.id.gv_custom_layout);
        grid.getAdapter().getView(0, null, grid).performClick();
        Map<String, Object> page = (Map<String, Object>) next().getSerializableExtra("map");
        assertEquals("http://api.example/sydavex/mobile/integrate?id=11&userid=" + uid + "&phone="
                + ((AppContext) RuntimeEnvironment.getApplication()).user.getMobile_phone_number(), page.get("url"));
    }
}
