package app.core;

import java.lang.reflect.Type;

/** Parse JSON into Java-Object and reverting */
public interface JsonConverter {
  /**
   * Parse a JSON string into the specified object.
   *
   * @param content String containing data.
   * @param typeToken token with correct type .
   * @throws JsonSyntaxException if json is not a valid representation for an object of type
   */
  public <T> T fromJson(String content, Type typeToken) throws Exception;

  /** Converts an object to a JSON string */
  public String toJson(Object object);
}
