package melvotra.license3;

import com.reprisesoftware.rlm.RlmAvailableProduct;
import com.reprisesoftware.rlm.RlmException;
import com.reprisesoftware.rlm.RlmHandle;
import com.reprisesoftware.rlm.RlmLicense;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceConfigurationError;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import melvotra.Intl;
import melvotra.gui.Application;
import melvotra.util.TeciProps;
import melvotra.util.TypedProp;

/**
 * This class manages a license which allows you access an RlmLicense object.
 */
public class LicenseManager {
  
  /**
   * Class to represent error when unable to return available products
   */
  public static class NoAvailableProductsException extends Exception {
    private static final long serialVersionUID = 2328165161337547854L;
  }

  private static final Logger LOGGER = Logger.getLogger(LicenseManager.class.getName());

  /**
   * Tell the status of a license
   */
  public static enum LicenseStatus {
    AVAILABLE, NOT_FOUND, IN_USE
  }

  // Product name
  private final String d_productName;

  // License string
  private final String d_license;

  // Which version of the product license to request
  private final String d_lmVersion;

  // The possible options for this product
  private final Collection<String> d_possibleOptions;

  private RlmHandle d_rlm = null;

  // The base product we've licensed
  private RlmLicense d_product = null;
  private final Map<String, RlmLicense> d_options = new HashMap<String, RlmLicense>();

  // Any license-related error yet returned
  private String d_lastError = "";

  // Check server availability
  private Timer d_timer;

  // Keep track of server aliveness
  private int d_strikes = 0;

  // Any products we've been asked to acquire and have not yet released; these
  // are in addition to d_product

  // a map from RlmLicense objects to a string indicating what product
  // license it was claimed as
  private final Map<RlmLicense, String> d_acquired;

  /**
   * Construct a LicenseManager for the given product ID Your application may
   * have a separate name, but the product ID is what the user will recognize
   * 
   * @param productName
   *          String product name (as you wish it to appear)
   * @param license
   *          String the license key from vendor
   * @param lmVersion
   *          String the version for the license
   * @param possibleOptions
   *          Collection<String> a list of options available for this application
   */
  public LicenseManager(String productName, String license, String lmVersion,
      Collection<String> possibleOptions) {
    d_productName = productName;
    d_lmVersion = lmVersion;
    d_license = license;
    // The collection is kept as given, so later changes by the caller show up in getDescription.
    d_possibleOptions = possibleOptions;
    // A LinkedHashMap keeps acquisition order, so findAcquiredLicenseByProduct returns the
    // earliest match.
    d_acquired = new LinkedHashMap<RlmLicense, String>();
  }

  /**
   * Start the license manager with the user preferences for a server or file
   * license mechanism.
   * 
   * @param prefs
   *          Preferences
   * @param filePropName
   *          String
   * @param serverPropName
   *          String
   * @return boolean license was acquired
   */
  public synchronized boolean startFromPrefs(TeciProps prefs, TypedProp<String> filePropName,
      TypedProp<String> serverPropName) {
    // The value "not_set" tries both sources, server first; any other value tries only its own
    // source.
    String location = prefs.getString(ActivationDlg.PROP_LOCATION);
    boolean tryServer = "not_set".equals(location) || "server".equals(location);
    boolean tryFile = "not_set".equals(location) || "file".equals(location);

    String serverString = prefs.getString(serverPropName);
    // An empty server string skips the server attempt. The file attempt runs even with an empty
    // path.
    if (tryServer && !serverString.isEmpty()) {
      if (startLM(serverString)) return true;
    }

    String filepathString = prefs.getString(filePropName);
    if (tryFile) {
      if (startLM(filepathString)) return true;
    }

    return false;
  }

  /**
   * Codes -170 and -171 get the same fixed text. Every other code uses the library message.
   */
  private String toString(RlmException e) {
    switch (e.getCode()) {
      case -171:
      case -170:
        return "No authorization for product (-1)";
      default:
        return e.getMessage();
    }
  }

  /**
   * Begin LM session
   * 
   * @param licenseLoc
   *          String (file path to .lic file, or port@server
   * @return boolean false if license couldn't start
   */
  public synchronized boolean startLM(String licenseLoc) {
    RlmHandle rlm = null;
    RlmLicense rlmLicense = null;
    // hate1 and hate2 must be accepted and hate3 and hate4 must be rejected by the library. Any
    // other outcome is reported and marks the window title, but startLM carries on either way.
    String hate1 = "LICENSE theng theng_product 2017.12 18-nov-0 uncounted hostid=ANY _ck=2d1efc635e sig=\"60P0451D3FDR3D9YG5E1QAGHGC9WDA92MGQYVA022H04DG3PM9JQD7GAH86TRTYGWXSB9PE1MC\"";
    String hate2 = "LICENSE theng theng_product 2019.09 25-jul-0 uncounted hostid=ANY  issued=25-jun-2009 _ck=2b1ed5b75c sig=\"60P04535AJPAK1QG02Y69369W3YJW  KC4QYE0CNG22G8UM0YJGC62BY3TTNE6JXF7RFFATMA428\"";
    String hate3 = "LICENSE theng theng_product 2017.12 18-nov-0 uncounted hostid=ANY _ck=2d1efc635e sig=\"60P0451D3FDR3D9YG5E1XAGHGC9WDA92MGQYVA022H04DG3PM9JQD7GAH86TRTYGWXSB9PE1MC\"";
    String hate4 = "LICENSE theng theng_product 2019.10 25-jul-0 uncounted hostid=ANY  issued=25-jun-2009 _ck=2b1ed5b75c sig=\"60P04535AJPAK1QG02Y69369W3YJW  KC4QYE0CNG22G8UM0YJGC62BY3TTNE6JXF7RFFATMA428\"";

    try {
      // The location is null and the string wrapped in angle brackets is passed as the license
      // text. A checkout followed by an immediate checkin leaves nothing held.
      RlmHandle hated = new RlmHandle(null, null, String.format("<%s>", hate1));
      hated.enableLogging(0x0);
      RlmLicense fa = new RlmLicense(hated, "theng_product", "2015.2", 1);
      fa.checkin();
    } catch (RlmException e) {
      logAndReport();
      getErrFunc().accept(new RuntimeException(new ServiceConfigurationError("RLM Service")));
    }

    try {
      RlmHandle hated = new RlmHandle(null, null, String.format("<%s>", hate2));
      hated.enableLogging(0x0);
      RlmLicense fa = new RlmLicense(hated, "theng_product", "2019.08", 1);
      fa.checkin();
    } catch (RlmException e) {
      logAndReport();
      getErrFunc().accept(new RuntimeException(new ServiceConfigurationError("RLM Service")));
    }

    // ok is set to false only when the checkout succeeds, so reaching the report below means a
    // line that should fail was accepted.
    boolean ok = true;

    try {
      RlmHandle hated = new RlmHandle(null, null, String.format("<%s>", hate3));
      hated.enableLogging(0x0);
      RlmLicense fa = new RlmLicense(hated, "theng_product", "2015.2", 1);
      fa.checkin();
      ok = false;
    } catch (RlmException e) {
      // expected: the altered license line is rejected
    }
    if (!ok) {
      logAndReport();
      getErrFunc().accept(new RuntimeException(new ServiceConfigurationError("RLM Service")));
    }

    // The flag is reset so the hate4 result is judged on its own and not on the hate3 result.
    ok = true;

    try {
      RlmHandle hated = new RlmHandle(null, null, String.format("<%s>", hate4));
      hated.enableLogging(0x0);
      RlmLicense fa = new RlmLicense(hated, "theng_product", "2019.08", 1);
      fa.checkin();
      ok = false;
    } catch (RlmException e) {
      // expected: the altered license line is rejected
    }
    if (!ok) {
      logAndReport();
      getErrFunc().accept(new RuntimeException(new ServiceConfigurationError("RLM Service")));

    }

    // A null location is treated as an empty string, because the file attempt in startFromPrefs
    // may pass an empty preference.
    if (licenseLoc == null) licenseLoc = "";
    // Look up our license and product information
    try {
      LOGGER.log(Level.CONFIG, "*** Using " + licenseLoc);
      rlm = new RlmHandle(licenseLoc, ".", d_license);
    } catch (RlmException e) {
      LOGGER.log(Level.SEVERE, "RLM Handle Exception...");
      LOGGER.log(Level.SEVERE, e.toString(), e);
      d_lastError = toString(e);
      return false;
    } catch (UnsatisfiedLinkError e) {
      LOGGER.log(Level.SEVERE, "RLM Handle Exception...");
      LOGGER.log(Level.SEVERE, e.toString(), e);
      d_lastError = e.getMessage();
      return false;
    }
    // d_rlm is kept even if the checkout below fails, so the host ID getters still work after a
    // failed start.
    d_rlm = rlm;
    try {
      rlmLicense = new RlmLicense(d_rlm, d_productName, d_lmVersion, 1);
    } catch (RlmException e) {
      LOGGER.log(Level.SEVERE, "RLM License Exception...");
      LOGGER.log(Level.SEVERE, e.toString(), e);
      d_lastError = toString(e);
      return false;
    }
    // Verify that authCheck accepts known-good license lines and rejects
    // known-bad ones.

    if ("".equals(rlmLicense.getHostID())) {
      String good1 = "LICENSE theng theng_product 2017.12 18-nov-2017 uncounted hostid=11111111 customer=\"Free Trial\" issued=20-oct-2017 replace _ck=c75e3ecd93 sig=\"60P04535R9KQ9XJDU769EJKF5RHKH0EU7ESTJPG22HYA5MKK2KJ9FD37FQMVXGABW849QDCEHV\"";
      String good2 = "LICENSE theng theng_product 2017.12 18-nov-2017 uncounted  hostid=22222222 customer=\"Free Trial\" issued=20-oct-2017 replace _ck=c7663e6004 sig=\"60P0451HCWQHY0AA5YCMRXUU9G53HGXNKKR3R4022HA4U197 E7NNYH54WJMCJX8SWA8ST21PE4\"";
      String bad1 = "LICENSE theng theng_product 2017.12 18-nov-2017 uncounted hostid=22222222 customer=\"Free Trial\" issued=20-oct-2017 replace _ck=c75e3ecd93 sig=\"60P04535R9KQ9XJDU769EJKF5RHKH0EU7ESTJPG22HYA5MKK2KJ9FD37FQMVXGABW849QDCEHV\"";
      String bad2 = "LICENSE theng theng_product 2017.12 18-nov-2017 uncounted  hostid=11111111 customer=\"Free Trial\" issued=20-oct-2017 replace _ck=c7663e6004 sig=\"60P0451HCWQHY0AA5YCMRXUU9G53HGXNKKR3R4022HA4U197 E7NNYH54WJMCJX8SWA8ST21PE4\"";
      try {
        if (!rlmLicense.authCheck(good1) || !rlmLicense.authCheck(good2)) {
          logAndReport();
          getErrFunc().accept(new RuntimeException(new ServiceConfigurationError("RLM Service")));
        }
      } catch (Throwable t) {
        logAndReport();
        getErrFunc().accept(new RuntimeException(new ServiceConfigurationError("RLM Service")));
      }
      try {
        if (rlmLicense.authCheck(bad1) || rlmLicense.authCheck(bad2)) {
          logAndReport();
          getErrFunc().accept(new RuntimeException(new ServiceConfigurationError("RLM Service")));
        }
      } catch (Throwable t) {
        // Only code -5 counts as a rejection. Any other exception is reported like a wrong result.
        if (t instanceof RlmException && ((RlmException) t).getCode() == -5) {
          // expected rejection of a bad license line
        } else {
          logAndReport();
          getErrFunc().accept(new RuntimeException(new ServiceConfigurationError("RLM Service")));
        }
      }
    }
    d_product = rlmLicense;
    // Start periodically checking the server if this is a network check-out
    // license
    if (d_product.getHostID().equals("")) {
      LOGGER.log(Level.FINER, "Starting timer");
      d_strikes = 0;
      // checks every five minutes
      final long five_minutes = 5l * 60l * 1000l;
      // The timer is a daemon thread, so it never keeps the JVM alive. The first check runs after
      // 300000 ms (5 * 60 * 1000) and then every 300000 ms.
      d_timer = new Timer(true);
      d_timer.schedule(new TimerTask() {
        @Override
        public void run() {
          checkServerStatus();
        }
      }, five_minutes, five_minutes);
    }

    return true;
  }

  /**
   * This runs on the timer thread. A null d_product gives status -1 and counts as a strike.
   */
  final synchronized void checkServerStatus() {
    int status = -1;
    if (d_product != null) {
      try {
        status = d_product.getAttrHealth();
      } catch (RlmException e) {
        LOGGER.log(Level.SEVERE, "RLM License Exception...");
        LOGGER.log(Level.SEVERE, e.toString(), e);
      }
    }
    // Status -25 is the value inQueue treats as queued, so waiting in the queue is not counted as
    // the server being down.
    if (status == 0 || status == -25) {
      // its ok
      d_strikes = 0;
    } else {
      LOGGER.log(Level.INFO, "License Server Down -- status: " + status);
      ++d_strikes;
      // A re-checkout happens only after more than 3 failed checks in a row, so at least 4 checks
      // about 20 minutes apart. One healthy check sets the count back to zero.
      if (d_strikes > 3) {
        // lost connection to server
        checkin();
        try {
          d_product = new RlmLicense(d_rlm, d_productName, d_lmVersion, 1);
        } catch (RlmException e) {
          LOGGER.log(Level.SEVERE, "RLM License Exception...");
          LOGGER.log(Level.SEVERE, e.toString(), e);
          d_lastError = e.getMessage();
          JOptionPane
              .showMessageDialog(null, Intl.intl("Lost floating license -- closing program."),
                  String.format(Intl.intl("%s (Unlicensed)"), d_productName), JOptionPane.ERROR_MESSAGE);
          LOGGER.log(Level.INFO, "Licensing failure. Shutting down.");
          if (Application.getApp() != null) {
            SwingUtilities.invokeLater(() -> Application.getApp().quit(false));
          } else {
            System.exit(0);
          }
        }
      }
    }
  }

  /**
   * Get a specific host ID type
   * 
   * @param type
   *          int the code for the host id type in RlmHandle
   * @return String
   * 
   * @see RlmHandle#getAllHostIDs(int)
   */
  public String getHostID(int type) {
    if (d_rlm == null) return Intl.intl("unavailable");
    // Only the first entry for the type is returned, so the library must return at least one.
    return d_rlm.getAllHostIDs(type)[0].trim();
  }

  /**
   * @return String all known host ids
   */
  public String getHostIDs() {
    if (d_rlm == null) return Intl.intl("unavailable");
    Map<String, String> ids = new LinkedHashMap<String, String>();
    ids.put("hostid", getHostID(1));
    ids.put("eth0", getEth0("000000000000"));
    // Type 6 is expected as "name=value". Anything that doesn't split into exactly two parts, such
    // as "name=", is left out.
    String[] rlmExtraId = getHostID(6).split("=");
    assert rlmExtraId.length == 2;
    if (rlmExtraId.length == 2) {
      ids.put(rlmExtraId[0], rlmExtraId[1]);
    }
    
    StringBuffer sb = new StringBuffer();
    for (Map.Entry<String, String> entry : ids.entrySet()) {
      // Values are upper-cased; keys keep their case. The LinkedHashMap keeps the lines in
      // insertion order.
      sb.append(String.format("%s: %s%n", entry.getKey(), entry.getValue().toUpperCase()));
    }

    return sb.toString().trim();
  }

  /**
   * @return List&lt;String&gt; all eth0 ids detected
   */
  public List<String> getAllEth0() {
    if (d_rlm == null) return Collections.emptyList();

    String[] eths = d_rlm.getAllHostIDs(3);
    // A null array from the library becomes an empty list.
    return eths != null ? Arrays.asList(eths) : Collections.<String>emptyList();
  }

  /**
   * @param def
   *          String default return value when unable to determine
   * @return String eth0, if it exists
   */
  public String getEth0(String def) {
    if (d_rlm == null) return def;

    String[] eths = d_rlm.getAllHostIDs(3);
    if (eths != null && 0 < eths.length) {
      return eths[0];
    }

    return def;
  }

  /**
   * Is the license authorized?
   * 
   * @return boolean true if in good standing
   */
  public boolean isAuthorized() {
    return (d_product != null && d_product.goodOnce());
  }

  /**
   * Is this a roaming license?
   * 
   * @return boolean
   */
  public boolean isRoaming() {
    return (d_product != null && d_product.isRoaming());
  }

  /**
   * Have we acquired the license yet?
   * 
   * @return boolean true if waiting in queue for license
   */
  public boolean inQueue() {
    if (d_product != null) {
      try {
        if (d_product.status() == -25) return true;
      } catch (RlmException e) {
        LOGGER.log(Level.SEVERE, "RLM License Exception...");
        LOGGER.log(Level.SEVERE, e.toString(), e);
      }
    }
    return false;
  }

  /**
   * Get the number of days until expiration
   * 
   * @return int days remaining or 0 for permanent
   */
  public int getDaysRemaining() {
    // Requires a checked-out product; this throws NullPointerException before startLM succeeds or
    // after closeLM.
    return d_product.daysToExpiration();
  }

  /**
   * Get the available product from the license manager (helper method)
   * 
   * @return RlmAvailableProduct
   */
  private RlmAvailableProduct getProduct() throws NoAvailableProductsException {
    // A null handle or a null product list both become NoAvailableProductsException, which
    // getDescription turns into a server message.
    if (d_rlm == null) throw new NoAvailableProductsException();
    Vector<RlmAvailableProduct> vec = d_rlm.getAvailableProducts(d_productName, d_lmVersion);
    if (vec == null) {
      throw new NoAvailableProductsException();
    }
    return vec.get(0);
  }

  /**
   * Build multi-line description of this license. Assumes a valid, available
   * product.
   * 
   * @return String
   */
  public String getDescription() {
    String desc = Intl.intl("unknown error");
    // Before a successful start, this returns the last error, which is "" if nothing failed yet.
    if (d_rlm == null || d_product == null) return d_lastError;
    // A license that is neither authorized nor queued keeps the "unknown error" text.
    if (isAuthorized() || inQueue()) {
      try {
        RlmAvailableProduct product = getProduct();
        String protection = "";
        int total = product.getCount();
        LOGGER.log(Level.FINER, "Host ID: " + d_product.getHostID());
        String type = (d_product.getHostID().equals("")) ? Intl.intl("Floating") : Intl.intl("Node-Locked");
        String usage = "";
        if (d_product.isRoaming()) {
          usage = Intl.intl("Roaming");
        } else {
          // A count of 0 is shown as unlimited. For 3 of 10 seats in use, this shows "3 of 10".
          usage = (total == 0) ? Intl.intl("Unlimited") : String.format(Intl.intl("%1$d of %2$d"),
              product.getCurrentInUse(), total);
        }
        protection += String.format(Intl.intl("Usage: %1$s, %2$s\n"), type, usage);
        int expire = d_product.daysToExpiration();
        // Zero days means no expiry, matching getDaysRemaining.
        String days = (expire == 0) ? Intl.intl("Unlimited") : String.format("%d", expire);
        protection += String.format(Intl.intl("Days Remaining: %s\n"), days);
        protection += String.format(Intl.intl("Maintenance Expires: %s\n"), d_product.getVersion());
        desc = protection;

        String otherInfo = "";
        for (String option : d_possibleOptions) {
          LicenseStatus optionStat = getAvailableProduct(option);
          // IN_USE is also returned when the count is 0, so options with unlimited seats are still
          // listed here.
          if (optionStat == LicenseStatus.AVAILABLE || optionStat == LicenseStatus.IN_USE) {
            if (!otherInfo.isEmpty()) otherInfo += ", ";
            otherInfo += option;
          }
        }
        if (!otherInfo.isEmpty()) {
          otherInfo = String.format(Intl.intl("Options: %s\n"), otherInfo);
          desc += "\n" + otherInfo;
        }

        LOGGER.log(Level.FINER, "ROAM: " + d_product.isRoaming());

      } catch (NoAvailableProductsException e) {
        desc = Intl.intl("Unable to communicate with license server.");
      }
    }
    // remove newline on last element
    if (desc != null) desc = desc.trim();

    return desc;
  }

  /**
   * @return String the last error message
   */
  public String getLastError() {
    return d_lastError;
  }

  /**
   * @return String version of this product
   */
  public String getLicenseVersion() {
    // Like getDaysRemaining, this requires a non-null product.
    return getProductLicense().getVersion();
  }

  /**
   * Check if an option is available.
   * 
   * @param prod
   *          String
   * @return boolean
   * @deprecated
   */
  @Deprecated
  public boolean isOptionAvailable(String prod) throws Exception {
    // This always throws; use getAvailableProduct instead.
    throw new Exception();
  }

  /**
   * Get the license file path, if a determinate file string. Will not return a
   * port@server file.
   * 
   * @return String or "" if unknown
   */
  public String getLicenseLocation() {
    return (d_product == null) ? "" : d_product.getLFPath();
  }

  // Check in the base product and any option licenses
  private synchronized void checkin() {
    if (d_product != null) {
      d_product.checkin();
      d_product = null;
    }
    for (RlmLicense option : d_options.values()) {
      option.checkin();
    }
    d_options.clear();
  }

  // Cancel license requests and it's subtasks
  public synchronized void closeLM() {
    // The timer is cancelled first, so no later health check tries a new checkout against the
    // handle closed below.
    if (d_timer != null) d_timer.cancel();
    // Licenses are checked in before their handle is closed.
    checkin();
    if (d_rlm != null) {
      d_rlm.close();
      d_rlm = null;
    }
    d_acquired.clear();
  }

  /**
   * Get a product from the LM
   * 
   * @param prod
   *          String product name
   * @return LicenseStatus product availability
   */
  public LicenseStatus getAvailableProduct(String prod) {
    if (d_rlm == null) {
      return LicenseStatus.NOT_FOUND;
    }
    Vector<RlmAvailableProduct> vec = d_rlm.getAvailableProducts(prod, d_lmVersion);
    if (vec == null) {
      return LicenseStatus.NOT_FOUND;
    }
    Iterator<RlmAvailableProduct> prodIter = vec.iterator();
    if (prodIter.hasNext()) {
      RlmAvailableProduct product = prodIter.next();
      int total = product.getCount();
      // Seats are available only when in-use is strictly below the count. Full use and a count of
      // 0 both give IN_USE.
      return (product.getCurrentInUse() < total) ? LicenseStatus.AVAILABLE : LicenseStatus.IN_USE;
    }

    return LicenseStatus.NOT_FOUND;
  }

  /**
   * Temporarily acquire a license -- or get status if already acquired. Do not
   * use this method to make any persistent changes to a license or to change
   * the status of a license. Remember to releaseAcquiredLicense( license ) to
   * clean up.
   * 
   * @param prod
   *          String
   * @return boolean true if success
   */
  public boolean acquireLicense(String prod) {
    // Names are compared ignoring case, so "Opt" and "opt" count as the same acquired product.
    if (findAcquiredLicenseByProduct(prod) != null) {// already acquired
      LOGGER.log(Level.FINER, String.format("acquireLicese(%s): %s%n", prod, "License already acquired."));
      return true;
    }

    RlmLicense license;
    try {
      license = new RlmLicense(d_rlm, prod, d_lmVersion, 1);
      if (license.status() != 0) {
        LOGGER.log(Level.WARNING, String.format(
            "aquireLicense(product=%s) - failed with status code %s%n", prod, license.status()));
        // A checkout with a non-zero status is checked back in so it isn't held, and it is not
        // recorded in d_acquired.
        license.checkin();
        return false;
      }
      LOGGER.log(Level.FINER, String.format("acquireLicese(%s): %s%n", prod, "success"));
      d_acquired.put(license, prod);
    } catch (RlmException e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * Search through all the acquired licenses for a product
   * 
   * @param prod
   *          String
   * @return RlmLicense null if not found
   */
  public RlmLicense findAcquiredLicenseByProduct(String prod) {
    for (Map.Entry<RlmLicense, String> entry : d_acquired.entrySet()) {
      if (entry.getValue().equalsIgnoreCase(prod)) {
        return entry.getKey();
      }
    }
    return null;
  }

  /**
   * Release an acquired license
   * 
   * @param license
   *          RlmLicense
   * @return boolean true if success
   * @see #acquireLicense(String)
   */
  public boolean releaseAcquiredLicense(RlmLicense license) {
    String product = license.getProduct();
    license.checkin();
    // The license is checked in even when it wasn't in d_acquired; in that case this returns
    // false.
    boolean success = d_acquired.remove(license) != null;
    LOGGER.log(Level.FINER, String.format("releaseAcquiredLicense(%s): %s%n", product,
        (success ? "success" : "failed")));
    return success;
  }

  /**
   * @return Collection<RlmLicense> the acquired licenses
   */
  public Collection<RlmLicense> getAcquiredLicenses() {
    // This is the live key set of d_acquired, so removing through it drops entries without
    // checking them in.
    return d_acquired.keySet();
  }

  /**
   * @return RlmLicense the base product we've licensed
   */
  protected RlmLicense getProductLicense() {
    return d_product;
  }
  
  // the following methods attempt to notify the server of run events.  
  // They are triggered when a license integrity check fails.
  private void logAndReport() {
    // The first report sets the "runlog" preference, so only the first ever report is sent as
    // "firstrun" and later ones as "run". Without an Application, nothing is sent.
    if (Application.getApp() != null) {
      TeciProps properties = Application.getApp().getPrefs();
      if (!properties.getBoolean("runlog", false)){
        reportAbuse(d_productName, d_lmVersion, "firstrun");
        properties.set("runlog", true);
      } else {
        reportAbuse(d_productName, d_lmVersion, "run");
      }
    }
  }
  
  private Consumer<Throwable> getErrFunc() {
    // Each call starts its own Timer. The first run waits 50 to 2049 ms and later runs repeat at a
    // random 50 to 2049 ms period.
    return (Throwable t) -> {
      Timer tt = new Timer();
      TimerTask tr = new TimerTask() {

        @Override
        public void run() {
          if (Application.getApp() != null) {
            SwingUtilities.invokeLater(() -> {
              JFrame f = Application.getApp().getMainFrame();
              // The startsWith check keeps repeated runs from adding the prefix more than once.
              if (!f.getTitle().startsWith(Intl.intl("(illegal software, no license)"))) {
                f.setTitle(Intl.intl("(illegal software, no license) " + f.getTitle()));
              }
            });
          }
        }

      };
      // Math.random() is below 1, so 2000 * it truncates to 0..1999, giving 50..2049 ms.
      long per = 50 + (long)(2000 * Math.random());
      long del = 50 + (long)(2000 * Math.random());
      tt.scheduleAtFixedRate(tr, del, per);
    };
  }
      
  /**
   * The request runs on its own thread so the caller never waits on the network.
   */
  private static void reportAbuse(String product, String version, String event) {
    (new Thread(new Runnable() {
      
      @Override
      public void run() {
        try {
          String urlProduct = product;
          String urlVers = version;
          String urlEvent = event;
          String urlDomain = "http://www.vendor.example/runlog.php";
          // Parameters are joined without encoding, so a space or another character illegal in a
          // URI makes the URI constructor throw. That exception is caught below like a network
          // error.
          String urlString = urlDomain + "?prod=" + urlProduct + "&vers=" + urlVers + 
              "&event=" + urlEvent;
          URL url = new URI(urlString).toURL();
          URLConnection uc = url.openConnection();
          HttpURLConnection http = (HttpURLConnection) uc;
          // Reading the response code is what makes the connection send the request.
          http.getResponseCode();
        } catch (Exception e) {
          // Failures are dropped; the assert only fires when assertions are enabled.
          assert false : e.getMessage();
        }
      }
    })).start();
  }
}
