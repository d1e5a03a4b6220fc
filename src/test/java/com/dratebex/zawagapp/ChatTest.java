/*
 * Tests the chat screen, MSGView, between the app's member and a second member who is a Peer, a
 * client on the socket. openFromInbox logs in, brings the member online, opens the inbox tab, taps
 * the other member's row and builds MSGView from the intent that tap started. Peers confirm what
 * the server passes on, such as typing, new messages and read receipts, and they also send their
 * own socket events. The tests cover paging, sending, read status, attachments, deleting by swipe,
 * the profile, emojis, blocking, deleting the conversation, the draft and a refused message.
 */
package com.dratebex.zawagapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.View.MSGViewCellData;
import com.vanniktech.emoji.EmojiPopup;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The chat (MSGView through Chat_JS) between the app's member and a second member on the socket. */
public class ChatTest extends AppTestCase {
    /**
     * Disconnects every peer after each test, so none is still online in the next one.
     */
    @After
    public void peersLeave() {
        Peer.allLeave();
    }

    /** Robolectric's media player plays only sounds it is told of: the chat's and online list's; rings heard. */
    static void sounds() {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        TestSupport.sounds(R.raw.sendchat, R.raw.recivechat, R.raw.new_login);
    }

    /** The app's member opens his chat with the other member from his inbox. */
    static ActivityController<MSGView> openFromInbox(AppTestCase test, String user, String other) {
        sounds();
        BaseTabBar bar = MessagesTest.online(MyMenuTest.startApp(test, user));
        MessagesAll box = MyMenuTest.tab(bar, 2);
        RecyclerView threads = box.getView().findViewById(R.id.reyclerview_messageinboxoutbox);
        // Waits until the threads have loaded, then finds the other member's row by its sender
        // name.
        TestSupport.waitFor(() -> threads.getAdapter().getItemCount() > 0);
        int row = MessagesTest.names(threads, R.id.SenderName_Messages).indexOf(other);
        // Scrolling first gives the row a view that the touch can reach.
        threads.scrollToPosition(row);
        MessagesTest.touch(threads, row, false);
        return Robolectric.buildActivity(MSGView.class, MyMenuTest.started(bar, MSGView.class.getName())).setup();
    }

    /** A finger drawn across a row to the right. */
    private static void swipeRight(RecyclerView list, View row) {
        // Starts 10 px inside the row's left edge, at its vertical middle.
        float x = row.getX() + 10, y = row.getY() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves with 10 ms between them each add a twelfth of the list width; for a width of
        // 1200 each step adds 100 px, and the lift comes at x + 1000.
        for (int step = 1; step <= 10; step++) {
            EntryTestCase.idle(10);
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + step * list.getWidth() / 12f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + list.getWidth() * 10 / 12f, y, 0));
        EntryTestCase.idle(1000); // the row slides out
    }

    private static MSGViewCellData last(MSGView chat) {
        // The newest message is kept at the end of mMessageList.
        return chat.mMessageList.get(chat.mMessageList.size() - 1);
    }

    private static String glyph(MSGView chat, int position) {
        RecyclerView list = chat.findViewById(R.id.reyclerview_message_list);
        list.scrollToPosition(position);
        // Idling lets RecyclerView lay out the row, so that its view holder exists when it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.IconStatus_MSGCell)).getText().toString();
    }

    @Test
    public void aConversationLoadsPagesAndCarriesTextsTypingAndReadStatusBothWays() {
        Peer salma = Peer.online("salma");
        MSGView chat = openFromInbox(this, "basel", "salma").get();
        // Of the 25 stored messages, the newest 20 load first; scrolling to the top loads the
        // other 5.
        TestSupport.waitFor(() -> chat.mMessageList.size() == 20); // the newest page of 25
        assertEquals("Chat line 25", last(chat).MSGBody);
        RecyclerView list = chat.findViewById(R.id.reyclerview_message_list);
        list.scrollBy(0, -10);
        list.scrollBy(0, -100000); // up to the oldest shown: the older page loads
        TestSupport.waitFor(() -> chat.mMessageList.size() == 25);
        assertEquals("Chat line 1", chat.mMessageList.get(0).MSGBody);

        EditText input = chat.findViewById(R.id.TheInput_chatbox);
        input.setText("Hello salma, this is basel");
        // Typing sends ChatWritingNow with "on" to the peer, from the app member's ID 31.
        assertEquals("on", salma.await("ChatWritingNow", e -> e.optInt("FromID") == 31).optString("Status"));
        MyMenuTest.tap(chat.findViewById(R.id.button_chatbox_send));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame draws the row before the reply
        assertEquals(26, chat.mMessageList.size()); // shown at once
        assertEquals("Hello salma, this is basel", last(chat).MSGBody);
        salma.await("ChatNewMSG", m -> m.optString("MSGBody").equals("Hello salma, this is basel"));
        // ReadStatus becomes "2" once the server has stored the message; the 26th row, at position
        // 25, then shows the matching glyph.
        TestSupport.waitFor(() -> "2".equals(last(chat).ReadStatus)); // stored: sent
        assertEquals("\uf046", glyph(chat, 25));
        String stored = salma.call("/API/ViewMSGs", "UserID=31").toString(); // stored once (the socket's and the API's send)
        // The first and last positions of the text being equal shows that it was stored only once.
        assertEquals(stored, stored.indexOf("Hello salma, this is basel"), stored.lastIndexOf("Hello salma, this is basel"));

        // When the peer reads the message, ReadStatus changes to "1".
        salma.emit("ChatReadMSGs", "{\"WithUserID\":\"31\"}"); // salma reads it
        TestSupport.waitFor(() -> "1".equals(last(chat).ReadStatus));

        salma.emit("ChatWriting", "{\"ToID\":\"31\",\"Status\":\"on\"}");
        TextView typing = chat.IsTyping;
        TestSupport.waitFor(() -> typing.getText().toString().equals(chat.getString(R.string.writing_now)));
        salma.emit("ChatSendMSG", "{\"ToID\":\"31\",\"MSG\":\"Hi basel\",\"SeenID\":\"d1\",\"SentDate\":1}");
        TestSupport.waitFor(() -> last(chat).MSGBody.equals("Hi basel"));
        // An incoming message clears the typing text; because the message is on screen, the server
        // tells the peer it was read.
        assertEquals("", typing.getText().toString());
        salma.await("ChatMSGsRead", r -> r.optString("ByUserID").equals("31")); // basel has it on screen
    }

    @Test
    public void anAttachmentASwipeTheMoreMenuTheProfileTheEmojisAndTheDraft() throws Exception {
        Peer hala = Peer.online("hala");
        ActivityController<MSGView> opened = openFromInbox(this, "samir", "hala");
        MSGView chat = opened.get();
        TestSupport.waitFor(() -> chat.mMessageList.size() == 3);

        MyMenuTest.tap(chat.findViewById(R.id.AddFileBTN)); // shown: the inbox allows attachments
        File notAnImage = File.createTempFile("notes", ".txt");
        notAnImage.deleteOnExit();
        Files.writeString(notAnImage.toPath(), "not an image");
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device, a text decodes to no image
        MyMenuTest.pick(chat, Uri.fromFile(notAnImage));
        // Choosing a file that does not decode as an image gives the image_size_big toast and
        // sends nothing.
        assertEquals(chat.getString(R.string.image_size_big), ShadowToast.getTextOfLatestToast());
        MyMenuTest.tap(chat.findViewById(R.id.AddFileBTN));
        MyMenuTest.pick(chat);
        // After a real pick, the message carries the uploaded file's name and a fixed symbol as
        // its body, and the peer receives that same file name.
        TestSupport.waitFor(() -> !last(chat).Attachment.isEmpty());
        assertEquals("\uD83D\uDCCE", last(chat).MSGBody);
        hala.await("ChatNewMSG", m -> m.optString("AttachedFile").equals(last(chat).Attachment));

        RecyclerView list = chat.findViewById(R.id.reyclerview_message_list);
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Swiping the oldest row deletes it: four messages after the attachment go back to three,
        // and the former second message becomes the first.
        swipeRight(list, list.getLayoutManager().findViewByPosition(0));
        TestSupport.waitFor(() -> chat.mMessageList.size() == 3);
        assertEquals(chat.getString(R.string.delete_by_sucess), ShadowToast.getTextOfLatestToast());
        assertEquals("Hello hala, how are you?", chat.mMessageList.get(0).MSGBody);

        MyMenuTest.tap(chat.findViewById(R.id.UserName_MSGView));
        Intent profile = MyMenuTest.started(chat, Profile.class.getName());
        // The profile opens for the peer's ID and is told it comes from MSGView.
        assertEquals("34", profile.getStringExtra("UserID"));
        assertEquals("MSGView", profile.getStringExtra("CallFrom"));
        opened.pause().stop(); // under the profile, then back: the conversation loads again
        opened.restart().start().resume();
        // On return the list is emptied at once and then filled again from the server.
        assertTrue(chat.mMessageList.isEmpty());
        TestSupport.waitFor(() -> chat.mMessageList.size() == 3);

        MyMenuTest.tap(chat.findViewById(R.id.ShowIcons)); // asks for the keyboard, then opens over it
        // A 900 px bottom system inset is applied as the keyboard's would be; the popup opens once
        // the screen has seen it.
        chat.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setSystemWindowInsets(Insets.of(0, 0, 0, 900)).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(((EmojiPopup) ReflectionHelpers.getField(chat, "emojiPopup")).isShowing());

        MyMenuTest.tap(chat.findViewById(R.id.More_MSGView));
        AlertDialog menu = MyMenuTest.dialog();
        // While the peer is not blocked, the menu's negative button offers to block.
        assertEquals(chat.getString(R.string.block_this_user_from_), menu.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        MyMenuTest.press(menu, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(MyMenuTest.dialogText(MyMenuTest.nextDialog(menu)).equals(chat.getString(R.string.blocked_success_user)));
        hala.emit("ChatSendMSG", "{\"ToID\":\"33\",\"MSG\":\"Still there?\",\"SeenID\":\"h1\",\"SentDate\":1}");
        // While blocked, the peer's send is answered with Sending "false"; after unblocking it is
        // answered with "1".
        assertEquals("false", hala.await("ChatMSGSent", r -> r.optString("SeenID").equals("h1")).optString("Sending"));

        MyMenuTest.tap(chat.findViewById(R.id.More_MSGView));
        menu = MyMenuTest.dialog();
        assertEquals(chat.getString(R.string.unblock_this_user), menu.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        MyMenuTest.press(menu, AlertDialog.BUTTON_NEGATIVE);
        String token = "TokenUser=" + MyPreferenceManager.getString(chat, "LoginToken");
        // Unblocking is asynchronous, so the test polls the banned list until it is empty before
        // the peer sends again.
        TestSupport.waitFor(() -> Peer.api("/API/Client_Banned", token + "&Num=1").toString().contains("\"Result\":[]"));
        hala.emit("ChatSendMSG", "{\"ToID\":\"33\",\"MSG\":\"Still there?\",\"SeenID\":\"h2\",\"SentDate\":1}");
        assertEquals("1", hala.await("ChatMSGSent", r -> r.optString("SeenID").equals("h2")).optString("Sending"));

        MyMenuTest.tap(chat.findViewById(R.id.More_MSGView));
        // The positive button deletes the conversation, but only on this member's side, and marks
        // the inbox for a reload.
        MyMenuTest.press(MyMenuTest.dialog(), AlertDialog.BUTTON_POSITIVE); // delete the conversation
        TestSupport.waitFor(() -> chat.mMessageList.isEmpty());
        assertTrue(hala.call("/API/ViewMSGs", "UserID=33").toString().contains("Still there?")); // hala keeps her copy
        assertTrue(MyProperties.getInstance().MessagesAllNeedReload);

        ((EditText) chat.findViewById(R.id.TheInput_chatbox)).setText("A draft");
        opened.pause().stop().destroy();
        MSGView again = Robolectric.buildActivity(MSGView.class, chat.getIntent()).setup().get();
        assertEquals("A draft", ((EditText) again.findViewById(R.id.TheInput_chatbox)).getText().toString());
    }

    @Test
    public void aMessageTheStandInRefusesIsTakenBackAndExplained() {
        MSGView chat = openFromInbox(this, "wael", "reem").get(); // his member type may not write
        TestSupport.waitFor(() -> chat.mMessageList.size() == 1);
        ((EditText) chat.findViewById(R.id.TheInput_chatbox)).setText("Hello reem");
        MyMenuTest.tap(chat.findViewById(R.id.button_chatbox_send));
        // The refused message is shown at once; then UpgradeMain opens with an alert, and after OK
        // the message is removed, leaving one.
        assertEquals("Hello reem", last(chat).MSGBody);
        MyMenuTest.started(chat, UpgradeMain.class.getName());
        AlertDialog refused = MyMenuTest.dialog();
        assertEquals("Upgrade your membership to send messages.", MyMenuTest.dialogText(refused));
        MyMenuTest.press(refused, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, chat.mMessageList.size());
    }
}
