/*
 * Starts the app from its launcher with an empty database and checks that MainActivity shows its
 * home page, with the bottom bar's labels last.
 */
package org.bridedor.thrivestudies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensTheHomePageOfMainActivity() throws Exception {
        AppTestSupport.database("{}");
        Activity main = AppTestSupport.startApp().get();

        List<String> texts = AppTestSupport.texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Learn", "Lead")));
        // The bottom bar is laid out last, so its five labels close the list of texts, in page
        // order.
        assertEquals(List.of("Home", "Start", "Walk", "Run", "Guide"),
                texts.subList(texts.size() - 5, texts.size()));
    }
}
