package app.core;

import android.content.Context;

import com.google.gson.Gson;

/** Hawk saves Java objects into the SharedPreferences encrypting them by the defined cipher. */
public final class PreferenceReader {
  private final KeyValueStore storage;
  private final Deserializer encrypter;
  private final ValueCipher logger;
  final EncryptionMode encryptionMode;

  public static PreferenceReader instance;

  /**
   * Fills any missing storage, converter, deserializer and mode into the builder itself, so the
   * builder afterwards holds the defaults in use.
   */
  public PreferenceReader(StoreBuilder builder) {
    if (builder.storage == null) {
      Context context = builder.context;
      // Default backing file is the private preferences file named "HAWK".
      builder.storage = new SharedPrefsStorage(context, "HAWK");
    }
    this.storage = builder.storage;
    if (builder.encrypter == null) {
      if (builder.converter == null) {
        Gson gson = new Gson();
        builder.converter = new GsonJsonConverter(gson);
      }
      JsonConverter converter = builder.converter;
      builder.encrypter = new ConverterDeserializer(converter);
    }
    this.encrypter = builder.encrypter;
    this.logger = builder.logger;
    // A missing mode means no encryption mode, never a null field.
    if (builder.encryptionMode == null) {
      builder.encryptionMode = EncryptionMode.NONE;
    }
    this.encryptionMode = builder.encryptionMode;
  }

  /**
   * Retrieve a saved value by the specified key
   *
   * @param key for saved object
   * @return saved object; if there is no value saved for {@code key} it returns null
   * @throws IllegalStateException if the Hawk instance is not built
   * @throws NullPointerException  if key param is null
   */
  @SuppressWarnings("unchecked")
  public static <T> T get(String key) {
    // Needs the static instance to be assigned first, or it throws. A null result means the key is
    // absent, the value decrypted to null, or deserializing failed.
    if (key == null) {
      throw new NullPointerException(
              new StringBuilder().append("Key").append(" should not be null").toString());
    }

    if (!(instance != null)) {
      throw new IllegalStateException("Hawk is not built. Please call build() and wait the initialisation finishes.");
    }

    final String encryptedTypedValue = instance.storage.load(key);
    if (encryptedTypedValue == null) {
      return null;
    }

    // The stored string carries its own type description, which is parsed before the payload is
    // decrypted.
    final TypeDescriptor descriptor = DescriptorParser.parse(encryptedTypedValue);
    byte[] encryptedValue = instance.logger.decrypt(descriptor.type);

    if (encryptedValue == null){
      return null;
    }
    try {
      return (T) instance.encrypter.deserialize(encryptedValue, descriptor);
    } catch (Exception ex) {
      Logger.forTag("PreferenceReader").debug(ex.getMessage());
      return null;
    }
  }
}
