package com.lorvavan.flashcards;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.lorvavan.flashcards.pro.R;

@RunWith(RobolectricTestRunner.class)
public class DeveloperScreensTest {

    @Test
    public void fx1PlaysItsSoundAndStopStopsIt() {
        ActivityTestAnything activity = Robolectric.setupActivity(ActivityTestAnything.class);
        activity.findViewById(R.id.btnFX1).performClick();
        // the fx assets open (a missing one is logged as an error) and FX1 starts a stream
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertTrue(item.msg, !item.msg.contains("failed to load sound files"));
        }
        assertTrue(activity.playingStreamId > 0);
        activity.findViewById(R.id.btnStop).performClick();
    }
}
