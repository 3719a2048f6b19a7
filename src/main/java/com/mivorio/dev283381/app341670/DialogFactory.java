/*
 * Makes the spinning progress dialog with no fixed end; the class has only this static factory and
 * cannot be instantiated.
 */
package com.mivorio.dev283381.app341670;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/** Builds the dialog that the screens share as their dialog 0. */
public final class DialogFactory
{
    private DialogFactory()
    {
    }

    /** Returns an indeterminate progress dialog. */
    public static Dialog create(Context context)
    {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        return dialog;
    }
}
