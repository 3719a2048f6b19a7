/*
 * An immutable description of one track that travels between components as a Parcelable. The
 * fields are written as strings in a fixed order, and CREATOR reads them back in that same order;
 * the track type travels as its enum name. Null texts become "" in the constructor, so equals and
 * the getters never meet a null string. empty() returns one shared instance that marks "no item".
 */
package com.mivorio.dev283381.app341670;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its URI (a file name in the playlist's asset folder, or a URL), its
 * title, description and type, and the album, artist and year shown beside its title.
 */
public class AudioItem implements Parcelable
{
    /** Recreates items written by writeToParcel. */
    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>()
    {
        @Override
        public AudioItem createFromParcel(Parcel in)
        {
            // Java evaluates these arguments left to right, so the reads match writeToParcel's
            // order: uri, title, description, type name, album, artist, year. valueOf throws for
            // an unknown type name.
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    TrackType.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size)
        {
            return new AudioItem[size];
        }
    };

    /**
     * A single instance is shared by every caller; all its fields are final, so no caller can
     * change it.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.ASSET, "", "", "");

    private final String uri;
    private final String title;
    private final String description;
    private final TrackType trackType;
    private final String album;
    private final String artist;
    private final String year;

    /**
     * Makes an item; null texts become empty ones.
     *
     * @param uri the file name in the asset folder, or the URL
     * @param title the title
     * @param description the description
     * @param trackType where the track comes from
     * @param album the album (a feed's title for its episodes)
     * @param artist the artist
     * @param year the year
     */
    AudioItem(String uri, String title, String description, TrackType trackType,
            String album, String artist, String year)
    {
        this.uri = text(uri);
        this.title = text(title);
        this.description = text(description);
        // The type is kept as given, not defaulted. It must not be null, because hashCode and
        // writeToParcel call its name().
        this.trackType = trackType;
        this.album = text(album);
        this.artist = text(artist);
        this.year = text(year);
    }

    private static String text(String value)
    {
        // For example, text(null) gives "" and text("a") gives "a".
        return value != null ? value : "";
    }

    /**
     * Returns the item that stands for no item, so that no playlist entry counts as current.
     *
     * @return the empty item
     */
    public static AudioItem empty()
    {
        return EMPTY;
    }

    /**
     * Tells whether two items, either of which may be null, are equal.
     *
     * @param one the first item
     * @param two the second item
     * @return true if both are null or they are equal
     */
    public static boolean areEqual(AudioItem one, AudioItem two)
    {
        return Equality.areObjectsEqual(one, two);
    }

    /** @return the title, or an empty string */
    public String getTitle()
    {
        return title;
    }

    /** @return the file name in the playlist's asset folder, or the URL; also the cache key */
    public String getUri()
    {
        return uri;
    }

    /** @return the description, or an empty string */
    public String getDescription()
    {
        return description;
    }

    /** @return the album, or an empty string */
    public String getAlbum()
    {
        return album;
    }

    /** @return the artist, or an empty string */
    public String getArtist()
    {
        return artist;
    }

    /** @return the year, or an empty string */
    public String getYear()
    {
        return year;
    }

    /** @return where the track comes from */
    public TrackType getTrackType()
    {
        return trackType;
    }

    /**
     * Tells whether labels and share texts add the URI: true for a URL, false for a bundled file.
     *
     * @return true unless the track is an asset
     */
    public boolean showsUri()
    {
        // Any type other than ASSET counts, REMOTE included.
        return trackType != TrackType.ASSET;
    }

    /** @return true if the track is bundled in the playlist's asset folder */
    public boolean isAsset()
    {
        return trackType == TrackType.ASSET;
    }

    /** @return true if the track is a remote file that can be downloaded into the cache */
    public boolean isDownloadable()
    {
        return trackType == TrackType.REMOTE;
    }

    @Override
    public boolean equals(Object other)
    {
        if (this == other)
            return true;
        if (!(other instanceof AudioItem))
            return false;
        AudioItem item = (AudioItem)other;
        // All seven fields take part. Types compare by identity, since they are enum constants.
        return uri.equals(item.uri) && title.equals(item.title) && description.equals(item.description)
                && trackType == item.trackType && album.equals(item.album)
                && artist.equals(item.artist) && year.equals(item.year);
    }

    @Override
    public int hashCode()
    {
        // Only the uri, title and type feed the hash. Equal items always agree on these, so the
        // hash stays consistent with equals; items that differ only in description, album, artist
        // or year simply share a hash.
        int hash = HashUtils.combineHash(17, uri);
        hash = HashUtils.combineHash(hash, title);
        return HashUtils.combineHash(hash, trackType.name());
    }

    @Override
    public int describeContents()
    {
        // The parcel holds only strings, with no file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        // The type is written as its name so that CREATOR can rebuild it with valueOf.
        out.writeString(trackType.name());
        out.writeString(album);
        out.writeString(artist);
        out.writeString(year);
    }
}
