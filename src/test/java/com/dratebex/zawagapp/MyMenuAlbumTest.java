/*
 * Walks through the member's album screen, opened from the my menu tab. It loads rami's one photo,
 * shows it full screen, deletes it, and adds a hidden photo through AddPhotoInfo and the image
 * picker. It then adds a second photo and deletes both with overlapping requests. MyMenu_Album is
 * built by hand from the intent BaseTabBar recorded, and the helpers from MyMenuTest supply the
 * taps, picks and dialogs.
 */
package com.dratebex.zawagapp;

import static com.dratebex.zawagapp.MyMenuTest.answerAddPhotoInfo;
import static com.dratebex.zawagapp.MyMenuTest.dialog;
import static com.dratebex.zawagapp.MyMenuTest.dialogText;
import static com.dratebex.zawagapp.MyMenuTest.myMenuTab;
import static com.dratebex.zawagapp.MyMenuTest.pick;
import static com.dratebex.zawagapp.MyMenuTest.startApp;
import static com.dratebex.zawagapp.MyMenuTest.started;
import static com.dratebex.zawagapp.MyMenuTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

/** My album (MyMenu_Album), opened from the my menu tab. */
public class MyMenuAlbumTest extends AppTestCase {

    @Test
    public void albumLoadsShowsAPhotoDeletesAndAddsOne() throws Exception {
        BaseTabBar bar = startApp(this, "rami");
        tap(myMenuTab(bar).getView().findViewById(R.id.Alboum_MyMenu));
        MyMenu_Album album = Robolectric.buildActivity(MyMenu_Album.class, started(bar, MyMenu_Album.class.getName())).setup().get();
        GridView grid = album.findViewById(R.id.grid_view);
        // Both counts are awaited: getCount is the adapter's rows, while getChildCount is the
        // cells actually laid out, which the taps below need.
        TestSupport.waitFor(() -> grid.getCount() == 1 && grid.getChildCount() == 1); // rami's one photo

        // a tap on the loaded photo shows it full screen
        View cell = grid.getChildAt(0);
        ImageView photo = cell.findViewById(R.id.IMG_MyMenuAlbum);
        TestSupport.waitFor(() -> photo.getDrawable() != null);
        tap(photo);
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        full.dismiss();

        // Deleting the only photo empties the grid and shows the empty view.
        tap(cell.findViewById(R.id.DeleteIcon_MyMenuAlbum));
        View empty = album.findViewById(R.id.empty_MyAlbumEdit);
        TestSupport.waitFor(() -> grid.getCount() == 0 && empty.getVisibility() == View.VISIBLE);

        tap(album.findViewById(R.id.Album_AddIMH_MyMenu));
        answerAddPhotoInfo(album, true);
        pick(album);
        // The add counts as done once a dialog whose text contains "added" is showing.
        TestSupport.waitFor(() -> dialog() != null && dialog().isShowing() && dialogText(dialog()).contains("added"));
        assertEquals(1, grid.getCount());
        assertEquals(View.GONE, empty.getVisibility());
        TestSupport.waitFor(() -> grid.getChildCount() == 1);
        // The photo was added as hidden, so its cell shows the hidden note.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.IsHiddenDesc_MyMenuAlbum).getVisibility());
        assertFalse(album.isFinishing());

        // two deletes under way at once: each reply removes its own photo
        tap(album.findViewById(R.id.Album_AddIMH_MyMenu));
        answerAddPhotoInfo(album, false);
        pick(album);
        TestSupport.waitFor(() -> grid.getCount() == 2 && grid.getChildCount() == 2);
        // replies counts the Client_IMGAlbumDel answers, so the test can wait for the first
        // delete's answer before tapping the second.
        AtomicInteger replies = TestSupport.replies(album, "Client_IMGAlbumDel");
        View second = grid.getChildAt(1).findViewById(R.id.DeleteIcon_MyMenuAlbum);
        ProfileTest.tapAtOnce(grid.getChildAt(0).findViewById(R.id.DeleteIcon_MyMenuAlbum));
        // The loop waits up to 15 seconds (750 × 20 ms) for the first reply, so the two delete
        // requests overlap.
        for (int i = 0; replies.get() < 1 && i < 750; i++) Thread.sleep(20); // the first reply waits, unhandled
        ProfileTest.tapAtOnce(second);
        // Each reply must remove its own photo, so the grid ends empty whichever order the replies
        // are handled in.
        TestSupport.waitFor(() -> grid.getCount() == 0 && empty.getVisibility() == View.VISIBLE);
    }
}
