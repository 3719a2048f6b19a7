/*
 * One listener object serves the track info dialog's button and its cancellation. Either way out
 * resets showingTrackInfo, which the track info callback sets to true just before showing the
 * dialog.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

/**
 * Clears Radio123492's track info showing flag when that dialog is closed by its button or
 * cancelled.
 */
final class Radio123492TrackInfoCloser implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    final Radio123492 radio;

    Radio123492TrackInfoCloser(Radio123492 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Which button was pressed is ignored; any button click clears the flag.
        radio.showingTrackInfo = false;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
