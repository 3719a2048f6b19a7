package com.mivorio.dev283381.app341670;

import android.os.AsyncTask;

/** A task that a screen runs off the main thread and cancels when it stops. */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
}
