package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /** The quiz's misspelling tolerance rests on this. */
    @Test
    public void similarityHonoursCase() {
        assertEquals(100.0, StringUtils.similarity("Paris", "Paris", true), 0);
        assertEquals(80.0, StringUtils.similarity("Paris", "paris", true), 0);
        assertEquals(100.0, StringUtils.similarity("Paris", "paris", false), 0);
        assertTrue(StringUtils.similarity("", "abc", true) == 0);

        // A device language with its own digits and decimal separator
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("fa"));
        try {
            assertEquals(57.14, StringUtils.similarity("kitten", "sitting", true), 0);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void timeZoneOffsetKeepsItsSignAndMinutes() {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/Bogota"));
            assertEquals("GMT-5", DateTimes.getTimeZoneOffset());
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            assertEquals("GMT+5:30", DateTimes.getTimeZoneOffset());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The multiple-choice editor sizes its list of choices with this; a 1 px divider is MATCH_PARENT's -1. */
    @Test
    public void emptyListGetsNoHeight() {
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, new ArrayList<String>()));
        list.setDividerHeight(1);
        ScreenUtils.setListViewHeight(list);
        assertEquals(0, list.getLayoutParams().height);
    }
}
