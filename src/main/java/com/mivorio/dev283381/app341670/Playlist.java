/*
 * Holds a private copy of a screen's tracks, a cursor (currentIndex) and settings the service
 * copies in. Navigation goes through playOrder, which yields either 0..n-1 or a cached shuffled
 * permutation. moveToNext and moveToPrevious find the cursor in that order and step along it,
 * wrapping or stopping by repeat mode and move reason. The tracks never change after construction,
 * so the cached shuffle stays valid until setPlaylistMode drops it. Text fields are never null,
 * because nulls become empty strings or the id.
 */
package com.mivorio.dev283381.app341670;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A screen's list of tracks with its current index, player state and play modes. The id is the
 * screen's asset folder, which also tells playlists of the same screen apart from others.
 */
public class Playlist
{
    private final String id;
    private final String name;
    private final List<AudioItem> items;
    private String description = "";
    private String category = "";
    private String imageUrl = "";
    private String link = "";
    private String ownerClass = "";
    private PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlayerState playerState = PlayerState.Stopped;
    /**
     * -1 means no current track, and every accessor treats it as out of range.
     */
    private int currentIndex = -1;
    /**
     * Stays 0 until setTimestamp is called.
     */
    private long timestamp;
    /** The order of the indexes in shuffle mode; made when shuffle mode is set. */
    private List<Integer> shuffleOrder;

    /**
     * Makes a playlist.
     *
     * @param id the asset folder that identifies the playlist
     * @param name the name, or null to use the id
     * @param items the tracks
     */
    Playlist(String id, String name, List<AudioItem> items)
    {
        // A null id becomes "" and a null name falls back to the id, so getName never returns
        // null.
        this.id = id != null ? id : "";
        this.name = name != null ? name : this.id;
        this.items = new ArrayList<AudioItem>(items);
    }

    /**
     * Tells whether a screen's playlist is expanded through its playlist manager, which is the
     * case when one of its tracks is a feed.
     *
     * @param context the context that reads the arrays
     * @param typesResId the screen's track_types array
     * @param filesResId the screen's track_files array
     * @return true if a track_types entry is "feed" and names a file
     */
    public static boolean isExpandable(Context context, int typesResId, int filesResId)
    {
        String[] types = context.getResources().getStringArray(typesResId);
        String[] files = context.getResources().getStringArray(filesResId);
        // Bounded by the shorter array, so extra entries in either one are ignored; the first FEED
        // type ends the search.
        for (int i = 0; i < types.length && i < files.length; i++)
        {
            if (TrackType.fromName(types[i]) == TrackType.FEED)
                return true;
        }
        return false;
    }

    /**
     * Called before comparing a screen's playlist with the service's. Playlists compare by id
     * and items, which needs no preparation.
     */
    public static void getMatchThreshold()
    {
    }

    /** @return the id: the asset folder of the screen */
    public String getId()
    {
        return id;
    }

    /** @return the name, the id unless one was given */
    public String getName()
    {
        return name;
    }

    /** @return the asset folder that asset tracks' file names are relative to */
    public String getFolder()
    {
        return id;
    }

    /** @return the tracks, which the list does not let change */
    public List<AudioItem> getTracks()
    {
        return Collections.unmodifiableList(items);
    }

    /** @return the number of tracks */
    public int size()
    {
        return items.size();
    }

    /**
     * @param index an index
     * @return true if 0 &lt;= index &lt; size()
     */
    public boolean isValidIndex(int index)
    {
        // getItem and getItemKey rely on this, so -1 and size() both count as out of range.
        return index >= 0 && index < items.size();
    }

    /**
     * @param index an index
     * @return the track at the index, or null for an index out of range
     */
    public AudioItem getItem(int index)
    {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /**
     * @param index an index
     * @return the cache key of the track at the index (its URI), or null for an index out of range
     */
    public String getItemKey(int index)
    {
        return isValidIndex(index) ? items.get(index).getUri() : null;
    }

    /**
     * @param item a track, from this or another playlist
     * @return the first index of an equal track, or -1
     */
    public int indexOf(AudioItem item)
    {
        return items.indexOf(item);
    }

    /**
     * @param uri a track's URI
     * @return the first index of a track with that URI, or -1
     */
    public int indexOfUri(String uri)
    {
        for (int i = 0; i < items.size(); i++)
        {
            // A linear scan; with duplicate URIs the lowest index wins.
            if (items.get(i).getUri().equals(uri))
                return i;
        }
        return -1;
    }

    /** @return the current index, -1 when none */
    public int getCurrentIndex()
    {
        return currentIndex;
    }

    /** @param index the new current index, -1 for none */
    public void setCurrentIndex(int index)
    {
        // There is no range check: any value is stored, and an out-of-range one makes
        // getCurrentItem return null.
        currentIndex = index;
    }

    /**
     * @param index an index
     * @return true if it is the current index
     */
    public boolean isCurrentIndex(int index)
    {
        return index == currentIndex;
    }

    /** @return the current track, or null when there is none */
    public AudioItem getCurrentItem()
    {
        return getItem(currentIndex);
    }

    /**
     * Moves the current index to the next track in play order. At the last track it goes back to
     * the first for a manual move or when all tracks repeat. An automatic move at the end of a
     * track stays on it when one track repeats.
     *
     * @param reason a user's request, or the end of the current track
     * @return false if there is no next track, the index then being unchanged
     */
    public boolean moveToNext(AdvanceReason reason)
    {
        if (items.isEmpty())
            return false;
        // With ONE_TRACK repeat, the end of a track keeps the same index and still reports
        // success, so the track plays again; a manual move steps on as usual.
        if (reason == AdvanceReason.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex))
            return true;
        List<Integer> order = playOrder();
        // An index not in the order, such as -1, gives indexOf -1 and so position 0, the first
        // track in play order.
        int position = order.indexOf(currentIndex) + 1;
        // E.g. 3 tracks in sequence at index 2: position 3 equals the size, so a non-manual move
        // returns false unless all tracks repeat, while a manual one wraps to 0.
        if (position == order.size())
        {
            if (reason != AdvanceReason.MANUAL && repeatMode != RepeatMode.ALL_TRACKS)
                return false;
            position = 0;
        }
        currentIndex = order.get(position);
        return true;
    }

    /**
     * Moves the current index to the previous track in play order; from the first track, or with
     * none current, it goes to the last.
     */
    public void moveToPrevious()
    {
        if (items.isEmpty())
            return;
        List<Integer> order = playOrder();
        // From the first position, or with index -1 (indexOf -1 minus 1 is -2), this wraps to the
        // last entry; 3 tracks in sequence at index 0 go to 2.
        int position = order.indexOf(currentIndex) - 1;
        if (position < 0)
            position = order.size() - 1;
        currentIndex = order.get(position);
    }

    /** Returns the indexes in play order: in sequence, or shuffled in shuffle mode. */
    private List<Integer> playOrder()
    {
        // Reusing the cached order keeps one fixed permutation while stepping; reshuffling on each
        // call would stop next and previous from retracing each other.
        if (playlistMode == PlaylistMode.SHUFFLE && shuffleOrder != null)
            return shuffleOrder;
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++)
            order.add(i);
        // The first call in shuffle mode builds and stores the permutation, while sequential mode
        // builds a fresh 0..n-1 list on every call and stores nothing.
        if (playlistMode == PlaylistMode.SHUFFLE)
        {
            Collections.shuffle(order);
            shuffleOrder = order;
        }
        return order;
    }

    /**
     * Tells whether another playlist is this screen's playlist, maybe another copy of it.
     *
     * @param other a playlist, or null
     * @return true if other has this playlist's id
     */
    public boolean isSamePlaylist(Playlist other)
    {
        // Only the ids are compared, so two separately built copies of a screen's playlist count
        // as the same even when their current index or state differ.
        return other != null && id.equals(other.id);
    }

    /**
     * Tells whether another object is this very playlist object.
     *
     * @param other an object, or null
     * @return true if it is this object
     */
    public boolean isIdentical(Object other)
    {
        // Reference equality, unlike isSamePlaylist; Playlist does not override equals.
        return this == other;
    }

    /** @return the player state last copied from the service, Stopped at first */
    public PlayerState getPlayerState()
    {
        return playerState;
    }

    /** @param state the player state copied from the service */
    public void setPlayerState(PlayerState state)
    {
        playerState = state;
    }

    /** @return sequential or shuffle */
    public PlaylistMode getPlaylistMode()
    {
        return playlistMode;
    }

    /** @param mode sequential or shuffle; setting shuffle makes a new shuffled order */
    public void setPlaylistMode(PlaylistMode mode)
    {
        playlistMode = mode;
        // Dropping the cache makes the next playOrder call in shuffle mode build a new
        // permutation; the current index is kept as it is.
        shuffleOrder = null;
    }

    /** @return what the playlist plays again */
    public RepeatMode getRepeatMode()
    {
        return repeatMode;
    }

    /** @param mode what the playlist plays again */
    public void setRepeatMode(RepeatMode mode)
    {
        repeatMode = mode;
    }

    /** @return how the playlist is loaded */
    public PlaylistLoadMode getLoadMode()
    {
        return loadMode;
    }

    void setLoadMode(PlaylistLoadMode mode)
    {
        loadMode = mode;
    }

    /** @return the class name of the screen that shows the playlist */
    public String getOwnerClass()
    {
        return ownerClass;
    }

    void setOwnerClass(String className)
    {
        // Null is stored as "", so getOwnerClass never returns null.
        ownerClass = className != null ? className : "";
    }

    /** @return when the playlist was built or expanded, in milliseconds since the epoch */
    public long getTimestamp()
    {
        return timestamp;
    }

    void setTimestamp(long millis)
    {
        timestamp = millis;
    }

    /** @return the feed's description, or an empty string */
    public String getDescription()
    {
        return description;
    }

    /** @return the feed's category, or an empty string */
    public String getCategory()
    {
        return category;
    }

    /** @return the URL of the feed's image, or an empty string */
    public String getImageUrl()
    {
        return imageUrl;
    }

    /** @return the feed's web link, or an empty string */
    public String getLink()
    {
        return link;
    }

    /**
     * Sets the feed's description, category, image URL and link; null texts become empty ones.
     */
    void setFeedInfo(String description, String category, String imageUrl, String link)
    {
        this.description = description != null ? description : "";
        this.category = category != null ? category : "";
        this.imageUrl = imageUrl != null ? imageUrl : "";
        this.link = link != null ? link : "";
    }
}
