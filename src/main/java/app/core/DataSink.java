/*
 * Declares a sink that is configured with a Config, fed frames and sample data through process,
 * and then flushed. Config is a plain holder of public mutable fields.
 */
package app.core;

import java.util.Vector;

public interface DataSink {
  public void configure(DataSink.Config config);
  public void process(int frameStart, long frameEnd, long audioOffset, Vector<HeartRateSample> frameOffset, float[] window, int channelCnt, int frameCount);
  public void flush();

  static final class Config {
    public PulseMonitor.TrendState owner;
    public boolean active;
    public int channelCount;
    public int frameSize;
    public float[] window;
    public float[] samples;
    public boolean enabled;
    public boolean muted;
    public double duration;
  }
}
