/*
 * Collects tracks and playlist settings through chained setters, and build() turns them into a
 * Playlist. Entries come from four parallel string arrays. setTracks adds them at once and skips
 * feeds, while expand() fetches each feed entry with readFeed, which streams the RSS through an
 * XmlPullParser and appends one remote track per enclosure. A volatile TaskState goes from PENDING
 * to RUNNING and then to FINISHED or FAILED. cancel() can set CANCELLED at any time, the loops
 * check it at each step, and build() then returns null.
 */
package com.mivorio.dev283381.app341670;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes playlists in two roles. A screen builds its playlist at once from its four track arrays
 * (files, titles, descriptions, types), or makes a playlist without tracks for its playlist
 * manager. The manager expands that one on its worker thread: each "feed" entry is a podcast RSS
 * 2.0 feed, fetched over HTTP, that gives one remote track per item enclosure after the other
 * entries, and the feed's description, category, image and link. The expansion can be cancelled
 * from another thread.
 */
public class PlaylistExpander
{
    /** How long connecting to a feed and each read from it may take. */
    private static final int TIMEOUT_MILLISECS = 15000;
    /**
     * Matches the first run of exactly four digits between word boundaries, so in an RSS date the
     * two-digit day and the colon-separated time never match and the four-digit year does.
     */
    private static final Pattern YEAR = Pattern.compile("\\b(\\d{4})\\b");

    /**
     * Not final, because the screen constructor leaves it null and setFolder fills it in
     * afterwards.
     */
    private String id;
    private final String name;
    /**
     * Tracks in final order: withTracks entries in the order it was called, array entries in array
     * order, then feed episodes; build hands this list to the Playlist.
     */
    private final List<AudioItem> items = new ArrayList<AudioItem>();
    /**
     * These four fields start as the setters gave them, and readFeed overwrites each one whenever
     * a feed carries the matching channel field; a later feed overwrites an earlier one.
     */
    private String description;
    private String category;
    private String imageUrl;
    private String link;
    private PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String ownerClass;
    /**
     * Volatile so that a cancel from another thread is seen by the loops in addEntries and
     * readFeed without locking; expand changes it out of PENDING and RUNNING only under this
     * object's lock, so a cancel is never overwritten.
     */
    private volatile TaskState state = TaskState.PENDING;

    /**
     * Starts a playlist for a screen.
     *
     * @param context the screen, which owns the playlist unless setOwnerClass names another class
     */
    public PlaylistExpander(Context context)
    {
        this.name = null;
        // The screen constructor leaves name null, and build passes that null on to the Playlist.
        this.ownerClass = context.getClass().getName();
    }

    /**
     * Starts the expansion of a playlist.
     *
     * @param id the playlist's id, its asset folder
     * @param name the playlist's name
     */
    public PlaylistExpander(String id, String name)
    {
        this.id = id;
        this.name = name;
    }

    /**
     * @param folder the screen's asset folder, which is also the playlist's id
     * @return this
     */
    public PlaylistExpander setFolder(String folder)
    {
        id = folder;
        return this;
    }

    /**
     * Adds one track per entry of a screen's four parallel arrays, leaving out feeds, which only
     * the playlist manager expands. An entry of an unknown type or a missing array makes build()
     * return null.
     *
     * @param context the context that reads the arrays
     * @param filesResId the track_files array: file names in the asset folder, or URLs
     * @param titlesResId the track_titles array
     * @param descriptionsResId the track_descriptions array
     * @param typesResId the track_types array
     * @return this
     */
    public PlaylistExpander setTracks(Context context, int filesResId, int titlesResId, int descriptionsResId,
            int typesResId)
    {
        try
        {
            Resources resources = context.getResources();
            // fetchFeeds is false, so feed entries are dropped and no network connection is opened
            // here.
            addEntries(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
                    resources.getStringArray(descriptionsResId), resources.getStringArray(typesResId), false);
        }
        catch (Exception e)
        {
            // Marks FAILED instead of throwing so that the chain of setters can go on; build then
            // returns null, and any entries added before the failure stay in items unused.
            state = TaskState.FAILED;
        }
        return this;
    }

    /**
     * @param mode how the playlist is loaded
     * @return this
     */
    public PlaylistExpander setLoadMode(PlaylistLoadMode mode)
    {
        loadMode = mode;
        return this;
    }

    /**
     * @param mode sequential or shuffle
     * @return this
     */
    public PlaylistExpander setPlaylistMode(PlaylistMode mode)
    {
        playlistMode = mode;
        return this;
    }

    /**
     * @param mode what the playlist plays again
     * @return this
     */
    public PlaylistExpander setRepeatMode(RepeatMode mode)
    {
        repeatMode = mode;
        return this;
    }

    /**
     * @param className the class name of the screen that shows the playlist
     * @return this
     */
    public PlaylistExpander setOwnerClass(String className)
    {
        ownerClass = className;
        return this;
    }

    /**
     * @param tracks tracks that come before the expanded entries, or null
     * @return this
     */
    public PlaylistExpander withTracks(List<AudioItem> tracks)
    {
        // The tracks are added right away, so calling this after expand or setTracks puts them
        // after those entries, not before.
        if (tracks != null)
            items.addAll(tracks);
        return this;
    }

    /**
     * @param text the description kept unless a feed gives one
     * @return this
     */
    public PlaylistExpander setDescription(String text)
    {
        description = text;
        return this;
    }

    /**
     * @param text the category kept unless a feed gives one
     * @return this
     */
    public PlaylistExpander setCategory(String text)
    {
        category = text;
        return this;
    }

    /**
     * @param url the image URL kept unless a feed gives one
     * @return this
     */
    public PlaylistExpander setImageUrl(String url)
    {
        imageUrl = url;
        return this;
    }

    /**
     * @param url the link kept unless a feed gives one
     * @return this
     */
    public PlaylistExpander setLink(String url)
    {
        link = url;
        return this;
    }

    /**
     * Adds the entries of a screen's four parallel arrays, fetching each feed entry; the feeds'
     * episodes come after the other entries. Stops early when cancelled. A feed that cannot be
     * fetched or read, or an unknown type, makes build() return null.
     *
     * @param files file names in the asset folder, or URLs
     * @param titles the titles
     * @param descriptions the descriptions
     * @param types the track types
     * @return this
     */
    public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] types)
    {
        synchronized (this)
        {
            // Runs at most once: a second call, or a call after cancel or after setTracks failed,
            // returns without doing anything.
            if (state != TaskState.PENDING)
                return this;
            state = TaskState.RUNNING;
        }
        // The result is worked out outside the lock because the fetches can take long and cancel
        // must stay callable meanwhile.
        TaskState result = TaskState.FINISHED;
        try
        {
            addEntries(files, titles, descriptions, types, true);
        }
        catch (Exception e)
        {
            Log.w("PlaylistExpander", "Cannot expand " + id + ": " + e);
            result = TaskState.FAILED;
        }
        synchronized (this)
        {
            // Only a run that is still going takes the result; if cancel ran during the fetches,
            // CANCELLED stays and build returns null.
            if (state == TaskState.RUNNING)
                state = result;
        }
        return this;
    }

    /**
     * @return the playlist, or null if a step failed or the expansion was cancelled
     */
    public Playlist build()
    {
        // PENDING and RUNNING still build: a screen that only calls setTracks never runs expand,
        // so its state stays PENDING and its playlist is built here.
        if (state == TaskState.FAILED || state == TaskState.CANCELLED)
            return null;
        Playlist playlist = new Playlist(id, name, items);
        playlist.setFeedInfo(description, category, imageUrl, link);
        playlist.setLoadMode(loadMode);
        playlist.setPlaylistMode(playlistMode);
        playlist.setRepeatMode(repeatMode);
        playlist.setOwnerClass(ownerClass);
        // The stamp is the moment of building, after any fetches have finished.
        playlist.setTimestamp(System.currentTimeMillis());
        return playlist;
    }

    /** Cancels the expansion; it stops at its next step, and build() returns null. */
    public synchronized void cancel()
    {
        // Synchronized with the two state changes in expand, so a cancel that falls between them
        // is never lost.
        state = TaskState.CANCELLED;
    }

    /** @return true once cancel() was called */
    public boolean isCancelled()
    {
        return state == TaskState.CANCELLED;
    }

    /** @return true before the expansion starts */
    public boolean isPending()
    {
        return state == TaskState.PENDING;
    }

    /** @return true while the expansion runs */
    public boolean isRunning()
    {
        return state == TaskState.RUNNING;
    }

    /**
     * Adds a track per entry, and each feed's episodes after all of them when feeds are fetched;
     * stops when cancelled.
     */
    private void addEntries(String[] files, String[] titles, String[] descriptions, String[] types,
            boolean fetchFeeds) throws IOException, XmlPullParserException
    {
        List<AudioItem> episodes = new ArrayList<AudioItem>();
        // The volatile state is checked before each entry, so a cancel stops the loop at the next
        // entry; a feed already being read stops at its own check inside readFeed.
        for (int i = 0; i < files.length && !isCancelled(); i++)
        {
            // Missing type, title or description entries read as empty strings through entry, so
            // shorter arrays do not throw; the files array alone sets the count.
            TrackType type = TrackType.fromName(entry(types, i));
            // A feed entry is either fetched or dropped; it never becomes a track itself.
            if (type == TrackType.FEED && fetchFeeds)
                readFeed(files[i], episodes);
            else if (type != TrackType.FEED)
                items.add(new AudioItem(files[i], entry(titles, i), entry(descriptions, i), type, "", "", ""));
        }
        // Episodes are gathered apart so that they follow every non-feed entry: for entries A, F,
        // B where F is a feed, items gets A, B, then F's episodes. Episodes read before a cancel
        // are still added.
        items.addAll(episodes);
    }

    private static String entry(String[] array, int index)
    {
        // Guards only the upper end; the loop index is never negative.
        return index < array.length ? array[index] : "";
    }

    /** Fetches an RSS 2.0 feed, adding one remote track per item enclosure and taking the channel's fields. */
    private void readFeed(String feedUrl, List<AudioItem> episodes) throws IOException, XmlPullParserException
    {
        // The URL comes straight from the files array; a malformed one throws, and expand turns
        // that into FAILED.
        HttpURLConnection connection = (HttpURLConnection)new URL(feedUrl).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLISECS);
        connection.setReadTimeout(TIMEOUT_MILLISECS);
        try
        {
            // Any status but 200 throws, and expand marks the whole expansion FAILED.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + feedUrl);
            InputStream in = connection.getInputStream();
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser take the encoding from the document itself.
            parser.setInput(in, null);
            String channelTitle = "";
            // The fields of the item being read: title, description, enclosure URL, author, date.
            String[] item = null;
            boolean inImage = false;
            StringBuilder text = new StringBuilder();
            // Each event checks for a cancel, so a cancelled expansion stops partway through a
            // feed, keeping the episodes it already finished.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && !isCancelled();
                    event = parser.next())
            {
                // getName is null for TEXT events, so none of the tag comparisons below match
                // then.
                String tag = parser.getName();
                if (event == XmlPullParser.START_TAG)
                {
                    // Text is cleared at each start tag and again after each end tag, so an end
                    // tag sees only the text directly inside its own element, not that of earlier
                    // siblings.
                    text.setLength(0);
                    // Inside an item, the enclosure's url attribute, not any text, is the track
                    // URI; a later enclosure in the same item replaces an earlier one, and an
                    // enclosure outside any item is ignored.
                    if ("item".equals(tag))
                        item = new String[] {"", "", "", "", ""};
                    else if ("image".equals(tag))
                        inImage = true;
                    else if ("enclosure".equals(tag) && item != null)
                        item[2] = parser.getAttributeValue(null, "url");
                }
                else if (event == XmlPullParser.TEXT)
                    text.append(parser.getText());
                else if (event == XmlPullParser.END_TAG)
                {
                    String value = text.toString().trim();
                    if ("item".equals(tag))
                    {
                        // Items without an enclosure URL are dropped; getAttributeValue gives null
                        // when the attribute is absent, hence the null check. The channel title
                        // becomes the album, so items that end before the channel's title get an
                        // empty album, and the pubDate gives the year.
                        if (item[2] != null && item[2].length() > 0)
                            episodes.add(new AudioItem(item[2], item[0], item[1], TrackType.REMOTE,
                                    channelTitle, item[3], year(item[4])));
                        // Cleared so that tags after the item fall to the channel branches again.
                        item = null;
                    }
                    else if ("image".equals(tag))
                        inImage = false;
                    else if (inImage)
                    {
                        // Inside image only url is read; the image's own title and link never
                        // reach the channel fields.
                        if ("url".equals(tag))
                            imageUrl = value;
                    }
                    else if (item != null)
                    {
                        // Both author tag names fill the same artist field, so whichever the feed
                        // uses is kept, and the last one read wins.
                        if ("title".equals(tag))
                            item[0] = value;
                        else if ("description".equals(tag))
                            item[1] = value;
                        else if ("itunes:author".equals(tag) || "author".equals(tag))
                            item[3] = value;
                        else if ("pubDate".equals(tag))
                            item[4] = value;
                    }
                    else if ("title".equals(tag))
                        channelTitle = value;
                    else if ("description".equals(tag))
                        description = value;
                    else if ("link".equals(tag))
                        link = value;
                    else if ("category".equals(tag))
                        category = value;
                    // Clearing after every end tag also stops a parent element from gathering its
                    // children's text.
                    text.setLength(0);
                }
            }
        }
        finally
        {
            // Runs whether parsing finished, threw or was cancelled.
            connection.disconnect();
        }
    }

    /** Returns the four-digit year of an RSS date such as "Mon, 06 Jan 2025 10:00:00 GMT", or "". */
    private static String year(String date)
    {
        Matcher matcher = YEAR.matcher(date);
        // Returns an empty string when no four-digit run exists, including for an item without a
        // pubDate.
        return matcher.find() ? matcher.group(1) : "";
    }
}
