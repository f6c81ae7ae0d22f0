/*
 * Measures frames per second from start/stop pairs, counting only the time spent inside each pair.
 * Once that time reaches the update interval, it passes the rate to the consumer, resets its
 * counters and keeps the value for getFPS.
 */
package melvotra.scene3d;

import java.io.PrintStream;
import java.util.function.Consumer;

/**
 * FPS meter
 * 
 */
public class FPSTimer{
  private final long d_updateIntervalNS; // nanoseconds
  private final double d_updateIntervalS;
  private long d_timeElapsed = 0L;
  private long d_timeStart, d_timeEnd;
  private int d_numFrames = 0;
  /**
   * Defaults to printing "FPS: " plus the rate to System.out.
   */
  private Consumer<Double> d_consumer;
  private double d_fps=0;

  public FPSTimer(){
    // default 1 second interval
    this(1.0);
  }

  // interval in seconds
  public FPSTimer(double updateInterval){
    this(updateInterval, System.out);
  }

  // interval in seconds
  public FPSTimer(double updateInterval, final PrintStream ps){
    this(updateInterval, fps -> ps.println("FPS: " + fps));
  }

  // interval in seconds
  public FPSTimer(double updateInterval, Consumer<Double> consumer){
    // Converts seconds to nanoseconds, so 0.5 gives 500,000,000. An interval of 0 makes every stop
    // report a rate.
    d_updateIntervalNS = (long)(updateInterval * 1e9);
    d_updateIntervalS = updateInterval;
    d_consumer = consumer;
  }

  public void setConsumer(Consumer<Double> consumer){d_consumer = consumer;}

  public void start(){
    // The frame is counted at start, so every start needs a matching stop before the next start.
    d_numFrames++;
    d_timeStart = System.nanoTime();
  }

  public void stop(){
    d_timeEnd = System.nanoTime();
    d_timeElapsed += (d_timeEnd - d_timeStart);
    if(d_timeElapsed >= d_updateIntervalNS){
      // With 60 frames over 1.2e9 ns of measured time, the rate is 50.
      double fps = 1e9*(double)d_numFrames/(double)d_timeElapsed;
      d_consumer.accept(fps);
      d_timeElapsed = 0;
      d_numFrames = 0;
      d_fps = fps;
    }
  }

  public double getFPS(){return d_fps;}
}
