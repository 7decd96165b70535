/*
 * Looks up translated text for one locale in two classpath resource bundles, one for error
 * messages and one for menu labels. Neither lookup throws: a missing key returns the key with a
 * marker, and a bundle that can't be loaded returns a failure text.
 */
package in.gov.selteza.dsc.util;

import java.util.Locale;
import java.util.ResourceBundle;

public class Localizer {

    //--------------------------------------------------------------------------
    // INSTANCE VARIABLES

    private static final String RESOURCE_BUNDLE_ERROR = "localization.error.error_codes";
    private static final String RESOURCE_BUNDLE_MENU  = "localization.menu.menu";
    /**
     * Fixed at construction; the no-argument constructor takes the system default locale at that
     * moment.
     */
    private Locale   locale   = null;

    //--------------------------------------------------------------------------
    // CONSTRUCTORS

    public                 Localizer() {

        // initialize with the system-default locale
        this(Locale.getDefault());
    }


    public                 Localizer(Locale locale ) {

        // initialize
        this.locale = locale;
    }

    //--------------------------------------------------------------------------
    // METHODS

    public String getMessage(String key) {
        // ResourceBundle.getBundle tries candidate locales from the most specific down to the base
        // bundle, and keySet includes keys inherited from parent bundles, so a key found only in
        // the base bundle still counts.
        String msg = null;
        try {

            // load the appropriate translation
            ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_ERROR, locale, getClass().getClassLoader());

            // validate
            if (bundle.keySet().contains(key)) {

                // get the message
                msg = bundle.getString(key);
            } else {
                // For key abc this returns "abc(No localization entry found)".
                msg = key + "(No localization entry found)";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reached, for example, when no bundle of this base name exists, since getBundle then
            // throws MissingResourceException.
            msg = "LOCALIZATION FAILED: " + e.toString();
        }

        return msg;
    }

    /**
     * Follows the same lookup and fallbacks as getMessage but reads the menu bundle.
     */
    public String getMenu(String key) {
        String msg = null;
        try {

            // load the appropriate translation
            ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_MENU, locale, getClass().getClassLoader());

            // validate
            if (bundle.keySet().contains(key)) {

                // get the message
                msg = bundle.getString(key);
            } else {
                msg = key + "(No localization entry found)";
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg = "LOCALIZATION FAILED: " + e.toString();
        }

        return msg;
    }

    public Locale getLocale()	{
    	return locale;
    }
}
