package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The old version's "HAWK" store as the start-up migration reads it: entries written in the
 * store's own format (type head, then the value's JSON, plain Base64 or AES) come back typed.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences hawk = app.getSharedPreferences("HAWK", Context.MODE_PRIVATE);

    @After
    public void tearDown() {
        PreferenceReader.instance = null;
    }

    private static String b64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private void build(StoreBuilder.EncryptionType level) {
        StoreBuilder builder = new StoreBuilder(app);
        builder.encryptionLevel = level;
        builder.storage = new SharedPrefsStorage(app, "HAWK");
        builder.logger = level == StoreBuilder.EncryptionType.NO_ENCRYPTION
                ? new NoEncryption() : new PasswordEncryption(builder.storage, null);
        assertEquals(true, builder.logger.init());
        PreferenceReader.instance = new PreferenceReader(builder);
    }

    @Test
    public void plainEntriesComeBackTyped() throws Exception {
        hawk.edit()
                .putString("FirstName", "java.lang.String##0V@" + b64("\"Anna\"".getBytes("UTF-8")))
                .putString("userId", "java.lang.Long##0V@" + b64("42".getBytes("UTF-8")))
                .commit();
        build(StoreBuilder.EncryptionType.NO_ENCRYPTION);

        assertEquals("Anna", PreferenceReader.get("FirstName"));
        assertEquals(Long.valueOf(42), PreferenceReader.get("userId"));
        assertNull(PreferenceReader.get("missing"));
    }

    @Test
    public void aesEntriesNeedTheStoredKey() throws Exception {
        build(StoreBuilder.EncryptionType.MEDIUM);
        byte[] key = Base64.decode(hawk.getString(PasswordEncryption.KEY_SECRET, null), Base64.NO_WRAP);
        byte[] iv = new byte[16];
        Arrays.fill(iv, (byte) 7);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal("[\"a\",\"b\"]".getBytes("UTF-8"));
        hawk.edit()
                .putString("tags", "#java.lang.String#1V@" + b64(iv) + ":" + b64(sealed))
                .putString("tampered", "#java.lang.String#1V@" + b64(iv) + ":" + b64(new byte[16]))
                .commit();

        assertEquals(Arrays.asList("a", "b"), PreferenceReader.get("tags"));
        // A value the key does not open reads as absent.
        assertNull(PreferenceReader.get("tampered"));
    }

    @Test(expected = IllegalStateException.class)
    public void readingBeforeTheStoreIsBuiltThrows() {
        PreferenceReader.get("FirstName");
    }
}
