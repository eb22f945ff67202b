package ru.seltevo.common.function;

import ru.seltevo.bgbilling.client.util.ClientUtils;

/**
 * A piece of client code that answers yes or no and may throw. {@link #call()} shows a failure to
 * the user and answers false.
 */
@FunctionalInterface
public interface TryCallBoolean
{
    public boolean tryCall()
        throws Exception;

    public default boolean call()
    {
        try
        {
            return tryCall();
        }
        catch( Exception e )
        {
            ClientUtils.showErrorMessageDialog( e );
            // A failure answers false, the same as a no, so callers cannot tell the two apart.
            return false;
        }
    }
}
