package melvotra.license2;

/**
 * A license manager as the startup dialogs use it: its authorization, the reason it failed,
 * registration and shutdown.
 */
public interface LicenseManager {
	/** @return true if the license allows the application; otherwise getError tells why */
	boolean isAuthorized();

	/** @return the current authorization error, or null if there is none */
	String getError();

	/** Shows the registration dialog; @return true if registration succeeded */
	boolean register();

	/** Ends the license manager; no other method may be called after this. */
	void endLicenseManager();
}
