/*
 * Writes a JSON tree to a temporary file and names that file in a system property, which
 * FirebaseDatabase reads.
 */
package versioncheck;

import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Points the database stand-in at a file holding the given JSON tree (quotes written as '). */
public final class TestDatabase {
    public static final String TWO_QUESTIONS = "{'help': {'q1': {'question': 'How to pair?', 'answer': 'Open Bluetooth.'},"
            + " 'q2': {'question': 'Which baud rate?', 'answer': '115200 by default.'}}}";

    public static void use(String json) throws IOException {
        File file = File.createTempFile("database", ".json");
        // The file is removed only when the JVM exits, so each call leaves one more file behind
        // for the rest of the run.
        file.deleteOnExit();
        // Each ' becomes ", so JSON can be written in Java strings without escapes; a value that
        // itself needs an apostrophe cannot be written this way.
        Files.write(file.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, file.getPath());
    }
}
