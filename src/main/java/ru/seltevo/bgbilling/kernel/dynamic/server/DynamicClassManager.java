package ru.seltevo.bgbilling.kernel.dynamic.server;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Creates instances of classes named at run time, from the class path, of the expected interface.
 */
public class DynamicClassManager
{
    private static final DynamicClassManager INSTANCE = new DynamicClassManager();

    public static DynamicClassManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * A new instance of the named class, or null when no such class of the interface is available.
     */
    public <T> T newInstance( Class<T> iface, String className )
        throws BGException
    {
        Class<?> clazz;
        try {
            // Uses the calling thread's context class loader. The class is initialized, with its
            // static blocks run, before the interface check below.
            clazz = Class.forName( className, true, Thread.currentThread().getContextClassLoader() );
        }
        catch( ClassNotFoundException e ) {
            return null;
        }
        // A class of another type gives null just like a missing class, so callers can't tell the
        // two apart.
        if( !iface.isAssignableFrom( clazz ) ) {
            return null;
        }
        try {
            // Needs an accessible no-argument constructor. Its absence, an abstract class or a
            // constructor that throws ends in the BGException below.
            return iface.cast( clazz.getDeclaredConstructor().newInstance() );
        }
        catch( ReflectiveOperationException e ) {
            throw new BGException( "Не удалось создать экземпляр " + className + ": " + e, e );
        }
    }
}
