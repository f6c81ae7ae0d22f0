package melvotra.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * Display a splash screen with an image.  Position it in the center of the screen.
 */
public class SplashScreen {  
    private static final int DefaultMillisVisible = 7000;
    private JWindow d_splash;
    private final URL d_imageURL;    
    private final int d_minMillisVisible;
    private int d_hideCount = 0;
  
    /**
  	 * @param imageURL  the URL to where the splash screen image is located.
  	 */
    public SplashScreen(URL imageURL) {
    	this(imageURL, DefaultMillisVisible);
    }

    /**
  	 * @param  imageURL         the URL to where the splash screen image is located.
	 * @param  minMillisVisible the minimum display time in milliseconds.
	 */
	public SplashScreen(URL imageURL, int minMillisVisible) {
		d_imageURL = imageURL;
		d_minMillisVisible = minMillisVisible;
		// The window is shown as soon as the object is built, so constructing a SplashScreen is
		// enough to display it.
		showSplash();
	}
	
	public JWindow getWindow() {
		return d_splash;
	}

	public void showSplash() {
		d_splash = new JWindow(); 
		JLabel l = new JLabel(new ImageIcon(Toolkit.getDefaultToolkit().createImage(d_imageURL)));
		l.setBorder(BorderFactory.createLineBorder(Color.black));
		d_splash.getContentPane().add(l); 		
		// Pack before reading the size so the centering below uses the image's real size. For
		// example, a 600x400 splash on a 1920x1080 screen is placed at (660, 340).
		d_splash.pack(); 
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize(); 
		d_splash.setLocation(screenSize.width/2 - d_splash.getSize().width/2, 
			screenSize.height/2 - d_splash.getSize().height/2);
		// Clicking the splash screen hides it
		d_splash.addMouseListener(new MouseAdapter() {
			@Override
            public void mouseClicked(MouseEvent e) {
				// A click disposes the window at once, whatever the minimum display time.
				hideSplash();
			}
		}); 
		d_splash.setVisible(true); 
	}
	
	public void toFront() {
		if (d_splash != null) {
			d_splash.toFront();
		}
	}
	
	public void hideSplash() {
		if (++d_hideCount > 0) {
			if(d_splash != null) {
				d_splash.setVisible(false);
				d_splash.dispose();
				// Clearing the field makes later calls to hideSplash and toFront do nothing, and
				// getWindow returns null.
				d_splash = null;
			}
		}
	}
}
