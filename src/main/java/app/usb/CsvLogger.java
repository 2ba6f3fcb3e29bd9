/*
 * Writes frames to CSV files in the app-specific external Documents directory, one file per frame
 * key per session. onRequest starts a session by closing any open writers and stamping a new start
 * time. writeRow opens a key's file with a header on that key's first frame, then appends rows.
 * onReset and onStop close all writers after a delay, hand the new files to the media scanner and
 * mark the component inactive.
 */
package app.usb;

import app.config.CalibrationKey;
import app.config.SensorConfig;

import com.opencsv.CSVWriter;
import com.opencsv.ICSVWriter;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;

import com.daldenia.serialsensor.R;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import app.data.Frame;
import app.ui.DialogConfig;
import events.ComponentStateEvent;
import events.SystemEvent;

public class CsvLogger extends BaseConnection {
    /**
     * Holds the files made since the last closeAndScan. onRequest does not clear it, so files of a
     * session that was never finished are scanned together with the next one.
     */
    private final ArrayList createdFiles = new ArrayList();
    private final EnumMap writers = new EnumMap(CalibrationKey.class);
    /**
     * Marks the session and names its files. It is null until the first onRequest, and
     * createWriter needs it set.
     */
    private Date startTime;

    @Override
    protected void onMessage(Object obj) {
    }

    @Override
    public void onReset() {
        scheduleFinish();
    }

    @Override
    public void onStop() {
        scheduleFinish();
    }

    /**
     * Closing waits 200 ms on the handler, so rows already queued there are written first. With no
     * handler the files are never closed. A session started meanwhile has closed the old writers
     * itself, and its own are left open.
     */
    private void scheduleFinish() {
        if (getHandler() != null) {
            final Date session = this.startTime;
            getHandler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (session == CsvLogger.this.startTime) {
                        CsvLogger.this.closeAndScan();
                    }
                }
            }, 200L);
        }
    }

    // Creates a new CSV file for the key and writes its header row
    private void createWriter(CalibrationKey key) {
        File directory = getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (directory != null && !directory.exists()) {
            directory.mkdirs();
        }
        // The name is the session start time to the second plus the display name with whitespace
        // removed. For example, "Accel X" gives "<time> AccelX.csv". The time has no colons, which
        // FAT-style storage refuses in names.
        String fileName = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.ENGLISH).format(this.startTime) + " "
                + key.getDisplayName().replaceAll("\\s", "") + ".csv";
        File file = new File(directory, fileName);
        try {
            // createNewFile returns false for an existing name, as when two sessions start within
            // the same second. In that case no writer is stored and writeRow drops that key's
            // frames.
            if (file.createNewFile()) {
                this.createdFiles.add(file);
                ArrayList header = new ArrayList();
                // Example: a key "Gyro" with three values gives the header Gyro_0, Gyro_1, Gyro_2,
                // Gyro_timeStamp.
                for (int i = 0; i < key.getValueCount(); i++) {
                    header.add(key.getDisplayName() + "_" + i);
                }
                header.add(key.getDisplayName() + "_timeStamp");
                // The quote character '\0' turns quoting off, '"' is the escape character and
                // lines end in "\n". The header is flushed now; later rows are not flushed per
                // row, and closing the writer writes them out.
                ICSVWriter writer = new CSVWriter(new FileWriter(file), ',', '\0', '"', "\n");
                writer.writeNext((String[]) header.toArray(new String[0]));
                writer.flush();
                this.writers.put(key, writer);
            }
        } catch (IOException e) {
            EventBus.getDefault().post(new SystemEvent(14, new DialogConfig(R.string.dialog_csv_file_error, R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    ignoreDialogClick(dialogInterface, i);
                }
            }, null, null)));
        }
    }

    @Override
    public void onRequest(SensorConfig sensorConfig, Object obj) {
        // Writers from the previous session are closed first, so their files are complete before
        // new ones open under the new start time.
        Iterator<Map.Entry<CalibrationKey, ICSVWriter>> it = this.writers.entrySet().iterator();
        while (it.hasNext()) {
            try {
                it.next().getValue().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            it.remove();
        }
        // A new Date object makes any pending finish of the previous session skip, since
        // scheduleFinish compares references.
        this.startTime = new Date();
        EventBus.getDefault().post(new ComponentStateEvent(getKey().getDisplayName(), true));
    }

    @Override
    protected void handleData(Object obj) {
        writeRow((Frame) obj);
    }

    protected void writeRow(Frame frame) {
        if (!this.writers.containsKey(frame.getKey())) {
            createWriter(frame.getKey());
        }
        // Checked again because createWriter stores nothing when the file exists or an IOException
        // occurs. Each later frame of that key retries.
        if (this.writers.containsKey(frame.getKey())) {
            ICSVWriter writer = (ICSVWriter) this.writers.get(frame.getKey());
            Objects.requireNonNull(writer);
            writer.writeNext((String[]) frame.getValues());
        }
    }

    private static void ignoreDialogClick(DialogInterface di, int id) {
    }

    private void closeAndScan() {
        Iterator<Map.Entry<CalibrationKey, ICSVWriter>> it = this.writers.entrySet().iterator();
        while (it.hasNext()) {
            try {
                it.next().getValue().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            it.remove();
        }
        Iterator it2 = this.createdFiles.iterator();
        while (it2.hasNext()) {
            // The scan adds each finished file to the media store, so other apps can see it.
            MediaScannerConnection.scanFile(getContext(), new String[]{((File) it2.next()).getAbsolutePath()}, null, null);
            it2.remove();
        }
        EventBus.getDefault().post(new ComponentStateEvent(getKey().getDisplayName(), false));
    }

    public CsvLogger(Context context) {
        super(CalibrationKey.CSV, context);
    }
}
