/*
 * Declares the operations an animation session offers and the shared property keys it is read and
 * written through.
 */
package melvotra.animate;

import java.util.Collection;

import melvotra.util.RProp;
import melvotra.util.RWProp;

public interface IAnimSession {
    enum State {PAUSED, PLAYING};

    /**
     * Defaults: time 0, range [0,0], paused, time scale 1, no looping.
     */
    RWProp<Double>   TIME        = new RWProp<>(0, Double.class, 0d);
    RWProp<double[]> TIME_RANGE  = new RWProp<>(1, double[].class, new double[]{0,0});
    RWProp<State>    STATE       = new RWProp<>(2, State.class, State.PAUSED);
    RWProp<Double>   TIME_SCALE  = new RWProp<>(3, Double.class, 1d);
    RWProp<Boolean>   TIME_LOOP  = new RWProp<>(4, Boolean.class, false);

    <T> void set(RWProp<T> prop, T value);
    <T> T get(RProp<T> prop);

    double getFPS();

    void addAnimator(IAnimator a);
    void removeAnimator(IAnimator a);
    Collection<? extends IAnimator> getAnimators();

    void wakeUp();
}
