/*
 * Binds a Playlist to a list view: getCount and getItem read the playlist directly, and getView
 * fills or recycles one row from its track and from the playlist's current index and player state.
 * The adapter holds the playlist by reference, so a caller changes the index or state on that
 * object and then calls setPlaylist to redraw the rows.
 */
package com.mivorio.dev283381.app341670;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows a playlist's tracks in a list, one row per track: its title (the URI when it has none),
 * its description, and on the current track whether it plays or is paused.
 */
public class PlaylistAdapter extends BaseAdapter
{
    private final LayoutInflater inflater;
    private final int rowLayoutResId;
    /**
     * Not final, because setPlaylist swaps it; every row query reads whatever it holds at that
     * moment.
     */
    private Playlist playlist;

    /**
     * @param context the screen that shows the list
     * @param playlist the playlist, or null for an empty list
     * @param rowLayoutResId the row layout, with the views row_title, row_description and row_state
     */
    public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutResId)
    {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutResId = rowLayoutResId;
    }

    /**
     * Shows another playlist, or the same one after its current index or state changed.
     *
     * @param playlist the playlist, or null for an empty list
     */
    public void setPlaylist(Playlist playlist)
    {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // A null playlist gives zero rows, so the list shows nothing.
        return playlist != null ? playlist.size() : 0;
    }

    /**
     * @param position a row, which is the track's index in the playlist
     * @return the track, or null
     */
    @Override
    public AudioItem getItem(int position)
    {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        // The row id is the position itself, so an id names the same track only while the track
        // order stays unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row still carries the previous track's text, image, visibility and selection,
        // so every one of them is set again below.
        View row = convertView != null ? convertView : inflater.inflate(rowLayoutResId, parent, false);
        AudioItem item = getItem(position);
        String title = item.getTitle();
        ((TextView)row.findViewById(R.id.row_title)).setText(title.length() > 0 ? title : item.getUri());
        TextView description = (TextView)row.findViewById(R.id.row_description);
        description.setText(item.getDescription());
        // An empty description hides its view with GONE, so the row shrinks instead of keeping a
        // blank line.
        description.setVisibility(item.getDescription().length() > 0 ? View.VISIBLE : View.GONE);
        // The current track shows a play or pause sign while the player plays or pauses it.
        ImageView state = (ImageView)row.findViewById(R.id.row_state);
        PlayerState playerState = playlist.getPlayerState();
        if (playlist.isCurrentIndex(position) && playerState == PlayerState.Playing)
            state.setImageResource(android.R.drawable.ic_media_play);
        else if (playlist.isCurrentIndex(position) && playerState == PlayerState.Paused)
            state.setImageResource(android.R.drawable.ic_media_pause);
        else
            state.setImageDrawable(null);
        // Selection marks the current track whatever the player state, so a current track that
        // neither plays nor pauses is still highlighted.
        row.setSelected(playlist.isCurrentIndex(position));
        return row;
    }
}
