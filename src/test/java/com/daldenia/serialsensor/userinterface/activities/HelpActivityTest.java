/*
 * Opens HelpActivity over a TestDatabase holding two questions, with the version source's host
 * property set to localhost, checks both are listed, then types a search term and checks the list
 * narrows to one and the search is logged to FirebaseAnalytics.
 */
package com.daldenia.serialsensor.userinterface.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.daldenia.serialsensor.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import versioncheck.FirebaseVersionSource;
import versioncheck.TestDatabase;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void listsTheQuestionsOfTheDatabaseAndFiltersThemBySearchTerm() throws Exception {
        TestDatabase.use(TestDatabase.TWO_QUESTIONS);
        System.setProperty(FirebaseVersionSource.HOST_PROPERTY, "localhost");
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rec_view);
        assertEquals(2, list.getAdapter().getItemCount());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search_nav_help).getActionView();
        search.setQuery("BAUD", false);
        // Filtering completes asynchronously, so the test sleeps 20 ms and idles the main looper
        // up to 100 times, about 2 s, until one item remains.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() != 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        // Measuring and laying out at 480 by 800 makes the RecyclerView create its child views;
        // before that getChildAt(0) returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // "BAUD" matches "Which baud rate?", so the filter ignores case.
        assertEquals("Which baud rate?", ((TextView) list.getChildAt(0).findViewById(R.id.help_title)).getText().toString());
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        // The most recent logged event must be the search, carrying the typed term.
        assertEquals(FirebaseAnalytics.Event.SEARCH, analytics.events.get(analytics.events.size() - 1).first);
        assertEquals("BAUD", analytics.events.get(analytics.events.size() - 1).second.getString(FirebaseAnalytics.Param.SEARCH_TERM));
    }
}
