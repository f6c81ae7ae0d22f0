/*
 * Pauses event recording when constructed and resumes it on close; the valid flag makes repeated
 * close calls resume only once.
 */
package melvotra.util;

public class EventPause implements AutoCloseable
{
    final Events events;

    EventPause(final Events events, final boolean reactivate)
    {
        this.events = events;
        valid = true;
        events.pause(reactivate);
    }

    @Override
    public void close() 
    { 
        if (valid) 
        {
            valid = false;
            events.resume();
        }
    }

    private boolean valid;

}
