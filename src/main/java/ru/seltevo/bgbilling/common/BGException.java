package ru.seltevo.bgbilling.common;

/**
 * Checked exception of the billing: every service method declares it, and its message reaches
 * the web service caller.
 */
public class BGException
    extends Exception
{
    public BGException( String message )
    {
        super( message );
    }

    public BGException( String message, Throwable cause )
    {
        super( message, cause );
    }

    public BGException( Throwable cause )
    {
        // A null cause throws NullPointerException here.
        super( cause.getMessage(), cause );
    }
}
