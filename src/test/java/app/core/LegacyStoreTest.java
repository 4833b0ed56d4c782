/*
 * Checks how PreferenceReader decodes entries in the HAWK SharedPreferences format, and how the
 * project configurator copies them into UserSession once. Each test writes raw strings into the
 * HAWK file. build() then assembles a StoreBuilder over that same file and installs a
 * PreferenceReader as the static instance that get() uses. The static PreferenceReader,
 * UserSession and DeviceAccountHandler instances are cleared around every test so that none of
 * them carries over.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.dradatro.android.heartrate.HrApplication;
import com.dradatro.android.heartrate.activities.HrLoginActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;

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
    /**
     * hawk writes straight into the same preferences file that SharedPrefsStorage in build()
     * reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences hawk = app.getSharedPreferences("HAWK", Context.MODE_PRIVATE);

    /** The session singletons of another test's application go, before and after. */
    @Before
    @After
    public void tearDown() throws Exception {
        // Clearing before each test matters as well: readingBeforeTheStoreIsBuiltThrows relies on
        // no reader being left installed.
        PreferenceReader.instance = null;
        ReflectionHelpers.setStaticField(UserSession.class, "instance", null);
        ReflectionHelpers.setStaticField(DeviceAccountHandler.class, "instance", null);
    }

    private static String b64(byte[] bytes) {
        // NO_WRAP keeps the Base64 on a single line with no trailing newline, so it can be joined
        // into the stored strings.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private void build(StoreBuilder.EncryptionType level) {
        StoreBuilder builder = new StoreBuilder(app);
        builder.encryptionLevel = level;
        builder.storage = new SharedPrefsStorage(app, "HAWK");
        // The field named logger holds the encryption: NoEncryption for plain entries, otherwise
        // PasswordEncryption over the same storage with a null password.
        builder.logger = level == StoreBuilder.EncryptionType.NO_ENCRYPTION
                ? new NoEncryption() : new PasswordEncryption(builder.storage, null);
        // init must succeed before the reader is built; for PasswordEncryption it leaves a key
        // under KEY_SECRET, which the AES test reads right after.
        assertEquals(true, builder.logger.init());
        PreferenceReader.instance = new PreferenceReader(builder);
    }

    @Test
    public void plainEntriesComeBackTyped() throws Exception {
        // The plain form is the class name, "##0V@", then the Base64 of the value's JSON; the
        // class name sets the parsed type, so "42" under java.lang.Long comes back as a Long.
        hawk.edit()
                .putString("FirstName", "java.lang.String##0V@" + b64("\"Anna\"".getBytes("UTF-8")))
                .putString("userId", "java.lang.Long##0V@" + b64("42".getBytes("UTF-8")))
                .commit();
        build(StoreBuilder.EncryptionType.NO_ENCRYPTION);

        assertEquals("Anna", PreferenceReader.get("FirstName"));
        assertEquals(Long.valueOf(42), PreferenceReader.get("userId"));
        // A key that was never written returns null rather than throwing.
        assertNull(PreferenceReader.get("missing"));
    }

    @Test
    public void aesEntriesNeedTheStoredKey() throws Exception {
        build(StoreBuilder.EncryptionType.MEDIUM);
        // The test reuses the key that init stored, so a value it seals can be opened by the
        // reader.
        byte[] key = Base64.decode(hawk.getString(PasswordEncryption.KEY_SECRET, null), Base64.NO_WRAP);
        // A fixed IV is enough here, because the IV is stored with the value before the colon.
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
        // With no reader installed by build(), get throws IllegalStateException instead of
        // returning null.
        PreferenceReader.get("FirstName");
    }

    /**
     * Seals JSON with AES/CBC and a fixed IV into the "IV:ciphertext" form; the profile test puts
     * it after the "##0V@" head.
     */
    private static String sealed(byte[] key, String json) throws Exception {
        byte[] iv = new byte[16];
        Arrays.fill(iv, (byte) 3);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return b64(iv) + ":" + b64(cipher.doFinal(json.getBytes("UTF-8")));
    }

    @Test
    @Config(shadows = HrLoginActivityTest.NullValuesAccountManager.class)
    public void theStartRestoresTheOldVersionsProfileOnce() throws Exception {
        // what the old version left: the login's device account, its store with its key, and
        // data-cleaner version 1
        UserSession session = UserSession.getInstance();
        // userId and loginType are set before the account is added, then userId is reset to -1, so
        // a value of 42 afterwards can only come from the store.
        session.userId.set(42L);
        session.loginType.set(1);
        DeviceAccountHandler.getInstance(app).addAccount("old-token");
        session.userId.set(-1L);
        // The key is written under KEY_SECRET next to the entries sealed with it, so the
        // configurator can open them.
        byte[] key = new byte[16];
        Arrays.fill(key, (byte) 9);
        hawk.edit()
                .putString(PasswordEncryption.KEY_SECRET, b64(key))
                .putString("FirstName", "java.lang.String##0V@" + sealed(key, "\"Anna\""))
                .putString("userId", "java.lang.Long##0V@" + sealed(key, "42"))
                .commit();
        // With the cleaner version at 1 the restore runs; afterwards the version reads 2.
        AppSession.preferences.dataCleanerVersion.set(1);

        // configure reads FirstName and userId from the store into the session.
        new HrApplication().createProjectConfigurator().configure(app);
        assertEquals("Anna", session.firstName.get());
        assertEquals(Long.valueOf(42), session.userId.get());
        assertEquals(Integer.valueOf(2), AppSession.preferences.dataCleanerVersion.get());

        // The name is changed and configure runs again; because the version is now 2, the stored
        // name does not overwrite the new one.
        session.firstName.set("Ann");
        new HrApplication().createProjectConfigurator().configure(app);
        assertEquals("Ann", UserSession.getInstance().firstName.get());
    }
}
