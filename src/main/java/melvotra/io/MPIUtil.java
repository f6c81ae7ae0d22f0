/*
 * Runs mpiexec to check whether MPI credentials are already registered and, if they are not, asks
 * the user for a user name and password in a modal dialog and registers them through mpiexec's
 * -register action. Every mpiexec call is built as absolute path, action, "-port", port, and runs
 * with the executable's folder as its working directory. Its standard output and error are drained
 * on separate threads, and only the output lines are returned. Validation scans those lines for
 * one starting with SUCCESS or FAIL and turns anything else into an exception message that is
 * shown in an error box. mpiAuth repeats prompt, register and validate until validation succeeds
 * or the dialog is not accepted.
 */
package melvotra.io;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import melvotra.Intl;
import melvotra.gui.GridBagUtil;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;

public class MPIUtil {


	/**
	 * Carries the non-empty -validate output lines when neither SUCCESS nor FAIL appeared; an
	 * empty message makes mpiAuth fall back to formatException.
	 */
	static class MPIAuthException extends Exception {
		private static final long serialVersionUID = -2816454863114061681L;

		public MPIAuthException(String localizedMessage) {
			super(localizedMessage);
		}}

	/**
	 * Returns true at once if -validate already succeeds. Returns false if the dialog is not
	 * accepted or an exception is caught, since the catch blocks only show the message; parent may
	 * be null, as in main.
	 */
	public static boolean mpiAuth(Window parent, File mpiexecPath, int port) {
		boolean valid = false;
		try {
			valid = MPIUtil.checkValidation(mpiexecPath, port);
			if( valid ) {
				return valid;
			}
			List<String> userAttempt = listInput(mpiexecPath, port, "-whoami");
			// The last line of -whoami output becomes the suggested user name, and no output
			// leaves it empty.
			String username = userAttempt.isEmpty() ? "" : userAttempt.get(userAttempt.size()-1);

			boolean exited = false;
			int splitIndex = username.indexOf('\\');
			if( 0 <= splitIndex ) {
				String domain = username.substring(0, splitIndex);
				String user = username.substring(splitIndex+1);
				username = String.format("%s\\%s", domain.toUpperCase(), user);
			}
			while( ! valid ) {
				PasswordDlg dlg = new PasswordDlg(parent, username);

				// exited starts true, so any dialog result other than 1 ends the loop with valid
				// still false.
				exited = true;
				// 1 means the dialog was accepted
				if( 1 == dlg.doModal() ) {
					exited = false;
				}

				if( exited ) {
					break;
				}

				String user = dlg.getUser();
				// An empty user or password shows an error and prompts again without starting
				// mpiexec.
				if( user.isEmpty() ) {
					authError(parent, Intl.intl("MPI requires a user name."));
					continue;
				}

				char[] password = dlg.getPassword();
				if( password.length == 0 ) {
					authError(parent, Intl.intl("MPI requires a non-blank password."));
					continue;
				}

				String[] path = getMPIArgs(mpiexecPath, port, "-register");


				Process process = Runtime.getRuntime().exec(path, null, mpiexecPath.getParentFile());

				PrintWriter pw = new PrintWriter(process.getOutputStream());

				// The user name goes to mpiexec's standard input, then the password twice;
				// println(char[]) prints the characters, not the array reference.
				pw.println(user);
				pw.println(password);
				pw.println(password);
				pw.flush();
				// The char array from the dialog is overwritten once it has been written out.
				Arrays.fill(password, '0');

				// Waits for -register to finish and drains its output, which is discarded; success
				// is judged only by the following -validate.
				listInput(process, false);

				valid = checkValidation(mpiexecPath, port);
				if( ! valid ) {
					authError(parent, Intl.intl("The password you entered is invalid."));
				}
			}
		}
		catch(MPIAuthException e) {
			String msg = e.getLocalizedMessage();
			if( msg.isEmpty() ) {
				msg = formatException(e);
			}
			authError(parent, msg);
		} catch (IOException e) {
			e.printStackTrace();
			authError(parent, formatException(e));
		}


		return valid;
	}
	private static String formatException(Exception e) {
		return String.format(Intl.intl("An unknown error ocurred running mpiexec:%n%s"), e.getClass().getSimpleName() +
				": " + e.getLocalizedMessage());
	}


	/**
	 * Reads a stream line by line into d_input until end of stream; run cannot throw, so an
	 * IOException stops reading and is kept in d_caughtError for the caller to rethrow.
	 */
	static class InputCatcher implements Runnable {
		final List<String> d_input;
		private final InputStream d_stream;
		IOException d_caughtError = null;
		public InputCatcher(InputStream stream) {
			d_stream = stream;
			d_input = new ArrayList<>();
		}
		@Override
		public void run() {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(d_stream));
				String line = null;
				while( (line = reader.readLine()) != null ) {
					d_input.add(line);
				}
			} catch (IOException e) {
				d_caughtError = e;
			}
		}

	}

	private static void authError(Window parent, String msg) {
		JOptionPane.showMessageDialog(parent, msg, Intl.intl("Authorization Error"), JOptionPane.ERROR_MESSAGE);
	}

	static class PasswordDlg extends guiDialog {
		private static final long serialVersionUID = -4028143458450843400L;
		private final JPasswordField d_password;
		final guiTextField d_user;
		public PasswordDlg(Window parent, String user) {
			super(parent, Intl.intl("Enter Password"), OK | CANCEL);

			MultiLineLabel longStrMessage = new MultiLineLabel(Intl.intl("Please enter a password for MPI to start processes on your computer."));
			longStrMessage.setColumns(30);
			
			guiLabel usernameLabel = new guiLabel(Intl.intl("Username:"));
			guiLabel passwordLabel = new guiLabel(Intl.intl("Password:"));
			// The field starts filled with the name passed in, which mpiAuth takes from -whoami.
			d_user = new guiTextField(user);

			d_password = new JPasswordField();
			d_password.setEchoChar('*');
			guiPanel dialogPane = getDialogPane();
			dialogPane.setLayout(new GridBagLayout());
			int gridx = 0;
			int gridy = 0;
			// gridy++ follows the last component of each row; labels sit in column gridx and their
			// fields in gridx+1.
			GridBagUtil.add(dialogPane, longStrMessage, gridx, gridy++, 2, 1, 0, 0, 12, 0, 0, 0.0, 0.0, 17);
			GridBagUtil.add(dialogPane, usernameLabel, gridx, gridy, 1, 1, 0, 0, 12, 6, 0, 0.0, 0.0,
					17);
			GridBagUtil.add(dialogPane, d_user, gridx+1, gridy++, 1, 1, 0, 0, 12, 0, 2, 1.0, 0.0,
					17);

			GridBagUtil.add(dialogPane, passwordLabel, gridx, gridy, 1, 1, 0, 0, 0, 6, 0, 0.0, 0.0,
					17);
			GridBagUtil.add(dialogPane, d_password, gridx+1, gridy++, 1, 1, 0, 0, 0, 0, 2, 1.0, 0.0,
					17);

			// Each time the window gains focus, focus moves to the user field.
			addWindowFocusListener(new WindowAdapter() {
				@Override
				public void windowGainedFocus(WindowEvent e) {
					d_user.requestFocusInWindow();
				}});
		}

		public char[] getPassword() {
			return d_password.getPassword();
		}

		public String getUser() {
			return d_user.getValue();
		}		
	}

	private static List<String> listInput(File mpiexecPath, int port,
			String action) throws IOException {
		String[] path = getMPIArgs(mpiexecPath, port, action);

		
		File workingDir = mpiexecPath.getParentFile();
		Process process = Runtime.getRuntime().exec(path, null, workingDir);
		
		return listInput(process, false);
	}

	/**
	 * With debug false, stdout and stderr are read on two threads while waiting for the process,
	 * so a process blocked on a full pipe cannot stall; with debug true both are read in turn on
	 * the calling thread. Error-stream lines are dropped, interrupts while waiting are ignored,
	 * and only a stdout read error is rethrown.
	 */
	private static List<String> listInput(Process process, boolean debug) throws IOException {
		InputCatcher inputCatcher   = new InputCatcher(process.getInputStream());
		if (debug) {
			// read in a single process 
			inputCatcher.run();
			// print the error if there was one...
			new InputCatcher(process.getErrorStream()).run();
		} else {
			// read in a different thread so we can avoid blocking and hangup problems
			Thread readerThread = new Thread(inputCatcher);
			Thread ereaderThread = new Thread(new InputCatcher(process.getErrorStream()));

			readerThread.start();
			ereaderThread.start();

			try { process.waitFor(); } catch (InterruptedException e) {}
			try { readerThread.join(); } catch (InterruptedException e) {}
			try { ereaderThread.join(); } catch (InterruptedException e) {}

		}
		if( inputCatcher.d_caughtError != null ) {
			throw inputCatcher.d_caughtError;
		}
		return inputCatcher.d_input;
	}

	/**
	 * Example: port 52401 and "-validate" give [absolute path, "-validate", "-port", "52401"].
	 */
	private static String[] getMPIArgs(File mpiexecPath, int port,
			String action) {
		String[] path = {
			mpiexecPath.getAbsolutePath(),
			action,
			"-port",
			Integer.toString(port)
		};
		return path;
	}




	/**
	 * Echoes every line to standard out. The first line starting with SUCCESS returns true and
	 * with FAIL returns false (case-insensitive); non-empty lines before either are joined with
	 * newlines, e.g. "Error x", "", "detail" gives "Error x\ndetail".
	 */
	private static boolean checkValidation(File mpiexecPath, int port) throws IOException, MPIAuthException {
		List<String> output = listInput(mpiexecPath, port, "-validate");
		String errMsg  = "";
		for (String line : output) {
			System.out.println(line);
			if( line.toUpperCase().startsWith("SUCCESS") ) {
				return true;
			}
			if( line.toUpperCase().startsWith("FAIL") ) {
				return false;
			}
			if( ! line.isEmpty() ) {
				if( ! errMsg.isEmpty() ) {
					errMsg += "\n";
				}
				errMsg += line;
			}
		}
		throw new MPIAuthException(errMsg);
	}

	/**
	 * Runs mpiAuth without a parent window against a fixed executable path and port.
	 */
	public static void main(String[] args) {
		mpiAuth(null, new File("C:\\Program Files\\PyroSim 2011\\fds64\\mpiexec.exe"), 52401);
	}

}
