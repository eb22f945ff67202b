package ru.seltevo.bgbilling.client.common;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.Service;
import jakarta.xml.ws.handler.MessageContext;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.service.ServiceAddress;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ReserveType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.ReserveService;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import seltevo.billing.module.common.DBInfo;
import seltevo.billing.module.common.DBInfoManager;

/**
 * What a client panel works in: its module id and server profile, and the web service ports
 * of that server. The module id of a call travels in the HTTP header {@link ServiceAddress#MODULE_ID_HEADER}.
 */
public class ClientContext
{
	/**
	 * volatile, so the context that main sets is seen by the event thread that builds the panels.
	 */
	private static volatile ClientContext current;

	private final int moduleId;
	private final DBInfo dbInfo;
	private final ClientContext parent;
	/**
	 * Ports cached per context under "address#moduleId"; computeIfAbsent makes each port once per
	 * key.
	 */
	private final Map<String, Object> ports = new ConcurrentHashMap<>();

	/**
	 * The module name and the user are not kept: sign-in is not part of the client, and the server
	 * runs every call as user 0.
	 */
	public ClientContext( String module, int moduleId, int userId, DBInfo dbInfo, ClientContext parent )
	{
		this.moduleId = moduleId;
		this.dbInfo = dbInfo;
		this.parent = parent;
	}

	public static ClientContext get()
	{
		return current;
	}

	public static void set( ClientContext context )
	{
		current = context;
	}

	public int getModuleId()
	{
		return moduleId;
	}

	/**
	 * The server profile: this context's own, else its parent's, else the active one.
	 */
	private DBInfo getDBInfo()
	{
		if( dbInfo != null )
		{
			return dbInfo;
		}
		return parent != null ? parent.getDBInfo() : DBInfoManager.getManager().getActiveDBInfo();
	}

	public <T> T getPort( Class<T> iface )
	{
		// The header of these ports carries module id 0, not this context's own module id.
		return getWebService( iface, 0 );
	}

	public <T> T getWebService( Class<T> iface, int moduleId )
	{
		DBInfo info = getDBInfo();
		if( info == null )
		{
			// Thrown when no profile exists in this context, in any parent, or as the active one.
			throw new IllegalStateException( "Не выбран сервер" );
		}
		String address = ServiceAddress.address( info.getServerUrl(), iface );
		// The module id header is fixed when a port is made, so the same service under another
		// module id gets a port of its own.
		return iface.cast( ports.computeIfAbsent( address + "#" + moduleId, key -> createPort( iface, address, moduleId ) ) );
	}

	private static <T> T createPort( Class<T> iface, String address, int moduleId )
	{
		try
		{
			// The WSDL is fetched from address + "?wsdl" at this point, so the server must be
			// reachable when a port is first asked for.
			T port = Service.create( new URL( address + "?wsdl" ), ServiceAddress.serviceName( iface ) ).getPort( iface );
			Map<String, Object> requestContext = ((BindingProvider)port).getRequestContext();
			// Calls go to this address, not to the one written inside the WSDL.
			requestContext.put( BindingProvider.ENDPOINT_ADDRESS_PROPERTY, address );
			// JAX-WS takes each header as a list of values.
			requestContext.put( MessageContext.HTTP_REQUEST_HEADERS, Map.of( ServiceAddress.MODULE_ID_HEADER, List.of( String.valueOf( moduleId ) ) ) );
			return port;
		}
		catch( Exception e )
		{
			throw new IllegalStateException( "Сервис " + iface.getSimpleName() + " недоступен по адресу " + address + ": " + e.getMessage(), e );
		}
	}

	/**
	 * The directory of a bean kind, over the web service that keeps it.
	 */
	@SuppressWarnings( "unchecked" )
	public <T> Directory<T> getDirectory( Class<T> beanClass )
	{
		if( beanClass == ReserveType.class )
		{
			ReserveService service = getPort( ReserveService.class );
			return (Directory<T>)new Directory<ReserveType>()
			{
				@Override
				public ReserveType get( int id )
					throws BGException
				{
					// Loads the whole list on every call; an unknown id gives null.
					return list().stream().filter( type -> type.getId() == id ).findFirst().orElse( null );
				}

				@Override
				public List<ReserveType> list()
					throws BGException
				{
					return service.reserveTypeList( false );
				}

				@Override
				public void update( ReserveType item )
					throws BGException
				{
					service.reserveTypeUpdate( item );
				}

				@Override
				public void delete( int id )
					throws BGException
				{
					service.reserveTypeDelete( id );
				}
			};
		}
		// ReserveType is the only bean kind with a directory.
		throw new IllegalArgumentException( "Нет справочника для " + beanClass.getName() );
	}
}
