/*
 * Copies the model's records while holding its lock, then serializes the copy with the lock
 * released, so the model can change while the file is written. Call run() on any thread; only the
 * snapshot step touches shared state.
 */
package com.mivorio.dev283381.app341670;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a model's history to its history file as
 * {@code <historical-records><historical-record activity="pkg/cls" time=".." weight=".."/>...},
 * oldest record first; ReadHistoryTask reads it back.
 */
final class WriteHistoryTask implements Runnable {

    /**
     * The model supplies the lock, the records, the context and the file name.
     */
    private final IntentActivityModel target;

    WriteHistoryTask(IntentActivityModel target) {
        this.target = target;
    }

    /**
     * Writes a copy of the history taken under the model's lock; a failed write is logged.
     */
    @Override
    public void run() {
        List records;
        synchronized (target.lock) {
            // The copy keeps the list's order, and the lock is held only while it is made.
            records = new ArrayList(target.historyRecords);
        }
        FileOutputStream out = null;
        try {
            // MODE_PRIVATE replaces any earlier file rather than appending to it.
            out = target.context.openFileOutput(target.historyFileName, Context.MODE_PRIVATE);
            XmlSerializer serializer = Xml.newSerializer();
            // A null encoding leaves the choice to the serializer; startDocument then declares
            // UTF-8 and standalone="yes".
            serializer.setOutput(out, null);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "historical-records");
            for (int i = 0; i < records.size(); i++) {
                ActivityTimeWeight record = (ActivityTimeWeight) records.get(i);
                serializer.startTag(null, "historical-record");
                // flattenToString gives the "package/class" form that the activity attribute
                // holds.
                serializer.attribute(null, "activity", record.component.flattenToString());
                serializer.attribute(null, "time", String.valueOf(record.time));
                serializer.attribute(null, "weight", String.valueOf(record.weight));
                serializer.endTag(null, "historical-record");
            }
            serializer.endTag(null, "historical-records");
            serializer.endDocument();
        } catch (IOException e) {
            // Errors are only logged; the records in memory are not touched.
            Log.e(IntentActivityModel.TAG, "Error writing history file " + target.historyFileName, e);
        } finally {
            if (out != null) {
                try {
                    // Closed on both paths; a failing close is ignored.
                    out.close();
                } catch (IOException e) {
                    // nothing left to do with the file
                }
            }
        }
    }
}
