package melvotra.gui.anicursor;

/**
 * A checked exception carrying either a descriptive message or a causing throwable.
 */
public class BadAniException extends Exception {
    private static final long serialVersionUID = 1L;
    /** Constructor allowing a descriptive message */
    public BadAniException(String msg) {
        super(msg);
    }

    /** Constructor allowing a Throwable to be passed */
    public BadAniException(Throwable t) {
        super(t);
    }
}
