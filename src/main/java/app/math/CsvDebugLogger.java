/*
 * Writes a debug CSV file into the app's external Documents folder and, after a delay, closes it
 * and hands it to the media scanner. start must run first: it creates the background looper
 * thread, opens a new timestamped file and writes the header row. scheduleClose later posts the
 * close onto that thread, which then quits. The Context is held weakly, so it must still be alive
 * when start and the close run.
 */
package app.math;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.opencsv.CSVWriter;

public class CsvDebugLogger {
    private Handler handler;

    private final String[] headers;
    private final String name;
    private final WeakReference<Context> contextRef;

    private File csvFile;
    private CSVWriter csvWriter;

    public CsvDebugLogger(Context context, String[] headers, String name) {
        this.contextRef = new WeakReference<>(context);
        this.name = name;
        this.headers = headers;

    }

    public void start() {
        HandlerThread thread = new HandlerThread(("Debug" + name), 1);
        thread.start();
        this.handler = new Handler(thread.getLooper());

        File documentsDir = contextRef.get().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);

        if (documentsDir != null) {
            if (!documentsDir.exists()) {
                documentsDir.mkdirs();
            }
        }

        // Формат: "yyyy-MM-dd HH-mm-ss DebugName.csv"
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.ENGLISH).format(new Date());
        String filename = timestamp + " Debug" + name + ".csv";

        File csvFile = new File(documentsDir, filename);
        this.csvFile = csvFile;
        try {
            // The writer is opened only when the file is newly created; if the name already
            // exists, no writer is opened and no header is written.
            if (csvFile.createNewFile()) {
                if (this.csvWriter != null) {
                    this.csvWriter.close();
                }
                // The quote character '\0' turns quoting off in opencsv; fields are separated by
                // commas and rows end with a bare newline.
                this.csvWriter = new CSVWriter(new FileWriter(csvFile), ',', '\0', '"', "\n");
                this.csvWriter.writeNext(headers);
            }
        } catch (IOException e) {
        }
    }

    private void closeAndScan() {
        if (this.csvWriter != null) {
            try {
                csvWriter.close();
                this.csvWriter = null;
            } catch (IOException e) {
            }
        }
        if (this.csvFile != null) {
            // Scanning makes the finished file visible to other apps through the media store;
            // clearing both fields makes a second call do nothing.
            MediaScannerConnection.scanFile(this.contextRef.get(), new String[]{this.csvFile.getAbsolutePath()}, null, null);
            this.csvFile = null;
        }
    }

    public void scheduleClose() {
        if (this.handler != null) {
            // The runnable runs on the handler thread, so Looper.myLooper() inside it returns that
            // thread's looper.
            this.handler.postDelayed(() -> {
                closeAndScan();
                // The looper thread that start began ends here.
                Looper.myLooper().quitSafely();
            }, 5000L); // 5 секунд
        }
    }

}
