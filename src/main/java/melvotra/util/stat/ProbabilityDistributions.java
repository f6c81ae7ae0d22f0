package melvotra.util.stat;

public class ProbabilityDistributions {
   
   /**
    * Samples the delay until the next event of a Poisson process.
    * @param rate - The average number of events per unit time
    * @param uniformRand - a random number between 0 and 1. DOUBLE
    * @return the time since the last event should occur
    * rate is inversely proportional to time
    * bigger rate --> less time
    */
   public static double nextPoissonInterarrivalDelay(double rate, double uniformRand) {
      // Inverse CDF of the exponential. Using 1 - u keeps log's argument in (0, 1] for u in [0,
      // 1). Rate 2 with u = 0.5 gives about 0.347.
      return -Math.log(1.0 - uniformRand) / rate;
   }
   
}
