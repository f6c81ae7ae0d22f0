package melvotra.gui;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public class OutputLog
{

   /** Static member variables */
   public  static File         logFile = null;
   public  static OutputStream logOut  = null;

   public static final PrintStream origStdOut = System.out;
   public static final PrintStream origStdErr = System.err;


   /**
    * Stream that echoes everything written to it into a log stream
    */
   static class FileEchoStream extends FilterOutputStream
   {
      private final OutputStream d_logOut;

      /**
       * @param in Original stream
       * @param log Log stream
       */
      public FileEchoStream( OutputStream in, OutputStream log )
      {
         super(in);
         d_logOut = log;
      }

      /*
       * @see java.io.OutputStream#flush()
       */
      @Override
    public void flush() throws IOException
      {
         super.flush();
         d_logOut.flush();
      }


      /**
       * Echo writes to logOut
       * @see java.io.FilterOutputStream#write(int)
       */
      @Override
    public void write(int b) throws IOException
      {
         super.write(b);
         d_logOut.write(b);
      }

   }

   /** A "timestamp" used in log file names */
   private static final long t = System.currentTimeMillis();

   public static String getDefaultLogDir(String appName)
   {
      String def;
      try
      {
         // On any failure the files go straight into the user's home directory.
         def = Application.getAppDataDir(appName) + "log" + File.separator;
      }
      catch (Throwable t1)
      {
         def = System.getProperty("user.home");
      }
      return def;
   }

   /**
    * Utility function to generate a log file name with a "timestamp"
    * @param dir Directory to put log file into
    * @param prefix Log file name prefix
    * @param suffix Log file name suffix (including '.' if desired)
    * @return A File object for the log file
    */
   public static File createLogFile(String dir, String prefix, String suffix)
   {
      String tStr = Long.toString(t);
      String filename = String.format("%s%s%s", prefix, tStr, suffix);
      File logFile = new File(dir, filename);

      return logFile;
   }

   /**
    * Begin echoing stderr/stdout
    * @param appName Name of application.  The file&quot;[appName_lowercase]_out<timestamp>.log&quot; will be created.
    * @return true iff creation succeeded
    */
   public static synchronized boolean begin( String appName )
   {
      //if the default error/output streams have already been swapped, don't swap them again.
      //  use the same file.  log file is only null if someone called end() after calling begin() to close the
      //  log file and revert to the original stderr/stdout.
      if(logFile != null)
         return false;

      try
      {
         // Derive log file name
         String outName = String.format("%s_out", appName.toLowerCase());

         logFile = createLogFile( getDefaultLogDir(appName), outName, ".log");
         logFile.getParentFile().mkdirs();
         logOut = new FileOutputStream( logFile );

         // Create new print stream, using custom echo-writer stream
         FileEchoStream newOut = new FileEchoStream( origStdOut, logOut );
         // The original streams are wrapped, so console output continues unchanged while being
         // copied to the file.
         System.setOut( new PrintStream(newOut) );

         // Create new print stream, using custom echo-writer stream
         FileEchoStream newErr = new FileEchoStream( origStdErr, logOut );
         System.setErr( new PrintStream(newErr) );

         System.out.printf("Logging out/err to \"%s\"%n", logFile.getPath());
      }
      catch ( FileNotFoundException e )
      {
         e.printStackTrace();
         logFile = null;
      }

      return logFile != null;
   }

   /**
    * End echoing stderr/stdout and delete the log file.
    *
    * @return true iff the log file was closed and deleted.
    */
   public static synchronized boolean end()
   {
      if (logFile == null)
         return false;

      // Revert to original
      System.setOut(origStdOut);
      System.setErr(origStdErr);

      // Close log file
      try
      {
         logOut.close();
         logOut = null;

         //delete the log file
         logFile.delete();
         logFile = null;
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }

      return logFile == null;
   }

}
