package melvotra.gui;

import java.util.Set;

/**
 * These are generated when a change is made.
 *
 */
public record TypedCkBoxListPanel$EvtUnselected<T>(Set<T> unselected) {
}
