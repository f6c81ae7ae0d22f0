package melvotra.gui;

import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Installed by {@link Application}: after the <em>DECIMAL</em> key of a
 * numeric keypad ({@link KeyEvent#VK_DECIMAL VK_DECIMAL}) is pressed, the
 * char of the following {@link KeyEvent#KEY_TYPED KEY_TYPED} events is
 * replaced with the decimal separator of the default number format.
 */
class DecimalSeparatorReplacer implements KeyEventDispatcher {
    /**
     * Temporarily set to the decimal separator character, if a {@link KeyEvent#KEY_PRESSED KEY_PRESSED}
     * event exists with the decimal key with no intervening {@link KeyEvent#KEY_RELEASED KEY_RELEASED}
     * event occurring.
     */
    private Character d_currentChar = null;

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // Any other key press clears the replacement, so only characters typed from the keypad
        // decimal key are changed. While that key is held, auto-repeated characters keep being
        // replaced.
        switch( e.getID() ) {
            case KeyEvent.KEY_TYPED:
                if( d_currentChar!=null ) {
                    e.setKeyChar(d_currentChar);
                }
                break;
            case KeyEvent.KEY_PRESSED:
                if( e.getKeyCode()==KeyEvent.VK_DECIMAL ) {
                    // Looked up on each press, so the separator follows the current default
                    // locale, e.g. ',' under a German locale.
                    d_currentChar = getDecimalSep();
                } else {
                    d_currentChar = null;
                }
                break;
            case KeyEvent.KEY_RELEASED:
                if( e.getKeyCode()==KeyEvent.VK_DECIMAL ) {
                    d_currentChar = null;
                }
                break;
        }
        return false; // event is still dispatched to the component
    }

    /**
     * Get decimal separator from the default number format.
     */
    private static char getDecimalSep() {
        return ((DecimalFormat)NumberFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator();
    }

}
