/*
 * Keeps one playlist per file as JSON holding a timestamp beside the playlist's fields and tracks.
 * load reads the whole file into memory and rebuilds the Playlist through fromJson; save
 * serializes it through toJson and writes it out. Both pass through start and finish, which change
 * the volatile state under this object's lock so that a CANCELLED set by another thread is never
 * overwritten, and each store runs at most once.
 */
package com.mivorio.dev283381.app341670;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes a playlist as a JSON file in the app's private files, with the time it was
 * built or expanded, so that saving it again does not make it fresh. A playlist manager makes one
 * store per load or save; its thread may set the state to CANCELLED at any time, and the store
 * then stops at its next step.
 */
public class PlaylistStore
{
    /** PENDING until load or save starts; set to CANCELLED from another thread to stop it. */
    public volatile TaskState state = TaskState.PENDING;

    /** When the loaded playlist was built or expanded, in milliseconds since the epoch. */
    public long timestamp;

    /**
     * Set by the saving constructor or by a load that succeeds; stays null after a load that fails
     * or is cancelled.
     */
    private Playlist playlist;

    /** Makes a store to load a playlist into. */
    public PlaylistStore()
    {
    }

    /**
     * Makes a store to save a playlist from.
     *
     * @param playlist the playlist to save
     */
    public PlaylistStore(Playlist playlist)
    {
        this.playlist = playlist;
    }

    /**
     * Reads a saved playlist and its timestamp. Stops, leaving the state CANCELLED, when
     * cancelled.
     *
     * @param context the context whose private files hold the file
     * @param fileName the file's name
     * @throws FileNotFoundException if there is no such file
     * @throws IOException if it cannot be read or holds no playlist
     */
    public void load(Context context, String fileName) throws FileNotFoundException, IOException
    {
        // A second call, or one after a cancel, returns at once without reading.
        if (!start())
            return;
        try
        {
            InputStream in = context.openFileInput(fileName);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try
            {
                byte[] buffer = new byte[8192];
                // Reads in 8192-byte chunks and checks for a cancel between them, so a cancel
                // stops the copy after the current chunk.
                for (int count; (count = in.read(buffer)) != -1 && !isCancelled(); )
                    bytes.write(buffer, 0, count);
            }
            finally
            {
                in.close();
            }
            // Returns without parsing and without an exception; only isCancelled tells the caller
            // that no playlist was loaded.
            if (isCancelled())
                return;
            // Decodes as UTF-8, the same encoding save writes with.
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            // A missing required key throws JSONException, which the catch below turns into an
            // IOException after marking FAILED.
            timestamp = json.getLong("timestamp");
            playlist = fromJson(json.getJSONObject("playlist"));
            // The file's timestamp replaces whatever the Playlist constructor set.
            playlist.setTimestamp(timestamp);
            finish(TaskState.FINISHED);
        }
        catch (JSONException | IllegalArgumentException e)
        {
            // IllegalArgumentException comes from valueOf when a saved enum name is unknown, so
            // that also counts as a file holding no playlist.
            finish(TaskState.FAILED);
            throw new IOException("No playlist in " + fileName, e);
        }
        catch (IOException e)
        {
            // FileNotFoundException is an IOException, so it lands here as well and is rethrown
            // unchanged after FAILED is set.
            finish(TaskState.FAILED);
            throw e;
        }
    }

    /**
     * Writes the playlist with its timestamp, unless cancelled first.
     *
     * @param context the context whose private files hold the file
     * @param fileName the file's name
     * @throws IOException if it cannot be written
     */
    public void save(Context context, String fileName) throws IOException
    {
        if (!start())
            return;
        try
        {
            JSONObject json = new JSONObject();
            json.put("timestamp", playlist.getTimestamp());
            json.put("playlist", toJson(playlist));
            // Last point where a cancel stops the save; after openFileOutput, which in
            // MODE_PRIVATE replaces the file's contents, the write always runs to the end.
            if (isCancelled())
                return;
            OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try
            {
                out.write(json.toString().getBytes("UTF-8"));
            }
            finally
            {
                out.close();
            }
            // If a cancel came during the write, finish leaves CANCELLED even though the file was
            // written.
            finish(TaskState.FINISHED);
        }
        catch (JSONException e)
        {
            finish(TaskState.FAILED);
            throw new IOException("Cannot write " + fileName, e);
        }
        catch (IOException e)
        {
            finish(TaskState.FAILED);
            throw e;
        }
    }

    /**
     * @param context the context the playlist was loaded with
     * @return the playlist loaded or given to save, or null
     */
    public Playlist getPlaylist(Context context)
    {
        // Returns the field as it is; for a saving store that is the instance passed to the
        // constructor.
        return playlist;
    }

    /** @return true before load or save starts */
    public boolean isPending()
    {
        return state == TaskState.PENDING;
    }

    /** @return true while loading or saving */
    public boolean isRunning()
    {
        return state == TaskState.RUNNING;
    }

    /** @return true once cancelled */
    public boolean isCancelled()
    {
        return state == TaskState.CANCELLED;
    }

    /** @return true if the last load or save failed */
    public boolean isFailed()
    {
        return state == TaskState.FAILED;
    }

    /** Moves from PENDING to RUNNING; false if cancelled before. */
    private synchronized boolean start()
    {
        // Any state but PENDING refuses, so each store loads or saves at most once.
        if (state != TaskState.PENDING)
            return false;
        state = TaskState.RUNNING;
        return true;
    }

    /** Ends a run, unless it was cancelled meanwhile. */
    private synchronized void finish(TaskState result)
    {
        // Only RUNNING changes, so a CANCELLED set during the run survives its end.
        if (state == TaskState.RUNNING)
            state = result;
    }

    private static JSONObject toJson(Playlist playlist) throws JSONException
    {
        // Each track keeps its seven fields, its type as the enum name that fromJson reads back
        // with valueOf.
        JSONArray items = new JSONArray();
        for (AudioItem item : playlist.getTracks())
        {
            items.put(new JSONObject()
                    .put("uri", item.getUri())
                    .put("title", item.getTitle())
                    .put("description", item.getDescription())
                    .put("type", item.getTrackType().name())
                    .put("album", item.getAlbum())
                    .put("artist", item.getArtist())
                    .put("year", item.getYear()));
        }
        // The current index and player state are saved too, so fromJson restores the same current
        // track and state.
        return new JSONObject()
                .put("id", playlist.getId())
                .put("name", playlist.getName())
                .put("description", playlist.getDescription())
                .put("category", playlist.getCategory())
                .put("imageUrl", playlist.getImageUrl())
                .put("link", playlist.getLink())
                .put("ownerClass", playlist.getOwnerClass())
                .put("loadMode", playlist.getLoadMode().name())
                .put("playlistMode", playlist.getPlaylistMode().name())
                .put("repeatMode", playlist.getRepeatMode().name())
                .put("playerState", playlist.getPlayerState().name())
                .put("currentIndex", playlist.getCurrentIndex())
                .put("items", items);
    }

    private static Playlist fromJson(JSONObject json) throws JSONException
    {
        JSONArray array = json.getJSONArray("items");
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < array.length(); i++)
        {
            JSONObject item = array.getJSONObject(i);
            // uri and type are required and throw when missing; the other fields fall back to
            // optString's empty-string default.
            items.add(new AudioItem(item.getString("uri"), item.optString("title"), item.optString("description"),
                    TrackType.valueOf(item.getString("type")), item.optString("album"),
                    item.optString("artist"), item.optString("year")));
        }
        // Only name defaults to null, matching the expander's screen playlists, which have none.
        Playlist playlist = new Playlist(json.getString("id"), json.optString("name", null), items);
        playlist.setFeedInfo(json.optString("description"), json.optString("category"),
                json.optString("imageUrl"), json.optString("link"));
        playlist.setOwnerClass(json.optString("ownerClass"));
        playlist.setLoadMode(PlaylistLoadMode.valueOf(json.getString("loadMode")));
        playlist.setPlaylistMode(PlaylistMode.valueOf(json.getString("playlistMode")));
        playlist.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
        playlist.setPlayerState(PlayerState.valueOf(json.getString("playerState")));
        playlist.setCurrentIndex(json.getInt("currentIndex"));
        return playlist;
    }
}
