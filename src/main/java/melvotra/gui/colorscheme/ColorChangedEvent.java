package melvotra.gui.colorscheme;

/**
 * Tells that colors of a ColorMgr changed.
 */
public class ColorChangedEvent {
}
