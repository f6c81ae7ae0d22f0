/*
 * Immutable notice of one row changing, with type 0 for selected and 1 for deselected.
 */
package melvotra.gui;

/**
 * select notification.
 */
public class CkBoxListPanel$EvtMessage {
   public static final int TYPE_SELECTED = 0;
   public static final int TYPE_DESELECTED = 1;

   public final int type;
   public final int row;

   public CkBoxListPanel$EvtMessage(int t, int r) {
      type = t;
      row = r;
   }
}
