/*
 * Holds an animation session's properties, animators and listeners, and runs one animation step
 * per animate() call. set stores a changed property and posts a change event through
 * AnimSessionEvents, which reads the d_animating and d_awake flags to decide whether to deliver
 * events directly or notify listeners. animate() sets both flags, pauses event processing while
 * every animator updates, then resumes and clears the flags, returning whether all animators
 * reported done.
 */
package melvotra.animate;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import melvotra.gui.Mediator;
import melvotra.scene3d.FPSTimer;
import melvotra.util.PropertySet;
import melvotra.util.RProp;
import melvotra.util.RWProp;

public class AnimSession extends Mediator implements IAnimSession {

    final List<ISessionListener> d_listeners;

    final AtomicBoolean d_animating;
    final AtomicBoolean d_awake;
    private final List<IAnimator> d_animators;
    private final PropertySet d_props;
    private final FPSTimer d_fps;
    /**
     * Sentinel key that wakeUp posts as a change, so an event can be raised when no property has
     * changed.
     */
    public static final Object WAKE_UP = new Object();

    public AnimSession() {
        setEvents(new AnimSessionEvents(this));

        d_animators = new ArrayList<>();
        d_listeners = new ArrayList<>();
        d_props = new PropertySet();

        d_animating = new AtomicBoolean(false);
        d_awake = new AtomicBoolean(false);
        d_fps = new FPSTimer();
    }

    /**
     * Values are compared with Objects.equals, so an equal value posts no event, while arrays
     * compare by identity.
     */
    public <T> void set(RWProp<T> prop, T value) {
        // We only want to inform the client if something has actually changed.
        if (!Objects.equals(value, d_props.get(prop))) {
            d_props.set(prop, value);
            getEvents().changed(this, prop);
        }
    }

    public <T> T get(RProp<T> prop) {
        return d_props.get(prop);
    }

    public void addAnimator(IAnimator animator) {
        // Duplicates are ignored, judged by the animator's equals.
        if (!d_animators.contains(animator))
            d_animators.add(animator);
    }

    public void removeAnimator(IAnimator animator) {
        d_animators.remove(animator);
    }

    public List<IAnimator> getAnimators() {
        // Returns the live list, so changes made through it alter the session directly.
        return d_animators;
    }

    public void addListener(ISessionListener listener) {
        if (!d_listeners.contains(listener))
            d_listeners.add(listener);
    }


    public void removeListener(ISessionListener listener) {
        d_listeners.remove(listener);
    }

    public List<ISessionListener> getListeners() {
        // Returns the live list rather than a copy.
        return d_listeners;
    }

    public void wakeUp() {
        // Being awake means a step is running or listeners were already notified, so another event
        // would add nothing.
        if(d_awake.get()) {
            return;
        }

        // When we're asleep our events aren't automatically processed so we have
        // to manually.
        getEvents().changed(this, WAKE_UP);
    }

    public double getFPS() {
        return d_fps.getFPS();
    }

    public boolean isAnimating() {
        return d_animating.get();
    }

    public boolean animate() {
        d_fps.start();
        d_animating.set(true);
        d_awake.set(true);

        // Pause our event processing until we've finished animating.
        getEvents().pause();
        boolean allDone = true;

        // Iterating a copy lets an animator add or remove animators during update without breaking
        // the loop. Such changes apply from the next call.
        var animatorsCopy = new ArrayList<>(d_animators);
        for (var a : animatorsCopy)
            allDone &= a.update(this);

        getEvents().resume();

        d_animating.set(false);
        // Clearing awake lets the next event posted while idle notify listeners again.
        d_awake.set(false);
        d_fps.stop();


        return allDone;
    }

    /**
     * A fresh array is stored on every call, so a change is always posted, even for an identical
     * range.
     */
    public void setTimeRange(double from, double to) {
        set(TIME_RANGE, new double[]{from, to});
    }
}
