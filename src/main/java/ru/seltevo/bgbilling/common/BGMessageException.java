package ru.seltevo.bgbilling.common;

/**
 * An exception whose message is meant for the user as it is: a refused action, not a fault.
 */
public class BGMessageException
    extends BGException
{
    public BGMessageException( String message )
    {
        // A subclass of BGException, so callers that do not single it out treat it like any
        // BGException.
        super( message );
    }
}
