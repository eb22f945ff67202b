package ru.seltevo.bgbilling.common;

/**
 * The current user may not use the object: a control or an action that is forbidden to him.
 */
public class BGIllegalAccessException
    extends BGException
{
    /**
     * A subclass of BGException, so any code catching BGException catches this too.
     */
    public BGIllegalAccessException( String message )
    {
        super( message );
    }
}
