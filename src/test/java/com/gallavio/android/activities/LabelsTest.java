/*
 * Exercises the album screens against the server's label data: the albums collection grid, an
 * album's header and cover, its menu actions, a face album, montage playback and the members
 * screen. openAlbum starts from the home menu, taps a grid position and builds whichever screen
 * the tap started, after checking its class; position 0 is a plain album and position 1 is a face
 * album. The labels field is read from the server before each test, so tests can change the stored
 * albums and then check them. albums keeps the collection screen from the last openAlbum call,
 * which the delete test watches after its album closes.
 */
package com.gallavio.android.activities;

import static com.gallavio.android.work.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;

import app.core.composition.CompositionRoot;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.ServerCaps;
import com.google.android.material.appbar.AppBarLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import pk.com.onecloud.cloud.R;
import sapi.standin.LabelsArea;
import sapi.standin.SystemArea;

@RunWith(RobolectricTestRunner.class)
public class LabelsTest extends ScreenTest {

    private LabelsArea labels;
    private AndroidAlbumCollectionScreen albums;

    @Before
    public void labels() {
        labels = server.get(LabelsArea.class);
    }

    /** Opens the albums from the home menu and taps the album of the position. */
    private <T extends Activity> ActivityController<T> openAlbum(int position, Class<T> screen) {
        albums = openFromHome(R.id.menu_albums, AndroidAlbumCollectionScreen.class).get();
        GridView grid = albums.findViewById(R.id.label_thumbnails);
        grid.performItemClick(null, position, 0);
        // The started intent is read from the application's record of started activities, and
        // building the screen from it gives the new screen the extras the tap put in.
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean showsCover(Activity screen) throws InterruptedException {
        ImageView cover = screen.findViewById(R.id.cover_img_holder);
        // Waits until the cover image holds a bitmap drawable with an actual bitmap; the wait's
        // result is what the callers assert.
        return await(() -> cover.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cover.getDrawable()).getBitmap() != null);
    }

    @Test
    public void anAlbumShowsItsHeaderAndCoverAndItsTitleWhenCollapsed() throws Exception {
        labels.albums.get(0).link = "https://share.example/l/9";
        AndroidAlbumView album = openAlbum(0, AndroidAlbumView.class).get();
        // The name is awaited before the other header fields are read; the link stored above is
        // what adds shared to the item count line.
        await(() -> text(album, R.id.cover_txt_album_name).equals("Holidays"));
        assertEquals("14 July 2026", text(album, R.id.cover_txt_album_date));
        assertEquals("2 items · shared", text(album, R.id.cover_txt_items_share));
        assertTrue(showsCover(album));
        // With the app bar expanded without animation, the toolbar title is empty; once it is
        // collapsed, the title becomes the album name.
        Toolbar toolbar = album.findViewById(R.id.toolbar);
        ((AppBarLayout) album.findViewById(R.id.appbar)).setExpanded(true, false);
        await(() -> "".contentEquals(toolbar.getTitle()));
        ((AppBarLayout) album.findViewById(R.id.appbar)).setExpanded(false, false);
        await(() -> "Holidays".contentEquals(toolbar.getTitle()));
    }

    @Test
    public void theCollectionHeaderShowsItsNameAlbumsAndCover() throws Exception {
        AndroidAlbumCollectionScreen collection = openFromHome(R.id.menu_albums, AndroidAlbumCollectionScreen.class).get();
        assertEquals("Albums", text(collection, R.id.cover_txt_album_name));
        // The server holds two albums here: the plain one at position 0 and the face album at
        // position 1.
        assertEquals("2 albums", text(collection, R.id.cover_txt_items_share));
        assertTrue(showsCover(collection));
    }

    @Test
    public void theMenuAddsPickedItemsRenamesAndShares() throws Exception {
        AndroidAlbumView album = openAlbum(0, AndroidAlbumView.class).get();
        LabelsArea.Album stored = labels.albums.get(0);

        shadowOf(album).clickMenuItem(R.id.menu_label_addto);
        // Add-to starts the picker for a result; the picker is built from that same intent, and
        // its result intent is handed back with receiveResult.
        Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
        AndroidPickItemsFromSource picker = Robolectric.buildActivity(AndroidPickItemsFromSource.class, pick).setup().get();
        // The picker's layout has its confirm control as its first child and the item list as its
        // second, and the casts and clicks below depend on that order.
        ViewGroup layout = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) layout.getChildAt(1);
        await(() -> list.getCount() == 3);
        list.setItemChecked(2, true);
        layout.getChildAt(0).performClick();
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Checking the third row adds i3 at the server, and the album's count goes from two items
        // to three.
        await(() -> stored.guids.contains("i3") && text(album, R.id.cover_txt_items_share).equals("3 items"));

        // An empty name leaves the stored name unchanged.
        rename(album, "Name of the Photos album", "");
        assertEquals("Holidays", stored.name);
        rename(album, "Name of the Photos album", "Summer");
        await(() -> stored.name.equals("Summer") && text(album, R.id.cover_txt_album_name).equals("Summer"));

        shadowOf(album).clickMenuItem(R.id.menu_label_get_link);
        // Getting a link stores one at the server and shows it in a toast; removing the share
        // clears it again.
        await(() -> stored.link != null && ("Shared at " + stored.link).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(album).clickMenuItem(R.id.menu_label_remove_share);
        await(() -> stored.link == null);
    }

    private static void rename(Activity label, String title, String name) {
        shadowOf(label).clickMenuItem(R.id.menu_label_rename);
        // The rename prompt is the latest dialog; its text field is the first child of the
        // dialog's custom frame, and the positive button applies the name.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void deletingClosesTheAlbumOnceTheServerDidAndMembersOpenWithItsId() throws Exception {
        labels.albums.get(0).guids.remove("i1"); // its cover is party.mp4, which shows no picture
        AndroidAlbumView album = openAlbum(0, AndroidAlbumView.class).get();
        // The members screen opens with the album's id, 1 for the album at position 0, and lists
        // the members' addresses.
        shadowOf(album).clickMenuItem(R.id.menu_label_view_members);
        Intent members = shadowOf(context).getNextStartedActivity();
        assertEquals(1L, members.getLongExtra("EXTRA_LABEL_ID", 0));
        ViewGroup content = Robolectric.buildActivity(AndroidLabelMembersScreen.class, members).setup().get().findViewById(android.R.id.content);
        assertEquals("anna@example.com", ((ListView) content.getChildAt(0)).getItemAtPosition(0));

        // With the server down, the delete fails, a toast reports it and the album stays open;
        // once the server is back, the same menu item deletes the album and closes it.
        server.down = true;
        shadowOf(album).clickMenuItem(R.id.menu_label_delete);
        awaitToast("Something went wrong, please try again");
        assertFalse(album.isFinishing());
        server.down = false;
        shadowOf(album).clickMenuItem(R.id.menu_label_delete);
        await(album::isFinishing);
        assertEquals(1, labels.albums.size());
        // The collection screen kept from openAlbum drops to one album, still with a cover, and
        // tapping it opens id 2, the remaining face album.
        GridView grid = albums.findViewById(R.id.label_thumbnails);
        await(() -> grid.getCount() == 1);
        assertTrue(showsCover(albums));
        grid.performItemClick(null, 0, 0);
        assertEquals(2L, shadowOf(context).getNextStartedActivity().getLongExtra("EXTRA_LABEL_ID", 0));
    }

    /** Has the server tell the MONTAGE capability, or not, and the app read it. */
    private void montage(boolean offered) throws InterruptedException {
        List<String> capabilities = server.get(SystemArea.class).capabilities;
        // Removing first keeps the capability list free of duplicates when MONTAGE is offered
        // twice in a row.
        capabilities.remove("MONTAGE");
        if (offered) {
            capabilities.add("MONTAGE");
        }
        // After the refresh, the wait holds until the app's view of MONTAGE matches offered, so
        // screens opened next see the new value.
        Controller.getInstance().getSystemInformationListener().refresh();
        await(() -> Controller.getInstance().getServerCaps().isSupported(ServerCaps.Feature.MONTAGE) == offered);
    }

    private static boolean offersMontage(Activity screen) {
        // A new menu is filled by the screen's own onCreateOptionsMenu, so the item's visibility
        // reflects the screen's state at the time of the call.
        Menu menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.menu_label_play_montage).isVisible();
    }

    @Test
    public void theMontageButtonAndMenuFollowTheServerTheTipShowsOnceAndAutoPlayStartsOnce() throws Exception {
        // The server tells MONTAGE unless a test turns it off; the user has not seen the tip yet.
        await(() -> Controller.getInstance().getServerCaps().isSupported(ServerCaps.Feature.MONTAGE));
        // Clearing the tips preferences marks the montage tip as unseen again.
        Controller.getInstance().getAppContext().getSharedPreferences("tips", 0).edit().clear().commit();
        montage(false);
        AndroidAlbumView without = openAlbum(0, AndroidAlbumView.class).get();
        View button = without.findViewById(R.id.cover_items_play_montage);
        // The name is awaited so the header is bound before the hidden button and the menu item
        // are checked.
        await(() -> text(without, R.id.cover_txt_album_name).equals("Holidays"));
        assertEquals(View.GONE, button.getVisibility());
        assertFalse(offersMontage(without));

        montage(true);
        View shown = openFromHome(R.id.menu_albums, AndroidAlbumCollectionScreen.class).get().findViewById(R.id.cover_items_play_montage);
        // With MONTAGE back on, the collection screen shows the button and the tip toast;
        // resetting the toasts lets the final check see whether the tip shows a second time.
        await(() -> shown.getVisibility() == View.VISIBLE && "Play your album as a montage".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        // Opening album 1 with MONTAGE_AUTO_PLAY starts the montage screen by itself, passing one
        // picture although the album counts two items.
        Intent intent = new Intent(context, AndroidAlbumView.class).putExtra("EXTRA_LABEL_ID", 1L).putExtra("MONTAGE_AUTO_PLAY", true);
        ActivityController<AndroidAlbumView> controller = Robolectric.buildActivity(AndroidAlbumView.class, intent).setup();
        AndroidAlbumView album = controller.get();
        await(() -> album.findViewById(R.id.cover_items_play_montage).getVisibility() == View.VISIBLE);
        Intent montage = await(() -> shadowOf(context).getNextStartedActivity());
        assertEquals(AndroidMontageScreen.class.getName(), montage.getComponent().getClassName());
        assertEquals(1, montage.getStringArrayListExtra(AndroidMontageScreen.EXTRA_PICTURES).size());
        assertTrue(offersMontage(album));

        // Pausing and resuming the auto-play screen, then opening the album again without the
        // flag, must start nothing; the sleep and the looper idle give any delayed start or tip
        // time to show.
        controller.pause().resume();
        Robolectric.buildActivity(AndroidAlbumView.class, new Intent(context, AndroidAlbumView.class).putExtra("EXTRA_LABEL_ID", 1L)).setup();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(context).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anItemDeletedOnTheServerLeavesItsAlbum() throws Exception {
        // The item is deleted through the app's media client before the album opens, so the count
        // drops to the singular 1 item.
        CompositionRoot.getMediaClient().deleteItem("i2").blockingAwait();
        AndroidAlbumView album = openAlbum(0, AndroidAlbumView.class).get();
        await(() -> text(album, R.id.cover_txt_items_share).equals("1 item"));
    }

    @Test
    public void aFaceAlbumShowsTheFaceMenuAndNamesThePerson() throws Exception {
        // Position 1 opens a face album, whose rename item reads Name this person.
        AndroidFaceLabelView face = openAlbum(1, AndroidFaceLabelView.class).get();
        Menu menu = new MenuBuilder(face);
        face.onCreateOptionsMenu(menu);
        assertEquals("Name this person", menu.findItem(R.id.menu_label_rename).getTitle().toString());
        LabelsArea.Album stored = labels.albums.get(1);
        // An empty name keeps the stored name; a real one renames the person at the server and
        // becomes the screen title, and the prompt opened again is filled with it.
        rename(face, "Name this person", "");
        assertEquals("Anna", stored.name);
        rename(face, "Name this person", "Anna Berg");
        await(() -> stored.name.equals("Anna Berg") && face.getTitle().toString().equals("Anna Berg"));
        shadowOf(face).clickMenuItem(R.id.menu_label_rename);
        ViewGroup prompt = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom);
        assertEquals("Anna Berg", ((EditText) prompt.getChildAt(0)).getText().toString());
    }

    @Test
    public void aMembersNotificationOpensTheMembersOnce() {
        // The notification type extra makes the album screen start the members screen during
        // setup; after a pause and a resume, the members screen is not started again.
        Intent intent = new Intent(context, AndroidAlbumView.class).putExtra("EXTRA_LABEL_ID", 1L)
                .putExtra("EXTRA_LABEL_NOTIFICATION_TYPE", "USER_NOTIFICATION_TYPE");
        ActivityController<AndroidAlbumView> album = Robolectric.buildActivity(AndroidAlbumView.class, intent).setup();
        assertEquals(AndroidLabelMembersScreen.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        album.pause().resume();
        assertNull(shadowOf(context).getNextStartedActivity());
    }
}
