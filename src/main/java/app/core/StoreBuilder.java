/*
 * Collects options for building the preference store. Only the context is required, and the rest
 * stay null until the PreferenceReader constructor fills defaults for storage, converter,
 * deserializer and encryption mode.
 */
package app.core;

import android.content.Context;

/** Builds Hawk depending on builder parameters */
public final class StoreBuilder {
  Deserializer encrypter;
  JsonConverter converter;
  public KeyValueStore storage;
  public EncryptionType encryptionLevel;
  public Context context;
  public String tag;
  public ValueCipher logger;
  public EncryptionMode encryptionMode;
  public String password;

  public StoreBuilder(Context context) {
    if (context == null) {
      throw new NullPointerException(
          new StringBuilder().append(Context.class.getSimpleName()).append(" should not be null")
              .toString());
    }
    // Keeps the application context so the builder does not hold on to a short-lived Activity.
    this.context = context.getApplicationContext();
  }

  /**
   * Cipher transformations to encrypt data
   */
  public enum EncryptionType {
    HIGHEST,
    MEDIUM, NO_ENCRYPTION
  }
}
