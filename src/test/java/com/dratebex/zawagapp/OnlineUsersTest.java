/*
 * Tests the online-members tab against a live socket. Peer objects log other members in from the
 * test; the tab's DataArray, counter, top cell, badge and ringtones are then checked as those
 * peers arrive, send chat messages and leave. State the tab keeps private, such as the related-id
 * list and the Ringtone fields, is read by reflection. peersLeave disconnects every peer after
 * each test, so a member still online can't turn up in the next test.
 */
package com.dratebex.zawagapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.Ringtone;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.LibsG.GlideApp;
import com.dratebex.zawagapp.View.OnlineUsersCellData;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The online tab: members from the socket, their logins, logouts and chats, and its sound options. */
public class OnlineUsersTest extends AppTestCase {

    @After
    public void peersLeave() {
        // Runs even when a test fails, so no socket stays connected into the next test.
        Peer.allLeave();
    }

    private static List<String> ids(OnlineUsers tab) {
        List<String> out = new ArrayList<>();
        // DataArray is the tab's model list in adapter order, so an id's index here is its row
        // position.
        for (OnlineUsersCellData row : tab.DataArray) out.add(row.UserID);
        return out;
    }

    /** The ids the online list came with, which the app sends back when it asks for more members. */
    private static List<String> related(OnlineUsers tab) {
        // Two reflective hops: the tab's OnlineUsers_JS field, then that object's
        // UsersOnlineReleated JSONArray.
        JSONArray ids = ReflectionHelpers.getField(ReflectionHelpers.getField(tab, "OnlineUsers_JS"), "UsersOnlineReleated");
        List<String> out = new ArrayList<>();
        // optString turns each entry into a string, so the ids compare equal with Peer.id whatever
        // JSON type the server used.
        for (int i = 0; i < ids.length(); i++) out.add(ids.optString(i));
        return out;
    }

    private static OnlineUsers onlineTab(AppTestCase test, String user) {
        ChatTest.sounds();
        BaseTabBar bar = MessagesTest.online(MyMenuTest.startApp(test, user));
        // Tab index 3 is the online tab. The badge checks below read the custom view of the same
        // tab.
        return MyMenuTest.tab(bar, 3);
    }

    private static boolean played(OnlineUsers tab, String sound) {
        // The field named by sound must hold a Ringtone. isPlaying tells whether the tab started
        // it.
        return ((Ringtone) ReflectionHelpers.getField(tab, sound)).isPlaying();
    }

    @Test
    public void membersComeWriteAndGoAndTheSoundsCanBeMuted() {
        // This peer is online before the app starts, so it comes in the first list rather than as
        // a login event.
        Peer reem = Peer.online("reem");
        OnlineUsers tab = onlineTab(this, "tamer");
        BaseTabBar bar = (BaseTabBar) tab.getActivity();
        View page = tab.getView();
        TextView count = page.findViewById(R.id.OnlineUsers_NumOnline), top = page.findViewById(R.id.OnlineUsers_TXTTOP);
        TestSupport.waitFor(() -> ids(tab).contains(reem.id));
        // The counter is read only after the first peer is listed. The later waits compare it with
        // before + 1 on a login and with before again on a logout.
        int before = Integer.parseInt(count.getText().toString());
        assertTrue(related(tab).contains(reem.id));

        Peer lina = Peer.online("lina"); // logs in: the top cell tells, with its sound
        // One wait covers both conditions, so the test goes on only once the row and the counter
        // both show the login.
        TestSupport.waitFor(() -> ids(tab).contains(lina.id) && count.getText().toString().equals(String.valueOf(before + 1)));
        assertEquals(bar.getString(R.string.user_enter_now), top.getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.DownArrowOnlineUsers).getVisibility());
        assertTrue(played(tab, "mpSoundNewUserLogin"));
        // Tapping the top cell puts its title back and scrolls until the new member's row is
        // completely visible.
        MyMenuTest.tap(page.findViewById(R.id.TOPCellOnlineUsers));
        assertEquals(bar.getString(R.string.online_users), top.getText().toString());
        assertTrue(tab.mLayoutManager.findLastCompletelyVisibleItemPosition() >= ids(tab).indexOf(lina.id));

        // Sent over the peer's own socket. ToID "35" addresses the message to the member logged
        // into the app.
        lina.emit("ChatSendMSG", "{\"ToID\":\"35\",\"MSG\":\"Hello tamer\",\"SeenID\":\"n1\",\"SentDate\":1}");
        TextView badge = ((TabLayout) bar.findViewById(R.id.sliding_tabs)).getTabAt(3).getCustomView().findViewById(R.id.badge);
        // A new message moves the sender's row to position 0 and sets the tab's badge to "1".
        TestSupport.waitFor(() -> ids(tab).indexOf(lina.id) == 0 && badge.getText().toString().equals("1"));
        assertEquals("1", tab.DataArray.get(0).NumNewMSGs);
        assertTrue(played(tab, "mpSoundRecive"));

        MyMenuTest.tap(tab.mLayoutManager.findViewByPosition(0).findViewById(R.id.StartChat_OnlineUsersCell));
        // The chat button must start MSGView with the sender's id and ComeFrom "OnlineUsers".
        Intent chat = MyMenuTest.started(bar, MSGView.class.getName());
        assertEquals(lina.id, chat.getStringExtra("UserID"));
        assertEquals("OnlineUsers", chat.getStringExtra("ComeFrom"));
        // Building the chat activity from the captured intent is what reads the messages. The wait
        // then sees the badge hidden and the row's count emptied to "".
        ActivityController<MSGView> opened = Robolectric.buildActivity(MSGView.class, chat).setup();
        TestSupport.waitFor(() -> badge.getVisibility() == View.INVISIBLE);
        assertEquals("", tab.DataArray.get(0).NumNewMSGs);
        opened.pause().stop().destroy();

        lina.leave();
        TestSupport.waitFor(() -> !ids(tab).contains(lina.id) && count.getText().toString().equals(String.valueOf(before)));
        // The related ids are copied after the first logout. After the second peer leaves, they
        // must equal that copy minus that one id, so no other id is dropped.
        List<String> others = related(tab);
        reem.leave();
        TestSupport.waitFor(() -> !ids(tab).contains(reem.id));
        others.remove(reem.id);
        assertEquals(others, related(tab)); // she alone leaves the ids

        // Three passes through the more-options dialog. Positive sets MuteNewLoginSound to "1",
        // negative sets MuteNewChatSound to "1", and a second positive sets the login mute back to
        // "".
        String[] prefs = {"MuteNewLoginSound", "MuteNewChatSound", "MuteNewLoginSound"};
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE};
        String[] values = {"1", "1", ""};
        for (int i = 0; i < 3; i++) {
            MyMenuTest.tap(page.findViewById(R.id.MoreOptions_OnlineUsers));
            MyMenuTest.press(MyMenuTest.dialog(), buttons[i]);
            assertEquals(values[i], MyPreferenceManager.getString(bar, prefs[i]));
        }
    }

    @Test
    public void aReusedCellShowsItsNewMembersDefaultPhoto() {
        // Both peers are online before the app starts, so both rows exist when the cell is
        // rebound.
        Peer sara = Peer.online("sara"), reem = Peer.online("reem"); // sara has a photo, reem the default one
        OnlineUsers tab = onlineTab(this, "tamer");
        TestSupport.waitFor(() -> ids(tab).contains(sara.id) && ids(tab).contains(reem.id));
        RecyclerView list = tab.mRecyclerView;
        int saraRow = ids(tab).indexOf(sara.id), reemRow = ids(tab).indexOf(reem.id);
        // The second peer's view holder is the cell that gets reused.
        RecyclerView.ViewHolder cell = list.findViewHolderForAdapterPosition(reemRow);
        RequestManager glide = GlideApp.with(tab.getActivity());
        // With requests paused, binding the cell to the first peer's row starts a photo load that
        // can't finish. Binding the cell back must then win over that late photo.
        glide.pauseRequests(); // sara's photo is still on its way when the cell is bound again
        list.getAdapter().bindViewHolder(cell, saraRow);
        list.getAdapter().bindViewHolder(cell, reemRow);
        glide.resumeRequests();
        // The first peer's own row still gets the photo once requests resume.
        ImageView saraPhoto = list.findViewHolderForAdapterPosition(saraRow).itemView.findViewById(R.id.ProfileIMG_OnlineUsersCell);
        TestSupport.waitFor(() -> MyMenuTest.showsPhotoFromServer(saraPhoto));
        ImageView reemPhoto = cell.itemView.findViewById(R.id.ProfileIMG_OnlineUsersCell);
        // getCreatedFromResId gives the resource the drawable was made from. The reused cell must
        // show the default R.drawable.woman, not the other member's photo.
        assertEquals(R.drawable.woman, shadowOf(reemPhoto.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aMemberWhoseTypeMayNotChatIsOfferedTheUpgrade() {
        Peer reem = Peer.online("reem");
        // This member is refused a chat, so the tap opens a dialog instead of MSGView.
        OnlineUsers tab = onlineTab(this, "wael");
        TestSupport.waitFor(() -> ids(tab).contains(reem.id));
        int row = ids(tab).indexOf(reem.id);
        MyMenuTest.tap(tab.mLayoutManager.findViewByPosition(row).findViewById(R.id.StartChat_OnlineUsersCell));
        AlertDialog why = MyMenuTest.dialog();
        assertEquals(tab.getString(R.string.cannt_chat_need_upgrade), MyMenuTest.dialogText(why));
        EntryTestCase.idle(1000); // a reader's pause: the app drops a second tap within 800 ms
        // The dialog's positive button must start UpgradeMain.
        MyMenuTest.press(why, AlertDialog.BUTTON_POSITIVE);
        MyMenuTest.started(tab.getActivity(), UpgradeMain.class.getName());
    }
}
