package ru.seltevo.bgbilling.kernel.container.service.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jakarta.annotation.PostConstruct;
import jakarta.xml.ws.WebServiceContext;
import jakarta.xml.ws.handler.MessageContext;
import jakarta.xml.ws.spi.Invoker;

import org.apache.logging.log4j.LogManager;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.container.service.ServiceAddress;

/**
 * Runs each call of an implementation class in a new context: a new connection (one transaction)
 * and a new instance, @PostConstruct run; then a commit and the after-commit events, or a rollback
 * and the exception back to the caller. The module id is the request header X-Module-Id (0 if absent).
 */
public class ServiceInvoker
    extends Invoker
{
    private final Class<?> implClass;
    private final Callable<Connection> connectionSource;
    private WebServiceContext webServiceContext;

    public ServiceInvoker( Class<?> implClass, Callable<Connection> connectionSource )
    {
        this.implClass = implClass;
        this.connectionSource = connectionSource;
    }

    @Override
    public void inject( WebServiceContext webServiceContext )
    {
        // requestModuleId reads the current request's headers from this context.
        this.webServiceContext = webServiceContext;
    }

    @Override
    public Object invoke( Method method, Object... args )
        throws IllegalAccessException, InvocationTargetException
    {
        ServerContext context;
        try {
            // Read before the connection is opened, so a header that is not a number fails without
            // taking a connection.
            int moduleId = requestModuleId();
            Connection connection = connectionSource.call();
            // Autocommit off makes the whole call one transaction, ended below by a commit or a
            // rollback.
            connection.setAutoCommit( false );
            context = new ServerContext( connection, moduleId );
        }
        catch( Exception e ) {
            throw new InvocationTargetException( new BGException( "Ошибка подключения к базе данных: " + e.getMessage(), e ) );
        }

        // Cleared in finally, so a pooled thread never carries this context into the next request.
        ServerContext.set( context );
        try {
            // Made inside the try, so a failing constructor or @PostConstruct is rolled back like
            // a failing method.
            Object result = method.invoke( newService( implClass, context, context.getModuleId() ), args );
            // Commits only after the method returns; the after-commit events are published inside
            // commit.
            context.commit();
            return result;
        }
        catch( Exception e ) {
            rollback( context );
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            // the runtime sends a checked exception as a fault only when the method declares its
            // exact class: any other (a BGException's subclass too) goes back as a BGException
            if( cause instanceof Exception && !( cause instanceof RuntimeException ) && !List.of( method.getExceptionTypes() ).contains( cause.getClass() ) ) {
                cause = new BGException( cause.getMessage(), cause );
            }
            throw new InvocationTargetException( cause );
        }
        finally {
            ServerContext.set( null );
            context.close();
        }
    }

    /**
     * A new instance bound to the context and module, its @PostConstruct methods (private too,
     * superclasses first) run.
     */
    public static Object newService( Class<?> implClass, ServerContext context, int moduleId )
        throws ReflectiveOperationException
    {
        // Needs a no-argument constructor.
        Object service = implClass.getDeclaredConstructor().newInstance();
        if( service instanceof AbstractService abstractService ) {
            abstractService.context = context;
            abstractService.moduleId = moduleId;
            abstractService.userId = 0;
        }

        List<Class<?>> hierarchy = new ArrayList<>();
        // Built root first (added at index 0): for FooImpl extends AbstractService the order is
        // AbstractService, then FooImpl, with Object left out. Within one class the order of
        // getDeclaredMethods is not defined.
        for( Class<?> c = implClass; c != null && c != Object.class; c = c.getSuperclass() ) {
            hierarchy.add( 0, c );
        }
        for( Class<?> c : hierarchy ) {
            for( Method method : c.getDeclaredMethods() ) {
                if( method.isAnnotationPresent( PostConstruct.class ) ) {
                    method.setAccessible( true );
                    method.invoke( service );
                }
            }
        }
        return service;
    }

    private int requestModuleId()
    {
        MessageContext messageContext = webServiceContext.getMessageContext();
        Object headers = messageContext.get( MessageContext.HTTP_REQUEST_HEADERS );
        if( headers instanceof Map<?, ?> map ) {
            for( Map.Entry<?, ?> entry : map.entrySet() ) {
                // Header names are matched ignoring case and only the first value counts, so
                // "X-Module-Id: 5" gives 5, and a non-number throws NumberFormatException.
                if( ServiceAddress.MODULE_ID_HEADER.equalsIgnoreCase( String.valueOf( entry.getKey() ) ) && entry.getValue() instanceof List<?> values && !values.isEmpty() ) {
                    return Integer.parseInt( String.valueOf( values.get( 0 ) ).trim() );
                }
            }
        }
        return 0;
    }

    private void rollback( ServerContext context )
    {
        try {
            context.rollback();
        }
        catch( SQLException e ) {
            LogManager.getLogger( getClass() ).error( "Rollback failed", e );
        }
    }
}
