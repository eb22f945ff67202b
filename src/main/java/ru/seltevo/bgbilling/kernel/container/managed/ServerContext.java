/*
 * Holds the state of one service call. ServiceInvoker creates the context with a fresh
 * non-autocommit connection, binds it to the thread with set, runs the service, then calls commit
 * or rollback, and in its finally block clears the thread binding and calls close. Services
 * obtained through getService receive this same context, so their work shares the caller's
 * transaction. Directories are cached per bean class and module for the life of the context, and
 * events queued with publishAfterCommit are published only once the commit has succeeded.
 */
package ru.seltevo.bgbilling.kernel.container.managed;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.service.ServiceAddress;
import ru.seltevo.bgbilling.kernel.container.service.server.ServiceInvoker;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.event.Event;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffGroupDao;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffPlanDao;

/**
 * The context of one service call (the thread's current one): its connection (one transaction),
 * module, directories and in-process services on that connection, and the after-commit events.
 */
public class ServerContext
{
    /**
     * ServiceInvoker resets the value to null after each call, so a pooled thread does not carry a
     * finished call's context into the next one.
     */
    private static final ThreadLocal<ServerContext> CURRENT = new ThreadLocal<>();

    private final Connection connection;
    private final int moduleId;
    /**
     * Keyed by the bean class's full name, "#" and the module id, so one bean class has a separate
     * directory per module.
     */
    private final Map<String, Directory<?>> directories = new HashMap<>();
    private final List<Event> afterCommitEvents = new ArrayList<>();

    public ServerContext( Connection connection, int moduleId )
    {
        this.connection = connection;
        this.moduleId = moduleId;
    }

    /** Null outside a call. */
    public static ServerContext get()
    {
        return CURRENT.get();
    }

    public static void set( ServerContext context )
    {
        CURRENT.set( context );
    }

    public Connection getConnection()
    {
        return connection;
    }

    public int getModuleId()
    {
        return moduleId;
    }

    /** The service's implementation for the module in this context, @PostConstruct run. */
    public <T> T getService( Class<T> iface, int moduleId )
        throws BGException
    {
        try {
            // The implementation class comes from the naming rule: ...common.service.BGWebService
            // becomes ...server.service.BGWebServiceImpl. The new instance gets this context, so
            // it uses the same connection.
            return iface.cast( ServiceInvoker.newService( ServiceAddress.implClass( iface ), this, moduleId ) );
        }
        catch( ReflectiveOperationException e ) {
            // Unwraps InvocationTargetException so that a failure inside the constructor or a
            // @PostConstruct method becomes the cause itself.
            throw new BGException( e instanceof InvocationTargetException ? e.getCause() : e );
        }
    }

    /** Kept for the rest of the call. */
    @SuppressWarnings( "unchecked" )
    public <T> Directory<T> getDirectory( Class<T> beanClass, int moduleId )
        throws BGException
    {
        String key = beanClass.getName() + "#" + moduleId;
        Directory<T> directory = (Directory<T>)directories.get( key );
        // The first request creates the directory, and later requests in the same call return that
        // same instance.
        if( directory == null ) {
            directory = newDirectory( beanClass, moduleId );
            directories.put( key, directory );
        }
        return directory;
    }

    @SuppressWarnings( "unchecked" )
    public <T> Directory<T> newDirectory( Class<T> beanClass, int moduleId )
        throws BGException
    {
        // Only TariffPlan and TariffGroup have a directory here. Any other bean class throws a
        // BGException that names the class.
        if( beanClass == TariffPlan.class ) {
            return (Directory<T>)new TariffPlanDao( connection );
        }
        if( beanClass == TariffGroup.class ) {
            return (Directory<T>)new TariffGroupDao( connection );
        }
        throw new BGException( "Нет справочника для " + beanClass.getName() );
    }

    /** The event is published after the commit, dropped on a rollback. */
    public void publishAfterCommit( Event event )
    {
        afterCommitEvents.add( event );
    }

    /** Commits, then publishes the after-commit events (a listener's failure is only logged). */
    public void commit()
        throws SQLException
    {
        connection.commit();
        // Copying and clearing before publishing lets a listener queue new events without a
        // ConcurrentModificationException. Events queued that way wait for the next commit.
        List<Event> events = new ArrayList<>( afterCommitEvents );
        afterCommitEvents.clear();
        for( Event event : events ) {
            try {
                EventProcessor.getInstance().publish( event );
            }
            catch( BGException e ) {
                // Only a BGException is caught. A RuntimeException from a listener leaves commit
                // even though the transaction is already committed.
                LogManager.getLogger( getClass() ).error( "After-commit event " + event + " failed", e );
            }
        }
    }

    public void rollback()
        throws SQLException
    {
        // Events are dropped before the rollback, so they are discarded even if the rollback
        // throws.
        afterCommitEvents.clear();
        connection.rollback();
    }

    public void close()
    {
        // A failed close is only logged, so close never throws, which matters because
        // ServiceInvoker calls it in a finally block.
        directories.clear();
        try {
            connection.close();
        }
        catch( SQLException e ) {
            LogManager.getLogger( getClass() ).warn( "Close failed", e );
        }
    }
}
