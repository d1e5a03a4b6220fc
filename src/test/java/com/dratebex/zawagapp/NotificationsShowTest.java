package com.dratebex.zawagapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The notifications list opened from my menu: it loads, clears the badge, and each kind leads somewhere. */
public class NotificationsShowTest extends AppTestCase {

    @Test
    public void theNotificationsLoadClearTheBadgeAndEachKindLeadsToItsPlace() {
        login("yara");
        EntryTestCase.idle(1000);
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        ActivityController<BaseTabBar> app = Robolectric.buildActivity(BaseTabBar.class, MyMenuTest.started(start, BaseTabBar.class.getName())).setup();
        BaseTabBar bar = MessagesTest.online(app.get());
        TextView badge = ((TabLayout) bar.findViewById(R.id.sliding_tabs)).getTabAt(0).getCustomView().findViewById(R.id.badge);
        TestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE);

        // yara's notifications (the oldest, below any a visit of another test leaves), newest
        // first, and the tab each opens (or the screen it starts)
        String[] kinds = {"1", "2", "3", "4", "5", "8"};
        Object[] leadsTo = {2, UpgradeMain.class, Profile.class, 0, 1, Profile.class};
        for (int i = 0; i < kinds.length; i++) {
            View menu = MyMenuTest.myMenuTab(bar).getView();
            MyMenuTest.tap(menu.findViewById(R.id.NotificationsBTN));
            Intent opened = MyMenuTest.started(bar, NotificationsShow.class.getName());
            app.pause().stop();
            NotificationsShow list = Robolectric.buildActivity(NotificationsShow.class, opened).setup().get();
            RecyclerView rows = list.findViewById(R.id.reyclerview_notifications);
            TestSupport.waitFor(() -> rows.getAdapter().getItemCount() >= 6);
            int row = rows.getAdapter().getItemCount() - 6 + i;
            assertEquals("0", MyProperties.getInstance().BadgeNumNewNotifications);
            assertEquals(View.INVISIBLE, badge.getVisibility());

            rows.scrollToPosition(row);
            EntryTestCase.idle(1000); // drawn, and read
            MyMenuTest.tap(rows.getLayoutManager().findViewByPosition(row));
            assertTrue(list.isFinishing());
            app.restart().start().resume();
            EntryTestCase.idle(100);
            if (leadsTo[i] instanceof Integer) {
                assertEquals("kind " + kinds[i], leadsTo[i], bar.viewPager.getCurrentItem());
            } else {
                Intent next = MyMenuTest.started(bar, ((Class<?>) leadsTo[i]).getName());
                if (leadsTo[i] == Profile.class) assertEquals("38", next.getStringExtra("UserID"));
            }
            assertEquals("0", MyProperties.getInstance().MyMenuAfterNotificationJOB); // the job was taken (kind 5: by my list)
        }
    }
}
