package ru.seltevo.bgbilling.kernel.container.service.server;

import java.sql.Connection;
import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.server.util.ModuleSetup;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.function.TryCall;

/**
 * Base of the service implementations: the call's context, the user (0, sign-in is not rebuilt)
 * and the module asked for (0 the kernel), set by the container before @PostConstruct.
 */
public abstract class AbstractService
{
    protected ServerContext context;
    protected int userId;
    protected int moduleId;

    public Connection getConnection()
    {
        return context.getConnection();
    }

    /** The settings of the service's module. */
    public ModuleSetup getSetup()
    {
        return Setup.getSetup().getModuleSetup( moduleId );
    }

    public Logger getLogger()
    {
        return LogManager.getLogger( getClass() );
    }

    public Contract getContract( int contractId )
        throws BGException
    {
        // Runs on the call's connection, so it sees this transaction's uncommitted changes.
        return tryReturn( () -> ContractDao.getContract( getConnection(), contractId ) );
    }

    /** Any exception becomes a BGException; a BGException passes as it is. */
    public <T> T tryReturn( Callable<T> callable )
        throws BGException
    {
        try {
            return callable.call();
        }
        catch( BGException e ) {
            throw e;
        }
        catch( Exception e ) {
            throw new BGException( e );
        }
    }

    public void tryCall( TryCall tryCall )
        throws BGException
    {
        tryReturn( () -> {
            // The null only satisfies Callable; tryCall returns nothing.
            tryCall.tryCall();
            return null;
        } );
    }
}
