package app.core;

/**
 * One heart rate reading paired with the time it was taken.
 */
public final class HeartRateSample
{
  public int   heartRate;
  public long  timestamp;

  public HeartRateSample ()
  {
    // nothing special to do on creation
  }

  public HeartRateSample (final int heartRate, final long timestamp)
  {
    this.heartRate = heartRate;
    this.timestamp = timestamp;
  }
}
