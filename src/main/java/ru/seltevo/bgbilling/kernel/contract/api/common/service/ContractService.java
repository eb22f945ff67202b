package ru.seltevo.bgbilling.kernel.contract.api.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;

/**
 * Web service for contracts.
 */
@WebService
public interface ContractService
{
    /**
     * Договор по коду; null, если его нет.
     */
    Contract contractGet(@WebParam(name = "contractId") int contractId)
        throws BGException;
}
