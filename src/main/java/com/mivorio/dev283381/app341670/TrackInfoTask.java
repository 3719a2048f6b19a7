package com.mivorio.dev283381.app341670;

import android.os.AsyncTask;

/**
 * Base type of the track info loaders, so that a screen can hold and cancel whichever one runs.
 * Parameters and results are plain objects because screens also execute the loaders through
 * this type; each loader casts its single parameter.
 */
abstract class TrackInfoTask extends AsyncTask<Object, Void, Object> {
}
