package com.mimeren.basemodule.log;

import android.content.Context;
import android.text.TextUtils;

import com.mimeren.basemodule.BaseSdk;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log entries to one text file a day, log_yyyy-MM-dd.txt, in the folder named by
 * packageName under the app's files folder. Nothing is written before BaseSdk has a context.
 */
public class LogsWriter {

    private static final String DEFAULT_FOLDER = "logs";

    private final String mFolder;

    public LogsWriter() {
        this(DEFAULT_FOLDER);
    }

    public LogsWriter(String packageName) {
        mFolder = TextUtils.isEmpty(packageName) ? DEFAULT_FOLDER : packageName;
    }

    /**
     * Writes header and content on their own lines, followed by a blank line.
     */
    public synchronized void logs(String header, String content) {
        Context context = BaseSdk.getContext();
        if (context == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), mFolder);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        try (Writer writer = new FileWriter(new File(dir, "log_" + day + ".txt"), true)) {
            writer.write(header + "\n" + content + "\n\n");
        } catch (IOException e) {
            android.util.Log.e("LogsWriter", "write failed: " + e.getMessage());
        }
    }
}
