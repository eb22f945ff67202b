package ru.seltevo.bgbilling.common;

/**
 * An argument of a call is missing or not valid.
 */
public class BGIllegalArgumentException
    extends BGException
{
    public BGIllegalArgumentException()
    {
        // The message used when no detail is given.
        super( "Неверный аргумент" );
    }

    public BGIllegalArgumentException( String message )
    {
        super( message );
    }
}
