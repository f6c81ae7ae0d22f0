package melvotra.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides internationalized strings from a {@link ResourceBundle}.
 */
public class IntlPackage {
	
	private final ResourceBundle d_localBndl;
	
	public IntlPackage(String baseName) {
		ResourceBundle bndl;
		try {
			// Uses the system class loader, so bundles must be visible on the system class path.
			bndl = ResourceBundle.getBundle(baseName,  Locale.getDefault(), ClassLoader.getSystemClassLoader());
		} catch (MissingResourceException e) {
			// English is the built-in fallback, so a missing bundle is reported only for other
			// languages.
			if (!Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
				/* Only warn if the default language is not English */
				System.out.printf("Using built-in language strings [%s]%n", e.getLocalizedMessage());
			}
			// With no bundle, getText returns every key unchanged.
			bndl = null;
		}
		d_localBndl = bndl;
	}
	
	/**
	 * @return The resource bundle; may be {@code null} if none was found.
	 */
	public ResourceBundle getResourceBundle() {
		return d_localBndl;
	}

	/**
	 * @return The local language text for {@code stringKey}, or {@code stringKey} itself if none is found.
	 */
	public String getText(String stringKey) {
		if (d_localBndl == null)
			return stringKey;
		else
			try {
				return d_localBndl.getString(stringKey);
			} catch (MissingResourceException e) {
				// A single missing key falls back to the key itself instead of throwing.
				return stringKey;
			}
	}
}
