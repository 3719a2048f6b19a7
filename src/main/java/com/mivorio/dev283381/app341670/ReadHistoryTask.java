/*
 * Loads a history file for an IntentActivityModel. It opens the file through the model's context
 * and reads historical-record elements with a pull parser into ActivityTimeWeight records. Under
 * the model's lock it then merges them ahead of the records already held. Only when the merge
 * changes the count does it mark the history changed and post a RefreshHistoryRunnable to the
 * model's handler, which prunes and re-sorts.
 */
package com.mivorio.dev283381.app341670;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads a model's history file (the format WriteHistoryTask writes) and merges its records into
 * the model's history, then has the model re-sorted on its handler's thread.
 */
final class ReadHistoryTask implements Runnable {

    /**
     * The model whose history is read.
     */
    final IntentActivityModel target;

    ReadHistoryTask(IntentActivityModel target) {
        this.target = target;
    }

    /**
     * A missing file is no history. Records whose activity name does not parse are skipped; a
     * malformed file is logged and what was read before the fault is kept.
     */
    @Override
    public void run() {
        FileInputStream in;
        try {
            in = target.context.openFileInput(target.historyFileName);
        } catch (FileNotFoundException e) {
            return;
        }
        // Records are gathered before the lock is taken, so parsing never holds up the model.
        List readRecords = new ArrayList();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            // Skips the prolog and whitespace up to the first start tag; an empty document ends
            // the loop with getName returning null, which fails the check below.
            int type = parser.next();
            while (type != XmlPullParser.END_DOCUMENT && type != XmlPullParser.START_TAG) {
                type = parser.next();
            }
            if (!"historical-records".equals(parser.getName())) {
                throw new XmlPullParserException("History file does not start with historical-records");
            }
            for (type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                // Only start tags count; end tags, text and whitespace between records are passed
                // over.
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                if (!"historical-record".equals(parser.getName())) {
                    throw new XmlPullParserException("History file has a " + parser.getName() + " tag");
                }
                // Each record reads its activity, time and weight attributes, with time parsed as
                // a long and weight as a float.
                ActivityTimeWeight record = new ActivityTimeWeight(parser.getAttributeValue(null, "activity"),
                        Long.parseLong(parser.getAttributeValue(null, "time")),
                        Float.parseFloat(parser.getAttributeValue(null, "weight")));
                if (record.component != null) {
                    readRecords.add(record);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(IntentActivityModel.TAG, "Error reading history file " + target.historyFileName, e);
        } finally {
            try {
                // in is always open here, since the missing-file case returned earlier.
                in.close();
            } catch (IOException e) {
                // nothing left to do with the file
            }
        }
        synchronized (target.lock) {
            // The file's records are older than those added since, which stay last; a record
            // that is already held is not added twice.
            Set merged = new LinkedHashSet(readRecords);
            // Example: file records A, B and held records B, C give A, B, C, and size 3 against 2
            // replaces the list. If every file record is already held, the sizes match and nothing
            // is posted.
            merged.addAll(target.historyRecords);
            if (merged.size() != target.historyRecords.size()) {
                target.historyRecords.clear();
                target.historyRecords.addAll(merged);
                target.historyChanged = true;
                // historyChanged is set before the post, so it is already true when the refresh
                // runs.
                target.handler.post(new RefreshHistoryRunnable(this));
            }
        }
    }
}
