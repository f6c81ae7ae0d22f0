package melvotra.gui.animate;

import java.awt.event.ActionEvent;
import java.lang.ref.Cleaner;
import java.lang.ref.WeakReference;
import java.util.function.Consumer;

import javax.swing.Timer;

public class AnimUtil {
  public static final Cleaner TIMER_CLEANER = Cleaner.create();
  
  /////////////////////////////////////////////////////////////////////////
  // newTimer
  /////////////////////////////////////////////////////////////////////////
  
  /**
   * The object passed in is just so the timer can respond via notification,
   * and the timer can be cleaned up if no interest in it.
   */
  public static <T> Timer newTimer(int delay, T target, Consumer<T> action) {
    var ref = new WeakReference<>(target); // because Swing timer will hold strong refs
    Timer timer = new Timer(delay, (ActionEvent e) -> {
        T obj = ref.get();  
        if (obj != null)
          action.accept(obj);
      });
    
    timer.start();

    // Runs once target is unreachable. The action captures only timer, never target; capturing
    // target would keep it reachable and the timer would never stop.
    TIMER_CLEANER.register(target, () -> timer.stop());
    
    return timer;
  }

}
