/*
 * Builds a Swing panel that tells the user whether a newer product revision exists and whether
 * their license covers it. A version source, read from a local file or from a URL, turns JSON into
 * RevisionDesc objects. buildPanel sorts them newest first with RevisionDesc's comparator and
 * binary-searches for the current version and for a key built from the license version. It then
 * picks one of four messages from the two resulting indexes. A null revision list yields the
 * failed-connection panel instead, and CheckForUpdatesPnl carries the up-to-date and connection
 * flags that ACheckForUpdatesDlg exposes.
 */
package melvotra.util;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.net.URI;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.swing.JComponent;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import melvotra.Intl;
import melvotra.gui.GridBagHelper;
import melvotra.gui.HTMLLabel;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.io.UrlDataLoader;
import melvotra.license3.LicenseManager;

public class VersionUtilLegacy {

	/**
	 * Panel used when the source returned no revision list. Its connection flag is false, and its
	 * up-to-date flag keeps the constructor default of false.
	 */
	private static CheckForUpdatesPnl buildFailedStatusPanel() {
		CheckForUpdatesPnl pnl = new CheckForUpdatesPnl();
		pnl.setConnectionStatus( false );
		pnl.setLayout( new GridBagLayout() );
		GridBagHelper h = new GridBagHelper( pnl );
		
		guiLabel lbl = new guiLabel( Intl.intl( "Unable to connect to server." ) );
		h.addRow( lbl );
		h.finalizeRows();
		
		return pnl;
	}
	
	public static CheckForUpdatesPnl buildPanel( LicenseManager lm, String vers, IVersionSource src ) {
		// The supplier defers getLicenseVersion until buildPanel has a non-null revision list.
		return buildPanel( ()-> lm.getLicenseVersion(), vers, src );
	}
	
	/**
	 * Collections.sort reorders the source's list in place. Every name, including currentVers and
	 * the license version, must parse as RevisionDesc expects or its constructor throws. An empty
	 * list gives index 0 for the current version, and so the up-to-date message.
	 */
	public static CheckForUpdatesPnl buildPanel( Supplier<String> licenseVersionSrc, String currentVers, IVersionSource src ) {
		
		List<RevisionDesc> revs = src.getRevisions();
		
		if( revs == null ) {
			return buildFailedStatusPanel();
		}
		
		// Appending "99" lengthens the last numeric part: "2018.2.0110" gives date 11099. The key
		// therefore sorts ahead of the revisions in the same year.ordinal line that have shorter
		// dates, and its insertion point lands on the newest of them.
		RevisionDesc licenseVers = new RevisionDesc( licenseVersionSrc.get() + "99", null, null );
		// The comparator orders newest first, which is why index 0 is treated as the latest
		// revision.
		Collections.sort( revs, RevisionDesc.getComparator() );
		
		RevisionDesc[] revArr = new RevisionDesc[ revs.size() ];
		revs.toArray( revArr );
		
		int licenseVersIdx = Arrays.binarySearch( revArr, licenseVers, RevisionDesc.getComparator() );
		int currentVersIdx = Arrays.binarySearch( revArr, new RevisionDesc( currentVers, null, null ), RevisionDesc.getComparator() );
		final int latestVersIdx = 0;
		
		// binarySearch returns -(insertion point) - 1 for a missing key, so this recovers the slot
		// where that version would sit.
		if( licenseVersIdx < 0 ) {
			licenseVersIdx = -1 * (licenseVersIdx+1);
		}
		
		if( currentVersIdx < 0 ) {
			currentVersIdx = -1 * (currentVersIdx+1);
		}
		
		CheckForUpdatesPnl updates = new CheckForUpdatesPnl();
		updates.setLayout( new GridBagLayout() );
		
		GridBagHelper h = new GridBagHelper( updates );
		
		// Also taken when the current version is newer than every listed revision, because its
		// insertion point is then 0.
		if( currentVersIdx == latestVersIdx ) {
			//using most recent version
			guiLabel lbl1 = new guiLabel( String.format( Intl.intl( "You are using the latest version of %s." ), src.getProductName() ) );
			h.addRow( lbl1 );
			
			guiLabel lbl3 = new guiLabel( String.format( Intl.intl( "Current Version: %s" ), currentVers ) );
			h.addRow( lbl3 );
			
			updates.setUpToDate( true );
			
		} else if( currentVersIdx <= licenseVersIdx &&
			RevisionDesc.getComparator().compare( new RevisionDesc( currentVers, null, null ), licenseVers ) > 0
		) {
			//using the latest version allowed by license, and a newer one is available
			guiLabel lbl1 = new guiLabel( Intl.intl( "You are using the latest version supported by your license." ) );
			// Reached when the current revision sits at or before the licensed slot and sorts
			// after the key, so it lies within the licensed line. In the example, current
			// 2018.2.0510 has index 1 and date 510 < 11099, so it lands here and the link points
			// at index 0.
			guiLabel lbl2 = new guiLabel( Intl.intl( "A newer version is available:" ) );
			String releaseDetails2 = String.format( "<a href=%s>%s</a> - <i>%s</i>",
				revs.get( latestVersIdx ).address,
				revs.get( latestVersIdx ).name,
				revs.get( latestVersIdx ).getReleaseDate()
			);
			HTMLLabel release2 = new HTMLLabel( releaseDetails2 );
			
			h.addRow( lbl1 );
			h.addRow( lbl2 );
			h.addIdentRow( release2 );
			
			guiLabel lbl3 = new guiLabel( String.format( Intl.intl( "Current Version: %s" ), currentVers ) );
			h.addRow( lbl3 );
			
		} else if( currentVersIdx > 0 && currentVersIdx > licenseVersIdx &&
			licenseVersIdx == latestVersIdx
		) {
			//not using the latest version supported by license, which is also the newest one
			guiLabel lbl = new guiLabel( Intl.intl( "You are not using the latest version supported by your license." ) );
			// Reached when the current revision is older than the licensed slot and that slot is
			// index 0, so the free upgrade is also the newest release. Example: license
			// 2019.1.0301 makes the key 2019.1.030199 with insertion point 0, and current
			// 2018.2.0510 sits at index 1.
			guiLabel lbl2 = new guiLabel( Intl.intl( "A free upgrade is available:" ) );
			
			String releaseDetails2 = String.format( "<a href=%s>%s</a> - <i>%s</i>",
				revs.get( licenseVersIdx ).address,
				revs.get( licenseVersIdx ).name,
				revs.get( licenseVersIdx ).getReleaseDate()
			);
			HTMLLabel release2 = new HTMLLabel( releaseDetails2 );
			
			h.addRow( lbl );
			h.addRow( lbl2 );
			h.addIdentRow( release2 );
			
			guiLabel lbl3 = new guiLabel( String.format( Intl.intl( "Current Version: %s" ), currentVers ) );
			h.addRow( lbl3 );
			
		} else {
			//not using latest version supported by license, and newer version exists
			guiLabel lbl1 = new guiLabel( Intl.intl( "You are not using the latest version supported by your license." ) );
			// Remaining case: the licensed upgrade and a newer release both exist, so both get a
			// link. In the example, current 2018.1.1214 at index 3 with license index 1 links to
			// index 1 and index 0.
			guiLabel lbl2 = new guiLabel( Intl.intl( "A free upgrade is available:" ) );
			String releaseDetails2 = String.format( "<a href=%s>%s</a> - <i>%s</i>",
				revs.get( licenseVersIdx ).address,
				revs.get( licenseVersIdx ).name,
				revs.get( licenseVersIdx ).getReleaseDate()
			);
			HTMLLabel release2 = new HTMLLabel( releaseDetails2 );
			
			guiLabel lbl3 = new guiLabel( Intl.intl( "A newer version is available:" ) );
			String releaseDetails3 = String.format( "<a href=%s>%s</a> - <i>%s</i>",
				revs.get( latestVersIdx ).address,
				revs.get( latestVersIdx ).name,
				revs.get( latestVersIdx ).getReleaseDate()
			);
			
			HTMLLabel release3 = new HTMLLabel( releaseDetails3 );
			
			h.addRow( lbl1 );
			h.addRow( lbl2 );
			h.addIdentRow( release2 );
			h.addRowSpace( 0 );
			h.addRow( lbl3 );
			h.addIdentRow( release3 );
			
			guiLabel lbl4 = new guiLabel( String.format( Intl.intl( "Current Version: %s" ), currentVers ) );
			h.addRow( lbl4 );
		}
		
		h.finalizeRows();
		
		return updates;
	}
	
	
	/**
	 * Opens the sample dialog modally and prints a line when it closes with OK.
	 */
	public static void main( String[] args ) {
		
		MockCheckForUpdatesDlg checkDlg = new MockCheckForUpdatesDlg();
		
		if( checkDlg.doModal() == guiDialog.OK ) {
			System.out.println( "OK clicked" );
		}
	}

	/**
	 * d_updates stays null until a subclass's init assigns it. isUpToDate and isConnected
	 * dereference it, so init must set it.
	 */
	public static abstract class ACheckForUpdatesDlg extends guiDialog {

		private static final long serialVersionUID = -1732241743456953676L;
		
		protected CheckForUpdatesPnl d_updates;
		/**
		 * A separate checkbox from the one inside CheckForUpdatesPnl; isCheckOnStart reads only
		 * this one.
		 */
		protected guiCheckBox d_checkOnStartCB = new guiCheckBox( Intl.intl( "Check for newer version on startup" ) );

		protected guiPanel getMainPnl() {
			return d_updates;
		}
		
		public ACheckForUpdatesDlg( Window parent, String title, boolean checkOnStart ) {
			super(parent, title, OK );
			
			// init runs from this constructor, before any subclass field initializers have run, so
			// implementations must not rely on their own instance fields being set.
			init( checkOnStart );
					
		}
		
		
		protected abstract void init( boolean checkOnStart );
		
		
		/**
		 * @return the d_isUpToDate
		 */
		public boolean isUpToDate() {
			return d_updates.isUpToDate();
		}


		/**
		 * @return the d_connectionStatus
		 */
		public boolean isConnected() {
			return d_updates.isConnected();
		}
		
		/**
		 * @return the d_checkOnStart
		 */
		public boolean isCheckOnStart() {
			return d_checkOnStartCB.isSelected();
		}

	}

	static abstract class AVersionSource implements IVersionSource {
		
		protected final String d_product;
		
		protected AVersionSource( final String product ) {
			d_product = product;
		}

		@Override
		public String getProductName() {
			return d_product;
		}
		
		/**
		 * Expects a root JSON object keyed by the lower-cased product name whose value is an array
		 * of objects with string fields revision, address and date. Malformed JSON yields null. A
		 * missing product key or a non-string field throws instead, and the callers' catch blocks
		 * turn that into null.
		 */
		protected List<RevisionDesc> parseVersionFile( String src ) {
			try {
				JSONParser parser = new JSONParser();
				JSONObject rootObj = (JSONObject) parser.parse( src );
				JSONArray versions = (JSONArray) rootObj.get( d_product.toLowerCase() );
				
				List<RevisionDesc> revs = new ArrayList<>();
				
				for( Object objOb : versions ) {
					JSONObject obj = (JSONObject) objOb;
					
					RevisionDesc desc = new RevisionDesc( (String) obj.get( "revision" ), (String) obj.get( "address" ), (String) obj.get( "date" ) );
					revs.add( desc );
				}
				
				return revs;
				
			} catch( ParseException e ) {
				e.printStackTrace();
				return null;
			}
		}

	}

	/**
	 * Flags default to not up to date and connected; buildPanel and buildFailedStatusPanel change
	 * them.
	 */
	static class CheckForUpdatesPnl extends guiPanel {
		private static final long serialVersionUID = 643992483796587745L;
		
		private final guiCheckBox d_checkOnStart = new guiCheckBox( Intl.intl( "Check for newer version on startup" ) );
		private boolean d_isUpToDate;
		private boolean d_connectionStatus;
		
		public CheckForUpdatesPnl() {
			setUpToDate( false );
			setConnectionStatus( true );
		}
		
		/**
		 * Exposed so a container can place the checkbox, since the panel does not add it to its
		 * own layout.
		 */
		public JComponent getCheckBoxComponent() {
			return d_checkOnStart;
		}
		
		public void setCheckOnStartStatus( boolean checkOnStart ) {
			d_checkOnStart.setSelected( checkOnStart );
		}
		
		public void setUpToDate( boolean b ) {
			d_isUpToDate = b;
		}
		
		public void setConnectionStatus( boolean b ) {
			d_connectionStatus = b;
		}
		
		public boolean isUpToDate() {
			return d_isUpToDate;
		}
		
		public boolean isConnected() {
			return d_connectionStatus;
		}
		
		public boolean isCheckOnStart() {
			return d_checkOnStart.isSelected();
		}
	}

	public interface IVersionSource {

		public List<RevisionDesc> getRevisions();
		
		public String getProductName();
		
	}

	public static class LocalVersionSource extends AVersionSource {

		private final String d_fileName;
		
		public LocalVersionSource( String fileName, final String productName ) {
			super( productName );
			d_fileName = fileName;
		}
		
		@Override
		public List<RevisionDesc> getRevisions() {
			
			try {
				byte[] arr = Files.readAllBytes( Paths.get( d_fileName ) );
				// Decodes with the platform default charset. Any read or parse failure is printed
				// and returned as null, which buildPanel shows as a failed connection.
				String src = new String( arr );
				
				return parseVersionFile( src );
				
			} catch( Exception e ) {
				e.printStackTrace();
				return null;
			}
			
		}

	}

	static class MockCheckForUpdatesDlg extends ACheckForUpdatesDlg {

		private static final long serialVersionUID = 7227853492031858229L;

		public MockCheckForUpdatesDlg() {
			super( null, "Check for Updates", false );
		}

		@Override
		protected void init( boolean checkOnStart ) {
			
			d_updates = VersionUtilLegacy.buildPanel( ()-> "2018.2.0110", "2018.1.1214", new LocalVersionSource( "D:\\version.json", "MockProduct" ) );
			
			getDialogPane().add( d_updates );
			pack();
		}

	}

	/**
	 * Splits a revision name of the form year.ordinal.date or year.date into integers used for
	 * ordering. address and readableDate are only carried for display.
	 */
	static class RevisionDesc {

		public final String name, address, readableDate;
		public final int year, ordinal, date;
		
		public RevisionDesc( String revName, String addr, String dateStr ) {
			name = revName;
			address = addr;
			readableDate = dateStr;
			
			// A single-part name throws ArrayIndexOutOfBoundsException in the fallback branch,
			// parts past the third are ignored, and non-numeric parts throw NumberFormatException.
			String[] parts = name.split( "\\." );
			
			if( parts.length == 3 ) {
				year = Integer.parseInt( parts[0] );
				ordinal = Integer.parseInt( parts[1] );
				date = Integer.parseInt( parts[2] );
				
			} else if( parts.length == 2 ) {
				year = Integer.parseInt( parts[0] );
				date = Integer.parseInt( parts[1] );
				// Ordinal -1 makes the comparator skip the ordinal step for two-part names.
				ordinal = -1;
				
			} else {
				//just assume it's y.m.d
				year = Integer.parseInt( parts[0] );
				ordinal = Integer.parseInt( parts[1] );
				date = Integer.parseInt( parts[2] );
			}
		}
		
		public String getReleaseDate() {
			return readableDate;
		}
		
		/**
		 * Each Integer.compare takes its arguments swapped, which orders newest first. Ordinals
		 * are compared only when both are positive, so 2018.5 against 2018.2.0110 compares dates 5
		 * and 110 and puts 2018.2.0110 first.
		 */
		public static Comparator<RevisionDesc> getComparator() {
			return ( desc1, desc2 )-> {
				int yearComp = Integer.compare( desc2.year, desc1.year );
				if( yearComp != 0 ) return yearComp;
				
				if( desc1.ordinal > 0 && desc2.ordinal > 0 ) {
					int releaseComp = Integer.compare( desc2.ordinal, desc1.ordinal );
					if( releaseComp != 0 ) return releaseComp;
				}
				
				int dateComp = Integer.compare( desc2.date, desc1.date );
				return dateComp;
			};
		}
		
		@Override
		public boolean equals( Object obj ) {
			if( !(obj instanceof RevisionDesc) ) {
				return false;
			}
			
			// Equality is by exact name text, so 2018.2.0110 and 2018.2.110 differ here although
			// the comparator returns 0 for them.
			return name.equals( ((RevisionDesc) obj ).name );
		}
		
	}

	public static class URLVersionSource extends AVersionSource {

		private final String d_url;
		
		public URLVersionSource( final String url, final String productName ) {
			super( productName );
			d_url = url;
		}
		
		@Override
		public List<RevisionDesc> getRevisions() {

			try {
				// Uses the process-wide default hostname verifier and the default trust manager.
				// Any failure, from a bad URL to a read or parse error, is printed and returned as
				// null.
				UrlDataLoader loader = new UrlDataLoader( new URI( d_url ).toURL(), HttpsURLConnection.getDefaultHostnameVerifier(), defaultTrustManager() );
				String src = loader.connectAndRead();
				
				return parseVersionFile( src );
				
			} catch( Exception e ) {
				e.printStackTrace();
			}
			
			return null;
		}

		/**
		 * A null KeyStore makes the factory load the runtime's default trust store, and the first
		 * X509TrustManager it offers is returned.
		 */
		private static X509TrustManager defaultTrustManager() throws GeneralSecurityException {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
			tmf.init( (KeyStore) null );
			for( TrustManager tm : tmf.getTrustManagers() ) {
				if( tm instanceof X509TrustManager ) {
					return (X509TrustManager) tm;
				}
			}
			throw new GeneralSecurityException( "No X509TrustManager available" );
		}

	}
	
}
