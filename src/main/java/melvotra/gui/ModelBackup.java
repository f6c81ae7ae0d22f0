package melvotra.gui;

import java.io.File;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;

import melvotra.io.CopyFile;
import melvotra.io.FilenameManager;
import melvotra.io.TeciLogging;
import melvotra.units.UnitDouble;

/**
 * Manages autosaves and backup files.<br>
 * 
 * Notes:<br>
 * - An autosave will delete itself upon gracefully exiting the jvm (this preserves the file for crashes).<br>
 * - Autosaves are stored in the temp dir if no filename exists or its dir does not exist.<br>
 * - Backup files are stored in the dir of the file, the app data dir, or a custom backup dir.<br>
 */
public class ModelBackup {
	static final Logger LOGGER = Logger.getLogger(ModelBackup.class.getSimpleName());
	
	/**
	 * Default amount of time between autosaves
	 */
	public static final UnitDouble DEF_AUTOSAVE_PERIOD = new UnitDouble(10, NonSI.MINUTE);

	/**
	 * Replaces the last character of a filename to form the backup filename
	 */
	public static final String BACKUP_POSTFIX = "~";

	/**
	 * Prefix of an autosave filename
	 */
	public static final String AUTOSAVE_PREFIX = "~";

	private final String d_appName;
	private final IHandler d_callback;
	private final String d_fileExtension;
	private boolean d_backupEnabled;
	
	private AutoSave d_autosave;
	private UnitDouble d_autosavePeriod;
	private boolean d_modified;

	private String d_filename;
	
	private boolean d_useCustomBackupDir;
	private String d_customBackupDir;

	/**
	 * Autosave starts disabled and backups start enabled.
	 */
	public ModelBackup(String appName, String fileExtension, IHandler callback) {
		d_backupEnabled = true;
		d_autosavePeriod = DEF_AUTOSAVE_PERIOD;
		d_modified = false;
		d_filename = "";
		d_fileExtension = fileExtension;
		d_useCustomBackupDir = false;
		d_customBackupDir = "";
		
		d_appName = appName;
		d_callback = callback;
	}
	
	// Returns true if filename is what the autosave/backup system uses
	public boolean isReservedPath(String filename) {
		return(AutoSave.isAutosavePath(filename) || isBackupPath(filename));
	}

	// Returns true if filename is an autosave
	public boolean isAutosavePath(String filename) {
		return(AutoSave.isAutosavePath(filename));
	}

	// returns true if filename is a backup file
	public boolean isBackupPath(String filename) {
		// check backup extension
		String backupEnding = d_fileExtension.substring(0, d_fileExtension.length()-1)+BACKUP_POSTFIX;
		
		// The backup extension is the file extension with its last character replaced, so "abc"
		// becomes "ab~". An empty extension makes substring throw.
		String fext = FilenameManager.getExtension(filename);
		return fext.equals(backupEnding);
	}

	public void setBackupEnabled(boolean enabled) {
		d_backupEnabled = enabled;
	}
	
	public boolean isBackupEnabled() {
		return(d_backupEnabled);
	}

	/**
	 * Boolean for if to use d_customBackupDir for the path
	 * @param useCustomDir True to use custom dir  false to use default operation
	 */
	public void setUseCustomBackupDir(boolean useCustomDir){
		this.d_useCustomBackupDir = useCustomDir;
	}

	public boolean getUseCustomBackupDir(){
		return this.d_useCustomBackupDir;
	}

	/**
	 * String for custom path to backup dir
	 * @param customBackupDir Path to backup dir
	 */
	public void setCustomBackupDir(String customBackupDir){
		this.d_customBackupDir = customBackupDir;
	}
	
	/**
	 * set modified used by autosave (note: call setModified(false) after saving).
	 */
	public void setModified(boolean modified) {
		d_modified = modified;
		// Also kept here, so an autosave enabled later starts with this state.
		if(d_autosave != null) {
			d_autosave.setModified(modified);
		}
	}

	// set the autosave timer period
	//   if d_autosave is running, this will restart the timer
	
	public void setAutosavePeriod(UnitDouble t) {
		// An equal period keeps the timer untouched. A restart does not reset the schedule,
		// because start() measures from the last save.
		if(t.equals(d_autosavePeriod)) return;
		
		d_autosavePeriod = t;
		if(d_autosave != null) {
			d_autosave.stop();
			d_autosave.setTimerPeriod(d_autosavePeriod);
			d_autosave.start();
		}
	}

	// set the filename of the current file
	//   if d_autosave is running, this will restart the timer
	public void setFilename(String filename) {
		if(Objects.equals(filename,  d_filename)) return;
		
		d_filename = filename;
		if(d_autosave != null) {
			// Stopping first means AutoSave.setFilename won't restart the timer itself. start()
			// here then runs whether or not the path changed.
			d_autosave.stop();
			d_autosave.setFilename(d_filename);
			d_autosave.start();
		}
	}

	
	public boolean isAutosaveEnabled() {
		return(d_autosave != null);
	}
	
	public void setAutosaveEnabled(boolean v) {
		if(v == (d_autosave != null)) return;
		
		if(v) {
			d_autosave = new AutoSave(d_callback, d_autosavePeriod, d_filename, d_fileExtension);
			// Carries pending edits over, so the new autosave's first tick saves them.
			if(d_modified)
				d_autosave.setModified(d_modified);
		}
		else {
			assert(d_autosave != null);
			d_autosave.end(true); // this is being deactivated, not used, so also delete the file
			d_autosave = null;
		}
	}
	
	/**
	 * Stops the autosave and returns the path to the file it saved.  
	 * This is a convenient way to get a file path in the event of a crash and continue.
	 */
	public String cancelAutosave() {
		// Read before end(), because it is null unless a save has succeeded. end(false) also drops
		// the shutdown hook, so the file outlives exit.
		String path = getAutosavePath();
		if(d_autosave != null) {
			d_autosave.end(false); // preserved autosave file for this method
			d_autosave = null;
		}
		return(path);
	}
	
	/**
	 * Returns the path to the currently saved autosave file, or null if no autosave has been saved.
	 */
	public String getAutosavePath() {
		return((d_autosave != null && d_autosave.isSaved()) ? d_autosave.getFilePath() : null);
	}
	
	private File []getBackupPaths(File src) {
		String fn = src.getName();
		// "model.abc" becomes "model.ab~". The candidates are beside the file first, then the app
		// data "backup" folder.
		String bfn = fn.substring(0, fn.length()-1) + BACKUP_POSTFIX;

		File bak1 = new File(src.getParentFile(), bfn);
		File bak2 = new File(Application.getAppDataDir(d_appName) + "backup" + File.separator, bfn);
		return(new File[]{bak1, bak2});
	}
	
	public boolean createBackupFile(String filename) {
		// check user setting	
		if(!d_backupEnabled) return(true);
		// Skipping counts as success.
		if(isReservedPath(filename)) return(true); // don't make a backup of backup
		
		File src = new File(filename);
		if(!src.isAbsolute()) // ensure we have a path by using currdir if needed
			src = src.getAbsoluteFile();

		File []backups = getBackupPaths(src);
		boolean saved = false;
		// Tries the candidates in order and stops at the first copy that works. With a custom dir,
		// every attempt targets the same custom path, because both candidates share a name.
		for(File dst : backups) {
			try {
				// use the custom backup dir if set, creating it if needed
				if(d_useCustomBackupDir == true && !d_customBackupDir.isEmpty()){
					File dir = new File(d_customBackupDir);
					File dir_dst = new File(dir.getAbsolutePath()+File.separator+dst.getName());
					System.out.printf("Saving backup file: %s%n", dir_dst);
					dir.mkdirs();
					CopyFile.copyFileStream(src, dir_dst);
				} else {

					System.out.printf("Saving backup file: %s%n", dst);
					dst.getParentFile().mkdirs();
					CopyFile.copyFileStream(src, dst);
				}
				saved = true;
				break;
			} 
			catch (Exception ex) {
				saved = false; // ensure it's false, in case it was set true in a loop
				ex.printStackTrace();
			}
		}
		
		if(!saved)
			System.err.println("Failed to create backup on open.");
		return(saved);
	}

	public File getBackupFile(String filename) {
		// Prefers the copy beside the file over the app data copy.
		if(isBackupPath(filename)) return(null);
		File []bprefix = getBackupPaths(new File(filename));
		if(d_useCustomBackupDir && !d_customBackupDir.isEmpty()) {
			File cb = new File(new File(d_customBackupDir).getAbsolutePath(), bprefix[0].getName());
			return(cb.exists() ? cb : null);
		}
		if(bprefix[0].exists()) return(bprefix[0]);
		if(bprefix[1].exists()) return(bprefix[1]);
		return(null);
	}
	
	public static interface IHandler {
		public void save(File out) throws Exception;
	}

	/**
	 * Saves a file to the temp dir and periodically resaves the file during editing.
	 * Saved file is deleted on graceful shutdown of jvm (crashes can leave the file intact).
	 */
	static class AutoSave {
		private static final Random RAND = new Random();

		private final Thread d_shutdownHook;

		private final String d_fileExtension;
		
		private Timer d_timer;
		// below, if there is no save file, it shouldn't be running anyway, so don't worry about it
		private TimerTask d_tt;
		
		/**
		 * Volatile because save() runs on the timer thread while setModified runs on the caller's
		 * thread.
		 */
		private volatile boolean d_modified;
		
		private File d_saveFile; // if non-null, this is where to save the file.
		private String d_baseFilename;
		private UnitDouble d_timerPeriod;

		private boolean d_hasSaved;
		private UnitDouble d_lastSaveTime; // time of the last successful save

		private final IHandler d_callback;
	
		public AutoSave(IHandler callback, UnitDouble period, String filename, String fileExtension) {
			d_fileExtension = fileExtension;

			d_callback = callback;
			// Counts from creation, so the first save comes one full period after the autosave is
			// created.
			d_lastSaveTime = currTime();
			d_timerPeriod = period;
			d_hasSaved = false;
			d_modified = false;
			d_timer = null;
			d_tt = null;
			
			d_shutdownHook = new Thread() {
				@Override
				public void run() {
					deleteSaveFile();
				}
			};
			// Stays registered, and keeps this object alive, until end() removes it. Only a normal
			// JVM exit runs it.
			Runtime.getRuntime().addShutdownHook(d_shutdownHook);

			setFilename(filename);
			start();
		}
		
		public static boolean isAutosavePath(String filename) {
			File af = new File(filename);
			String fn = af.getName();
			return(fn.startsWith(AUTOSAVE_PREFIX));
		}
		
		// returns true if timer is running, if false, setFilename/setPeriod can proceed without restart
		public boolean isRunning() {
			return(d_timer != null && d_tt != null);
		}
		
		private static UnitDouble currTime() {
			return(new UnitDouble(System.nanoTime(), SI.NANO(SI.SECOND) ));
		}
		
		private static long toMillis(UnitDouble ud) {
			double msec = ud.getValue(SI.MILLI(SI.SECOND));
			return(Math.round(msec)); // Timer takes long milliseconds
		}
		
		public void setFilename(String filename) {
			d_baseFilename = filename;
			// The file's own directory if it exists, else the temp dir.
			File d = getSaveDir(filename);
			String fn = getSaveFn(filename);
			
			File sf = null;
			if(d != null) {
				sf = new File(d, fn);
			}
			else {
				try {
					sf = File.createTempFile(fn, "." + d_fileExtension);
				}
				catch (Exception e) { e.printStackTrace(); /* sf should remain null */ }
			}
			
			// Same target path: keep the file and the timer as they are.
			if(Objects.equals(sf, d_saveFile)) return;

			boolean was_running = isRunning();
			if(was_running) stop();
			// Changing the target deletes the previous autosave file.
			deleteSaveFile();
			d_saveFile = sf;
			if(was_running) start();
		}
		
		public void setTimerPeriod(UnitDouble period) {
			if(period.equals(d_timerPeriod)) return;
			
			boolean was_running = isRunning();
			if(was_running) stop();
			d_timerPeriod = period;
			if(was_running) start();
		}
		
		public void setModified(boolean modified) {
			d_modified = modified;
		}

		private String getSaveFn(String filename) {
			if(filename != null && !filename.isEmpty()) {
				// "/a/model.abc" becomes "~model.abc".
				int lsep = filename.lastIndexOf(File.separatorChar);
				if(lsep != -1)
					return(AUTOSAVE_PREFIX + filename.substring(lsep+1));
				else
					return(AUTOSAVE_PREFIX + filename);
			}
			else {
				// Null filename gives "~untitled" plus 0 to 9998 plus the extension.
				return("~untitled" + (RAND.nextInt(9999)) + "." + d_fileExtension);
			}
		}
		
		private File getSaveDir(String filename) {
			File f = (filename != null && !filename.isEmpty()) ? new File(filename) : null;

			if(f != null) {
				File d = f.getAbsoluteFile().getParentFile();
				if(d.exists()) return(d);
			}

			// use temp dir when there is no filename or its dir doesn't exist
			return(new File(System.getProperty("java.io.tmpdir")));
		}
		
		public void end(boolean deleteFile) {
			Runtime.getRuntime().removeShutdownHook(d_shutdownHook);
			stop();
			if(deleteFile)
				deleteSaveFile();
		}
		
		public boolean start() {
			// Callers must stop() first. Without a save file, nothing is scheduled and false is
			// returned.
			assert(d_tt == null && d_timer == null);
			if(d_saveFile == null) return(false); // avoid creating a null file
			
			d_tt = new TimerTask() {
				@Override
				public void run() {
					save();
				}
			};
			
			// A new non-daemon thread for each start. It runs until stop() cancels it.
			d_timer = new Timer("Autosave Timer");
			UnitDouble unitTilNextReport = currTime().sub(d_lastSaveTime);
			// The first run waits only for what is left of the period. With a 10 min period and a
			// save 4 min ago, it runs in 6 min; when overdue, it runs at once. Later runs follow
			// at fixed delay.
			UnitDouble untilNext = d_timerPeriod.sub(unitTilNextReport);
			if(untilNext.getValueNoUnit() <= 0) untilNext = new UnitDouble(0, SI.SECOND);
			d_timer.schedule(d_tt, toMillis(untilNext), toMillis(d_timerPeriod));
            return(true);
		}
		
		final void stop() {
			if(d_tt != null) {
				d_tt.cancel();
				d_tt = null;
			}
			if(d_timer != null) {
				d_timer.cancel();
				d_timer = null;
			}
		}
		
		public String getFilePath() {
			return(d_saveFile != null ? d_saveFile.getAbsolutePath() : null);
		}
		
		public boolean isSaved() {
			return(d_hasSaved);
		}
		
		final void deleteSaveFile() {
			// okay to call this more than once, later calls are a no-op
			if(d_saveFile == null) return;

			if(d_saveFile.exists()) {
				System.out.println("autosave: [normal close] deleting "+d_saveFile);
				d_saveFile.delete();
			}
			d_saveFile = null;
		}
		
		public void save() {
			// Skips unchanged data, which is why saving elsewhere should call setModified(false).
			if(!d_modified) return;
			
			assert(d_saveFile != null); // must have a save file before saving
			boolean ok = false;
			try {
				LOGGER.log(Level.INFO, () -> String.format("autosave: [begin] %s", d_saveFile.getAbsolutePath()));
				d_callback.save(d_saveFile);
				ok = true;
				d_lastSaveTime = currTime();
				d_modified = false;
				LOGGER.log(Level.INFO, "autosave: [complete]");
			}
			catch (Throwable e) {
				TeciLogging.log(LOGGER, e);
			}
			
			// if we fail, delete file/don't record a path (probably corrupted and shouldn't be read in)
			if(!ok) {
				LOGGER.log(Level.WARNING, "autosave: [failed!] deleting corrupted save file"); 
				// A partial file is removed so it is never read back.
				d_saveFile.delete();
			}

			// Reflects only the last attempt, so a failure after a success makes getAutosavePath
			// return null.
			d_hasSaved = ok;
		}
	}
}
