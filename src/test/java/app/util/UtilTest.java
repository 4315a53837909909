package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /** The quiz's misspelling tolerance rests on this. */
    @Test
    public void similarityHonoursCase() {
        assertEquals(100.0, StringUtils2.similarity("Paris", "Paris", true), 0);
        assertEquals(80.0, StringUtils2.similarity("Paris", "paris", true), 0);
        assertEquals(100.0, StringUtils2.similarity("Paris", "paris", false), 0);
        assertTrue(StringUtils2.similarity("", "abc", true) == 0);
    }
}
