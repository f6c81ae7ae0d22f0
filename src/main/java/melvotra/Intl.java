/*
 * Gives the whole program one shared lookup of translated texts, set up once when the class loads.
 */
package melvotra;

import melvotra.util.IntlPackage;

/**
 * Translates the program's user-visible strings. Keys are the English texts; a bundle
 * {@code melvotra.Intl} for the default locale supplies other languages, else the key is shown.
 */
public final class Intl {

	private static final IntlPackage s_package = new IntlPackage("melvotra.Intl");

	private Intl() {}

	/**
	 * @return The local language text for {@code key}, or {@code key} itself if there is none.
	 */
	public static String intl(String key) {
		return s_package.getText(key);
	}
}
