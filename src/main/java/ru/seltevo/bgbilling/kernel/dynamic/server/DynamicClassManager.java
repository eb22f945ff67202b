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

    public <T> T newInstance( Class<T> iface, String className )
        throws BGException
    {
        Class<?> clazz;
        try {
            clazz = Class.forName( className, true, Thread.currentThread().getContextClassLoader() );
        }
        catch( ClassNotFoundException e ) {
            throw new BGException( "Класс не найден: " + className, e );
        }
        if( !iface.isAssignableFrom( clazz ) ) {
            throw new BGException( "Класс " + className + " не реализует " + iface.getName() );
        }
        try {
            return iface.cast( clazz.getDeclaredConstructor().newInstance() );
        }
        catch( ReflectiveOperationException e ) {
            throw new BGException( "Не удалось создать экземпляр " + className + ": " + e, e );
        }
    }
}
