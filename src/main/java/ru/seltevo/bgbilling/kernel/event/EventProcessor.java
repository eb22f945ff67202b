package ru.seltevo.bgbilling.kernel.event;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import ru.seltevo.bgbilling.common.BGException;

/**
 * The server's synchronous events: listeners per event class (subclasses included) run in the
 * caller's thread and context; cross-component queries go to handlers registered by query name.
 */
public class EventProcessor
{
    private static final EventProcessor INSTANCE = new EventProcessor();

    /**
     * Copy-on-write lets subscribe and registerQuery run during a publish or query. A running
     * iteration sees only the entries present when it began.
     */
    private final List<Consumer<Event>> listeners = new CopyOnWriteArrayList<>();
    private final List<QueryHandler> queryHandlers = new CopyOnWriteArrayList<>();

    private record QueryHandler( String queryName, String component, Function<Object[], Object> handler ) {}

    public static EventProcessor getInstance()
    {
        return INSTANCE;
    }

    public <E extends Event> void subscribe( Class<E> type, Consumer<? super E> listener )
    {
        // Every wrapper is called for every event and drops events not of the type. Listeners run
        // in subscription order.
        listeners.add( event -> {
            if( type.isInstance( event ) ) {
                listener.accept( type.cast( event ) );
            }
        } );
    }

    /** Runs the listeners; returns the event with their answers (as it came with none). */
    public <E extends Event> E request( E event )
        throws BGException
    {
        publish( event );
        return event;
    }

    /** Runs the listeners; a listener's failure stops the rest and becomes a BGException. */
    public void publish( Event event )
        throws BGException
    {
        // Only a RuntimeException is wrapped. Later listeners are skipped, and answers set by
        // earlier ones stay on the event.
        for( Consumer<Event> listener : listeners ) {
            try {
                listener.accept( event );
            }
            catch( RuntimeException e ) {
                throw new BGException( e );
            }
        }
    }

    public void registerQuery( String queryName, String component, Function<Object[], Object> handler )
    {
        // Nothing is replaced: a second handler with the same name and component also runs, and
        // its answer overwrites the first in the result.
        queryHandlers.add( new QueryHandler( queryName, component, handler ) );
    }

    /**
     * The answers of the query's handlers (of the components, null for all) keyed by component;
     * the module id is the asking module's, handlers get what they need in the arguments.
     */
    public Map<String, Object> doCrossComponentQuery( Set<String> components, int moduleId, String queryName, Object... args )
    {
        Map<String, Object> result = new LinkedHashMap<>();
        for( QueryHandler handler : queryHandlers ) {
            // An empty set matches no component, and null matches all.
            if( handler.queryName().equals( queryName ) && ( components == null || components.contains( handler.component() ) ) ) {
                // A handler's exception is not caught and ends the query with no result.
                result.put( handler.component(), handler.handler().apply( args ) );
            }
        }
        return result;
    }
}
