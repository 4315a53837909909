package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Backups rest on this: files zipped under entry names come back whole from the archive. */
    @Test
    public void zipAndUnzipRoundTrip() throws Exception {
        File source = temp.newFolder("source");
        File db = new File(source, "flashcards.db");
        Files.write(db.toPath(), "cards".getBytes());
        File json = new File(source, "info.json");
        Files.write(json.toPath(), "{}".getBytes());
        LinkedHashMap<File, String> files = new LinkedHashMap<>();
        files.put(db, "flashcards_backup.db");
        files.put(json, "backup.json");

        String zipDir = temp.newFolder("zips").getPath();
        assertEquals(7, ZipUtils.zip(zipDir, "backup.zip", files));

        File target = temp.newFolder("target");
        assertEquals(7, ZipUtils.unzip(zipDir, "backup.zip", target.getPath(), null));
        assertEquals("cards", new String(Files.readAllBytes(new File(target, "flashcards_backup.db").toPath())));

        // a single named entry is extracted on its own
        File single = temp.newFolder("single");
        assertEquals(2, ZipUtils.unzip(zipDir, "backup.zip", single.getPath(), "backup.json"));
        assertEquals(1, single.list().length);
    }

    /** The quiz's misspelling tolerance rests on this. */
    @Test
    public void similarityHonoursCase() {
        assertEquals(100.0, StringUtils2.similarity("Paris", "Paris", true), 0);
        assertEquals(80.0, StringUtils2.similarity("Paris", "paris", true), 0);
        assertEquals(100.0, StringUtils2.similarity("Paris", "paris", false), 0);
        assertTrue(StringUtils2.similarity("", "abc", true) == 0);
    }
}
