package ru.seltevo.common.function;

import ru.seltevo.bgbilling.client.util.ClientUtils;

/**
 * A piece of client code that may throw. {@link #call()} runs it and shows a failure to the user
 * instead of throwing it.
 */
@FunctionalInterface
public interface TryCall
{
    public void tryCall()
        throws Exception;

    public static void call( TryCall tryCall )
    {
        // This lets a lambda be run at once, as in TryCall.call( () -> ... ).
        tryCall.call();
    }

    public default void call()
    {
        try
        {
            // Only Exception is caught; an Error still propagates.
            tryCall();
        }
        catch( Exception e )
        {
            ClientUtils.showErrorMessageDialog( e );
        }
    }
}
