package melvotra.gui;

import java.util.Set;

/**
 * These are generated when a change is made.
 *
 */
public record TypedCkBoxListPanel$EvtSelected<T>(Set<T> selected) {
}
