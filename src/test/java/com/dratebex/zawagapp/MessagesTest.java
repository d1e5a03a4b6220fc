/*
 * Exercises the messages tab, index 2 of BaseTabBar. The inbox loads in pages of 20; tapping an
 * unread thread opens MSGView and clears the tab badge; the outbox button toggles the list and its
 * titles; a long press starts selecting threads to delete. online first waits for the app's
 * socket. The list is then driven with synthetic touch events, and names reads what the rows show.
 * Later steps stop and restart the Volley queue to hold an inbox reply back until the outbox
 * shows, and run the main looper one task at a time so a row can be tapped before it is laid out.
 */
package com.dratebex.zawagapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.dratebex.zawagapp.LibsG.VolleyFiles.MySingleton;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/** The messages tab: inbox and outbox threads, opening one, deleting several. */
public class MessagesTest extends AppTestCase {

    /** Waits until the app's socket is up: the online members it asks for (after the badges) have arrived. */
    static BaseTabBar online(BaseTabBar bar) {
        // The online members page (index 3) clears RestOnlineUsers once the list it asked for over
        // the socket arrives, so that flag marks the socket as connected.
        OnlineUsers members = (OnlineUsers) bar.viewPager.getAdapter().instantiateItem(bar.viewPager, 3);
        // Each poll idles the main looper for 100 ms, so the app's delayed request gets to run
        // while waitFor keeps checking.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the app asks 900 ms after connecting
            return !members.RestOnlineUsers;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the counts it hands on 150 ms later
        return bar;
    }

    /** A finger on a row of the list: a tap, or a press held past the long-press time. */
    static void touch(RecyclerView list, int position, boolean hold) {
        // A second of idling lets this touch past the app's guard against quick repeat taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the double-tap guard
        touch(list, list.getLayoutManager().findViewByPosition(position), hold);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The finger on a row as the list shows it now. */
    static void touch(RecyclerView list, View row, boolean hold) {
        // The touch lands on the centre of the row. getX and getY are relative to the list, which
        // is where the events are dispatched.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for 800 ms runs past the system long-press timeout, so the list sees a long
        // press instead of a tap.
        if (hold) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // The up event keeps the down time of the down event, so both belong to one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The names the rows show, top to bottom. */
    static List<String> names(RecyclerView list, int nameId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A row that is off screen has no holder, so the list is scrolled to it and laid out
            // before its name is read.
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            if (h == null) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                h = list.findViewHolderForAdapterPosition(i);
            }
            out.add(((TextView) h.itemView.findViewById(nameId)).getText().toString());
        }
        // The list is left at the top, so later touches by position find the first rows laid out.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        return out;
    }

    @Test
    public void inboxPagesSwitchesToOutboxOpensAThreadAndDeletesSelectedOnes() throws Exception {
        BaseTabBar bar = online(MyMenuTest.startApp(this, "malek"));
        MessagesAll box = MyMenuTest.tab(bar, 2);
        View page = box.getView();
        RecyclerView list = page.findViewById(R.id.reyclerview_messageinboxoutbox);
        TextView badge = ((TabLayout) bar.findViewById(R.id.sliding_tabs)).getTabAt(2).getCustomView().findViewById(R.id.badge);
        // the inbox's first page; basel's unread thread counts on the badge (and reloads the inbox)
        TestSupport.waitFor(() -> badge.getText().toString().equals("1") && list.getAdapter().getItemCount() == 20);
        assertEquals(bar.getString(R.string.sender), ((TextView) page.findViewById(R.id.TOPTitle1_Messages)).getText().toString());

        list.scrollBy(0, 100); // the list's own first scroll is passed over
        // This scroll to the end asks for the inbox's second page.
        list.scrollBy(0, 100000);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 20); // the next page
        // all is the whole inbox after two pages; it sizes the list expected after two threads are
        // deleted.
        int all = list.getAdapter().getItemCount();

        List<String> inbox = names(list, R.id.SenderName_Messages);
        // basel's thread is found by name because its place depends on the server's sorting; his
        // user id is 31.
        int basel = inbox.indexOf("basel");
        list.scrollToPosition(basel);
        shadowOf(Looper.getMainLooper()).idle();
        View unread = list.getLayoutManager().findViewByPosition(basel).findViewById(R.id.IsRead_Messages);
        assertEquals(View.VISIBLE, unread.getVisibility());
        touch(list, basel, false);
        Intent chat = MyMenuTest.started(bar, MSGView.class.getName());
        assertEquals("31", chat.getStringExtra("UserID"));
        assertTrue(chat.getBooleanExtra("CanAddAttachment", false));
        // Opening the thread hides its unread mark at once, before MSGView has run.
        assertEquals(View.GONE, unread.getVisibility());
        // MSGView is built by hand so that it marks the thread read on the server, which then
        // clears the badge. It is destroyed afterwards so it doesn't keep running.
        ActivityController<MSGView> opened = Robolectric.buildActivity(MSGView.class, chat).setup();
        TestSupport.waitFor(() -> badge.getVisibility() == View.INVISIBLE); // read on the stand-in too
        opened.pause().stop().destroy();

        Button outbox = page.findViewById(R.id.Outbox_MessagesAll);
        TextView title = page.findViewById(R.id.TOPTitle1_Messages);
        // The two rounds leave the outbox in two ways. Switching to another tab and back resets
        // the list to the inbox; a second tap on the button toggles it back. While the outbox
        // shows, the button offers the inbox, and the other way round.
        for (int round = 0; round < 2; round++) {
            MyMenuTest.tap(outbox);
            TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
            assertEquals(List.of("reem"), names(list, R.id.SenderName_Messages));
            assertEquals(bar.getString(R.string.reciver), title.getText().toString());
            assertEquals(bar.getString(R.string.inbox_msgs), outbox.getText().toString());
            if (round == 0) { // leaving the tab: it shows the inbox again
                MyMenuTest.tab(bar, 4);
                MyMenuTest.tab(bar, 2);
            } else {
                MyMenuTest.tap(outbox);
            }
            TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 20);
            assertEquals(bar.getString(R.string.sender), title.getText().toString());
            assertEquals(bar.getString(R.string.outbox_msgs), outbox.getText().toString());
        }

        // the inbox's next page is answered after the outbox was asked for: it stays out of the outbox
        RequestQueue queue = MySingleton.getInstance(bar).getRequestQueue();
        // mCacheQueue is Volley's internal queue, where requests that may be cached wait first.
        // With the queue stopped, they stay there and can be drained out.
        BlockingQueue<Object> waiting = ReflectionHelpers.getField(queue, "mCacheQueue");
        List<Object> late = new ArrayList<>();
        // Stopping the queue keeps the next-page request from being sent, so it can be released
        // after the outbox has loaded.
        queue.stop();
        list.scrollBy(0, 100000);
        waiting.drainTo(late);
        assertFalse(late.isEmpty());
        queue.start();
        MyMenuTest.tap(outbox);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The held requests are put back, so the late inbox page is answered while the outbox
        // shows; the list must still hold only reem.
        waiting.addAll(late);
        TestSupport.answered(bar);
        assertEquals(List.of("reem"), names(list, R.id.SenderName_Messages));
        MyMenuTest.tap(outbox);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 20);

        list.scrollToPosition(0);
        // Row 0 is long-pressed to begin selecting, then row 1 is added with a plain tap.
        touch(list, 0, true); // a long press starts selecting
        touch(list, 1, false);
        list.scrollBy(0, 100000); // the next page: a tap as it arrives, before its rows are laid out
        // For up to 15 seconds, the looper runs one task at a time and stops as soon as the new
        // page's rows are counted, before the layout pass they ask for has run.
        for (long end = System.currentTimeMillis() + 15000; list.getAdapter().getItemCount() <= 20 && System.currentTimeMillis() < end; Thread.sleep(10)) {
            // a task at a time: the page's reply runs, the layout it asks for waits
            while (!shadowOf(Looper.getMainLooper()).isIdle() && list.getAdapter().getItemCount() <= 20) shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // NO_POSITION on the first child shows that the list still holds views not yet bound to
        // the new data; the tap that follows is on such a view.
        assertEquals(RecyclerView.NO_POSITION, list.getChildAdapterPosition(list.getChildAt(0)));
        touch(list, list.getChildAt(0), false);
        assertEquals(View.VISIBLE, page.findViewById(R.id.DeleteSelected_MessagesAll).getVisibility());
        MyMenuTest.tap(page.findViewById(R.id.DeleteSelected_MessagesAll));
        // After the delete the list reloads its first page: all minus the two deleted, capped at
        // 20. For example, with 27 threads 20 are shown, and with 21 threads 19.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == Math.min(all - 2, 20));
        List<String> left = names(list, R.id.SenderName_Messages);
        assertFalse(left.contains(inbox.get(0)));
        assertFalse(left.contains(inbox.get(1)));
        assertEquals(View.GONE, page.findViewById(R.id.DeleteSelected_MessagesAll).getVisibility());
    }
}
