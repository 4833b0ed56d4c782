/*
 * Writes small zip and text files into the app's files folder and checks Md5Utils and ZipExtractor
 * against them. zip takes name and text pairs, one entry per pair. The first test checks digest
 * length, a fixed digest, the result for a missing file and unpacking into a subfolder. The second
 * checks that an entry whose path leads above the target folder ends in an IOException with no
 * file written outside.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The content bundle's archive checks: its MD5 and its unpacking into the app's files. */
@RunWith(RobolectricTestRunner.class)
public class BundleArchiveTest {

    private static void zip(File file, String... namesAndTexts) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // Arguments alternate name and text; an odd count throws on the missing text.
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
    }

    @Test
    public void bundleIsCheckedAndUnpackedIntoTheAppFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Confirms the test runs under the heartrate application's package, whose files folder is
        // used below.
        assertEquals("com.dradatro.android.heartrate", context.getPackageName());
        File folder = context.getFilesDir();
        File archive = new File(folder, "bundle.zip");
        zip(archive, "index.android.bundle", "var a = 1;", "assets/img/x.txt", "x");

        // An MD5 is 128 bits, which is 32 hex characters.
        assertEquals(32, Md5Utils.computeMd5(archive.getPath()).length());
        assertEquals("5d41402abc4b2a76b9719d911017c592", md5Of(folder, "hello"));
        // A missing file yields an empty string rather than an exception.
        assertEquals("", Md5Utils.computeMd5(new File(folder, "missing").getPath()));

        // Unpacks bundle.zip from the folder into its rna subfolder, keeping nested entry paths
        // such as assets/img/x.txt.
        ZipExtractor.unzip(folder.getPath(), "bundle.zip", "rna");
        assertEquals("var a = 1;", new String(Files.readAllBytes(
                new File(folder, "rna/index.android.bundle").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(folder, "rna/assets/img/x.txt").isFile());
    }

    @Test
    public void entryOutsideTheTargetIsRefused() throws Exception {
        File folder = RuntimeEnvironment.getApplication().getFilesDir();
        zip(new File(folder, "evil.zip"), "../escaped.txt", "x");
        try {
            ZipExtractor.unzip(folder.getPath(), "evil.zip", "rna2");
            fail("an entry outside the folder must be refused");
        } catch (IOException expected) {
            // The check is made in the parent of rna2, where ../escaped.txt would have landed.
            assertFalse(new File(folder, "escaped.txt").exists());
        }
    }

    private static String md5Of(File folder, String text) throws IOException {
        File file = new File(folder, "text.txt");
        // Each call overwrites text.txt with the given text.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return Md5Utils.computeMd5(file.getPath());
    }
}
