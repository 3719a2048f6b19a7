/*
 * Checks the Playlist rules on a small playlist built in code, holding one ASSET, one STREAM and
 * one REMOTE item. The tests cover how next and previous move under each repeat mode and advance
 * reason, and how shuffle visits tracks and steps back. They also cover how two playlists compare
 * by id or by object and find each other's items, and how an AudioItem survives a Parcel. The last
 * test builds Radio123478's playlist from its resource arrays through PlaylistExpander and shows
 * it in PlaylistAdapter, with Robolectric supplying the Application and the resources.
 */
package com.mivorio.dev283381.app341670;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The playlist rules the screens and the service rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest
{
    /**
     * Serves as the id of the playlists built by hand and as the folder given to the expander, so
     * the built playlist's getFolder can be checked against it.
     */
    private static final String FOLDER = "Radio123478/radio_playlist_341670_283381_123478";

    /**
     * Indexes 0, 1 and 2 hold the three types in that order, and only the last item has an empty
     * title; the tests below rely on this order and on the URI at index 2.
     */
    private static Playlist threeTracks(String id)
    {
        return new Playlist(id, null, Arrays.asList(
                new AudioItem("a.ogg", "A", "", TrackType.ASSET, "", "", ""),
                new AudioItem("http://localhost/stream", "B", "", TrackType.STREAM, "", "", ""),
                new AudioItem("http://localhost/c.wav", "", "", TrackType.REMOTE, "", "", "")));
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode()
    {
        // A fresh playlist's first manual step lands on index 0.
        Playlist playlist = threeTracks(FOLDER);
        assertTrue(playlist.moveToNext(AdvanceReason.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());

        // At the last index with the playlist's starting repeat mode, an automatic advance reports
        // false and stays at 2, while a manual one wraps round to index 0.
        playlist.setCurrentIndex(2);
        assertFalse(playlist.moveToNext(AdvanceReason.AUTOMATIC));
        assertEquals(2, playlist.getCurrentIndex());
        assertTrue(playlist.moveToNext(AdvanceReason.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());

        // Previous wraps the other way, from 0 back to 2.
        playlist.moveToPrevious();
        assertEquals(2, playlist.getCurrentIndex());
        // ALL_TRACKS lets even an automatic advance wrap from 2 to 0.
        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        assertTrue(playlist.moveToNext(AdvanceReason.AUTOMATIC));
        assertEquals(0, playlist.getCurrentIndex());
        // ONE_TRACK makes an automatic advance replay index 0, but a manual one still moves on to
        // 1.
        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        assertTrue(playlist.moveToNext(AdvanceReason.AUTOMATIC));
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(playlist.moveToNext(AdvanceReason.MANUAL));
        assertEquals(1, playlist.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEveryTrackOnceAndPreviousGoesBack()
    {
        // Three automatic steps must visit three different indexes, and a fourth reports false
        // because every track has played once.
        Playlist playlist = threeTracks(FOLDER);
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        Set<Integer> played = new HashSet<Integer>();
        int[] order = new int[3];
        for (int i = 0; i < 3; i++)
        {
            assertTrue(playlist.moveToNext(AdvanceReason.AUTOMATIC));
            order[i] = playlist.getCurrentIndex();
            played.add(order[i]);
        }
        assertEquals(3, played.size());
        assertFalse(playlist.moveToNext(AdvanceReason.AUTOMATIC));
        // Previous follows the order actually played, not the index order: from the third visited
        // track it returns to the second one visited.
        playlist.moveToPrevious();
        assertEquals(order[1], playlist.getCurrentIndex());
    }

    @Test
    public void samePlaylistMeansSameIdAndIdenticalMeansSameObject()
    {
        // Both playlists use FOLDER as their id but are separate objects, like a shown list and
        // the service's copy.
        Playlist shown = threeTracks(FOLDER);
        Playlist playing = threeTracks(FOLDER);
        assertTrue(shown.isSamePlaylist(playing));
        assertFalse(shown.isIdentical(playing));
        assertTrue(shown.isIdentical(shown));
        assertFalse(shown.isSamePlaylist(threeTracks("Radio123481/radio_playlist_341670_283381_123481")));
        // A null playlist gives false rather than an exception.
        assertFalse(shown.isSamePlaylist(null));

        // The service's item comes from another playlist object: found by content, else by URI.
        assertEquals(1, shown.indexOf(playing.getItem(1)));
        assertEquals(2, shown.indexOfUri("http://localhost/c.wav"));
        // An item that is in no row gives -1, and a row past the end gives null rather than
        // throwing.
        assertEquals(-1, shown.indexOf(AudioItem.empty()));
        assertNull(shown.getItem(3));
        assertTrue(AudioItem.areEqual(shown.getItem(0), playing.getItem(0)));
        // This runs against the same Radio123478 arrays that the last test expands.
        assertTrue(Playlist.isExpandable(RuntimeEnvironment.getApplication(), R.array.Radio123478_track_types,
                R.array.Radio123478_track_files));
    }

    @Test
    public void anItemCrossesAParcelWhole()
    {
        AudioItem item = new AudioItem("http://localhost/e.wav", "E", "d", TrackType.REMOTE, "P", "Q", "2025");
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(item, 0);
        // The read must start where the write began; without rewinding, readParcelable would start
        // past the written bytes.
        parcel.setDataPosition(0);
        AudioItem read = parcel.readParcelable(AudioItem.class.getClassLoader());
        // Equality, and the artist given as the sixth constructor argument, show that every field
        // is read back in the order it was written.
        assertEquals(item, read);
        assertEquals("Q", read.getArtist());
        parcel.recycle();
    }

    @Test
    public void aScreenBuildsItsPlaylistFromItsArraysAndTheAdapterShowsIt()
    {
        Application application = RuntimeEnvironment.getApplication();
        Playlist playlist = new PlaylistExpander(application).setFolder(FOLDER)
                .setTracks(application, R.array.Radio123478_track_files, R.array.Radio123478_track_titles,
                        R.array.Radio123478_track_descriptions, R.array.Radio123478_track_types)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(PlaylistMode.SEQUENTIAL)
                .setRepeatMode(RepeatMode.OFF).setOwnerClass("com.mivorio.dev283381.app341670.Radio123478").build();
        assertEquals(FOLDER, playlist.getFolder());
        // The arrays yield three rows, with an asset at index 0 and a live stream at index 2.
        assertEquals(3, playlist.size());
        assertTrue(playlist.getItem(0).isAsset());
        assertTrue(playlist.getItem(2).getTrackType().isLiveStream());

        // Row 2 is made current and playing so that its row shows a state icon.
        playlist.setCurrentIndex(2);
        playlist.setPlayerState(PlayerState.Playing);
        PlaylistAdapter adapter = new PlaylistAdapter(application, null, R.layout.audio_list_row);
        // The adapter lists nothing until a playlist is set.
        assertEquals(0, adapter.getCount());
        adapter.setPlaylist(playlist);
        assertEquals(3, adapter.getCount());
        View row = adapter.getView(2, null, new FrameLayout(application));
        assertEquals(playlist.getItem(2).getTitle(), ((TextView)row.findViewById(R.id.row_title)).getText().toString());
        assertTrue(((ImageView)row.findViewById(R.id.row_state)).getDrawable() != null);
        // Passing the earlier row back as the recycled view checks that the adapter clears the
        // state icon of a row that is not current instead of keeping the old drawable.
        row = adapter.getView(1, row, new FrameLayout(application));
        assertNull(((ImageView)row.findViewById(R.id.row_state)).getDrawable());
    }
}
