package ru.seltevo.bgbilling.kernel.container.service;

import java.util.List;

import javax.xml.namespace.QName;

import ru.seltevo.bgbilling.kernel.admin.license.common.service.LicenseService;
import ru.seltevo.bgbilling.kernel.admin.web.common.service.BGWebService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractTariffService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.ReserveService;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.service.ContractPatternService;
import ru.seltevo.bgbilling.kernel.module.common.service.ModuleService;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;

/**
 * The one rule that ties a service interface to its implementation and to its address; the server
 * publishes by it and the client calls by it. An interface in a {@code ...common.service} package
 * is implemented by the class of the same name with the suffix Impl in the sibling
 * {@code ...server.service} package.
 */
public class ServiceAddress
{
    /** The service interfaces the server publishes. */
    public static final List<Class<?>> SERVICES = List.of( BGWebService.class, TariffService.class, ContractTariffService.class,
        ContractService.class, ContractPatternService.class, ReserveService.class, LicenseService.class, ModuleService.class );

    /** The HTTP request header that carries the module id of a call. */
    public static final String MODULE_ID_HEADER = "X-Module-Id";

    public static String address( String base, Class<?> iface )
    {
        // Only the simple name counts: address("/ws", BGWebService.class) gives
        // "/ws/BGWebService", so two interfaces with one simple name would get one address.
        return base + "/" + iface.getSimpleName();
    }

    private static String implClassName( Class<?> iface )
    {
        // Every ".common.service." is replaced: a.common.service.FooService becomes
        // a.server.service.FooServiceImpl.
        return iface.getName().replace( ".common.service.", ".server.service." ) + "Impl";
    }

    public static Class<?> implClass( Class<?> iface )
        throws ClassNotFoundException
    {
        // Throws ClassNotFoundException when no class follows the naming rule;
        // ServerContext.getService turns it into a BGException.
        return Class.forName( implClassName( iface ) );
    }

    /**
     * The WSDL service name that the runtime gives the implementation: its simple name with the
     * suffix Service, in the namespace made of its package turned around.
     */
    public static QName serviceName( Class<?> iface )
    {
        String implName = implClassName( iface );
        int dot = implName.lastIndexOf( '.' );
        String[] parts = implName.substring( 0, dot ).split( "\\." );
        StringBuilder namespace = new StringBuilder( "http://" );
        for( int i = parts.length - 1; i >= 0; i-- ) {
            namespace.append( parts[i] ).append( i > 0 ? "." : "/" );
        }
        return new QName( namespace.toString(), implName.substring( dot + 1 ) + "Service" );
    }
}
