/*
 * Serves the ContractService web endpoint by passing the contract id to ContractDao.getContract,
 * using the connection from AbstractService, with the call run through the inherited tryReturn.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.service;

import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;

/**
 * Реализация {@link ContractService}: договор читается из таблицы contract.
 */
@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService")
public class ContractServiceImpl
    extends AbstractService
    implements ContractService
{
    @Override
    public Contract contractGet(final int contractId)
        throws BGException
    {
        // The lookup is passed as a lambda, so it runs inside tryReturn and the connection is
        // fetched there, at call time.
        return tryReturn( () -> ContractDao.getContract( getConnection(), contractId ) );
    }
}
