/*
 * Routes fired events by session state: delivered normally during animate(), otherwise turned into
 * one eventPosted call per listener.
 */
package melvotra.animate;

import melvotra.util.Events;

/**
 * Custom event processing for an animation session: while animating, events
 * are fired normally; otherwise the session's listeners are woken up.
 */
class AnimSessionEvents extends Events {
    // Reference to our session
    final AnimSession session;

    AnimSessionEvents(AnimSession session) {
        this.session = session;
    }

    protected void fireAndClearEvents() {
        if (session.d_animating.get()) {
            // While animating, deliver the events directly.
            super.fireAndClearEvents();
        } else if(!session.d_listeners.isEmpty() && session.d_awake.compareAndSet(false, true)) {
            // If we're not animating we will wake our listeners to react to the
            // events accordingly.
            for(var l : session.d_listeners) {
                l.eventPosted(session);
            }
        }
    }
}
