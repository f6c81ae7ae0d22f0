/*
 * Models a log-normal curve that is limited to [min, max]. A sample is exp(m + s·n), where n is a
 * standard normal value made by Box–Muller. Samples are drawn again until one falls inside the
 * bounds. The stored mean and stdev are on the log scale, and getAvg returns the log-scale mean as
 * stored. When an older serialized form that stored a plain mean and stdev is read back, it is
 * converted to log form.
 */
package melvotra.util.stat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Random;
import java.util.function.UnaryOperator;

import org.jscience.physics.units.Unit;

import melvotra.units.UnitDouble;
import melvotra.util.Global;
import melvotra.util.theUtil;

/** A {@link ICurve} that has a normal distribution over a logarithmic scale. */
public class LogNormCurve implements Serializable, ICurve {
   
   static final long serialVersionUID = 1L;
   
   private final UnitDouble d_min, d_max, d_logMean, d_logstdev;
   
   /**
    * These fields are only ever non-null after deserializing the older form. readObject converts
    * them and then sets them back to null.
    */
   @Deprecated private final UnitDouble d_mean = null, d_stdev = null; // legacy serialized form
   
   public LogNormCurve(UnitDouble min, UnitDouble max, UnitDouble mean, UnitDouble stdev) {
      // Only the spread is checked here; the order of min and max is not.
      assert stdev.getValueNoUnit() >= 0;
      d_min = min;
      d_max = max;
      d_logMean = mean;
      d_logstdev = stdev;
   }
   
   @Override public int hashCode() {
      return 0x0F9823FA + d_min.hashCode() + d_max.hashCode() + d_logMean.hashCode() + d_logstdev.hashCode();
   }
   
   @Override
   public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof LogNormCurve)) return false;
      LogNormCurve o = (LogNormCurve)other;
      return d_min.equals(o.d_min) && d_max.equals(o.d_max) && d_logMean.equals(o.d_logMean) && d_logstdev.equals(o.d_logstdev);
   }
   
   @Override public boolean isConstant() {
      // Equal bounds make the curve constant, because both the rejection loop and the uniform
      // fallback only return values within [min, max].
      return d_min.equals(d_max);
   }
   
   @Override
   public String format(UnaryOperator<Unit> unitConverter) {
      return format(unitConverter, /*sigDigits=*/2);
   }
   
   public String format(UnaryOperator<Unit> unitConverter, int sigDigits) {
      StringBuffer buf = new StringBuffer();
      Unit unit = unitConverter.apply(d_logMean.getUnit());
      buf.append("m=");
      buf.append(Global.format(d_logMean, unit, sigDigits));
      buf.append(" s=");
      buf.append(Global.format(d_logstdev, unit, sigDigits));
      buf.append(" [");
      buf.append(Global.format(d_min, unit, sigDigits));
      buf.append(", ");
      buf.append(Global.format(d_max, unit, sigDigits));
      buf.append("]");
      return buf.toString();
   }
   
   @Override
   public String toString() {
      return format((Unit u) -> u, 6);
   }

   /** Box-Muller sampling, retried until within [min, max]; falls back to uniform after 100 tries. */
   @Override public UnitDouble getValue(Random sampler) {
      // The result takes the stdev's unit, while the mean and stdev are used as plain numbers.
      Unit unit = d_logstdev.getUnit();
      double dM = d_logMean.getValueNoUnit();
      double dS = d_logstdev.getValueNoUnit();
      
      UnitDouble result;
      int count = 0;
      do {
         double u = sampler.nextDouble();
         double v = sampler.nextDouble();
         // Box–Muller turns the two uniform values into a standard normal n; only the sine half of
         // the pair is used.
         double n = Math.sqrt(-2 * Math.log(u)) * Math.sin(2*Math.PI*v);
         // For example, with m=1.46, s=0.55 and n=1 this gives exp(2.01) ≈ 7.46.
         double d = Math.exp(dM + dS * n);
         result = new UnitDouble(d, unit);
         ++count;
         // After 100 rejected draws, the 101st draw is dropped and a uniform sample over [min,
         // max] is returned. This keeps the loop finite when the bounds exclude most of the mass.
         if (count > 100) return new UniformCurve(d_min, d_max).getValue(sampler);
      } while (result.compareTo(d_min) < 0 || result.compareTo(d_max) > 0);    
   
      return result;
   }
   
   @Deprecated
   private double getLogMean(Unit unit) {
      // With cv = stdev/mean, the log-mean is ln(mean) − ½ln(1+cv²). For example, mean 10 and
      // stdev 5 give cv 0.5, so 2.303 − 0.112 ≈ 2.191.
      double cv = d_stdev.getValue(unit) / d_mean.getValue(unit);
      return Math.log(d_mean.getValue(unit)) - 0.5 * Math.log(1 + cv*cv);
   }
   
   @Deprecated
   private double getLogStDev(Unit unit) {
      double cv = d_stdev.getValue(unit) / d_mean.getValue(unit);
      // For cv 0.5 this gives sqrt(ln 1.25) ≈ 0.472.
      return Math.sqrt(Math.log(1 + cv*cv));  
   }
   
   @Override public UnitDouble getMax() {
      return d_max;
   }
   
   @Override public UnitDouble getMin() {
      return d_min;
   }
   
   @Override public UnitDouble getAvg() {
      return d_logMean;
   }

   public UnitDouble getStdDev() {
      return d_logstdev;
   }
   
   /** Converts mean/stdev form to logmean/logstdev form if necessary. */
   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      in.defaultReadObject();
      // The converted values are written into the final fields through theUtil.assignFinalField.
      // The legacy fields are then cleared so they are not written out again.
      if (d_mean != null || d_stdev != null) {
         try {
            Unit unit = d_mean.getUnit();
            theUtil.assignFinalField(this, LogNormCurve.class, "d_logMean", new UnitDouble(getLogMean(unit), unit));
            theUtil.assignFinalField(this, LogNormCurve.class, "d_logstdev", new UnitDouble(getLogStDev(unit), unit));
            theUtil.assignFinalField(this, LogNormCurve.class, "d_mean", null);
            theUtil.assignFinalField(this, LogNormCurve.class, "d_stdev", null);
         } catch (Exception ex) {
            // Reflection failures are wrapped in an IOException, so the read fails instead of
            // returning a partly converted curve.
            throw new IOException(ex);
         }
      }
   }
   
   /**
    * Writes 10000 samples, one per line, to a text file for inspecting the shape of the
    * distribution. The curve uses bounds [0, 15], log-mean 1.46 and log-stdev 0.55, with no unit.
    * Any exception only prints its message.
    */
   public static void main(String[] args) {
      
      UnitDouble min = new UnitDouble(0, null);
      UnitDouble max = new UnitDouble(15, null);
      UnitDouble mean = new UnitDouble(1.46, null);
      UnitDouble stdev = new UnitDouble(0.55, null);
      
      LogNormCurve test = new LogNormCurve(min, max, mean, stdev);
      
      Random rand = new Random();

      BufferedWriter bw = null;
      FileWriter fw = null;
      
      try {
         File out = new File("C:/Users/user/logNormOutput.txt");
         
         if(!out.exists()){
            out.createNewFile();
         }
         
         fw = new FileWriter(out);
         bw = new BufferedWriter(fw);
         
         for(int i = 0; i<10000; i++)
         {
            bw.write(String.format("%f", test.getValue(rand).getValueNoUnit()));
            bw.newLine();
         }
         
         bw.close();
      }
      catch(Exception ex){
         System.out.println(ex.getLocalizedMessage());
      }

   }
}
