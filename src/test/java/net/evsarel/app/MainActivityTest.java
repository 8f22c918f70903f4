package net.evsarel.app;

import static net.evsarel.app.AppTestBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;

import net.evsarel.app.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host. It starts no server of its own: run alone, it talks to the stand-in
 * server started by the README's command, if one runs.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsThreeTabsAndThePostPages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentTabHost host = activity.findViewById(android.R.id.tabhost);
        waitFor(() -> activity.findViewById(R.id.pager) != null);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("最新", pager.getAdapter().getPageTitle(0));
        assertEquals("热门", pager.getAdapter().getPageTitle(1));
        assertEquals("附近", pager.getAdapter().getPageTitle(2));
        host.setCurrentTabByTag("explore");
        waitFor(() -> activity.findViewById(R.id.rl_shop) != null);
        host.setCurrentTabByTag("my");
        waitFor(() -> activity.findViewById(R.id.rl_setting) != null);
        assertNotNull(activity.findViewById(R.id.rl_user_unlogin));
    }
}
