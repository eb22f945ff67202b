package ru.seltevo.bgbilling.kernel.event;

/**
 * Base of the server events: a listener answers through the error (a veto), the message for the
 * user and the processed flag (the listener has done the work itself).
 */
public class Event
{
    /**
     * All three start empty (null, null, false). A listener that sets nothing leaves the event as
     * it came.
     */
    private String error;
    private String message;
    private boolean processed;

    public String getError()
    {
        return error;
    }

    public void setError( String error )
    {
        this.error = error;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage( String message )
    {
        this.message = message;
    }

    public boolean isProcessed()
    {
        return processed;
    }

    public void setProcessed( boolean processed )
    {
        this.processed = processed;
    }

    @Override
    public String toString()
    {
        // Subclasses that don't override this show only their simple name and these three fields.
        return getClass().getSimpleName() + "[error=" + error + ", message=" + message + ", processed=" + processed + "]";
    }
}
