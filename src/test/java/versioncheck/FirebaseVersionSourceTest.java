package versioncheck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;

import app.sensor2.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseVersionSourceTest {

    @Test
    public void fetchHelpAnswersTheQuestionsOfTheDatabaseFile() throws Exception {
        TestDatabase.use(TestDatabase.TWO_QUESTIONS);
        List<Object> results = new ArrayList<>();
        new FirebaseVersionSource(DatabaseProvider.getDatabase()).fetchHelp(results::add);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        List<?> pairs = (List<?>) results.get(0);
        assertEquals(2, pairs.size());
        assertEquals(new Pair<>("How to pair?", "Open Bluetooth."), pairs.get(0));
        assertEquals(new Pair<>("Which baud rate?", "115200 by default."), pairs.get(1));
    }
}
