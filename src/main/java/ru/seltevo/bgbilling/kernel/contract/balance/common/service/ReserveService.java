package ru.seltevo.bgbilling.kernel.contract.balance.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ReserveType;

/**
 * Web service for the reserve type directory.
 */
@WebService
public interface ReserveService
{
    /**
     * All reserve types, or only the used ones when onlyUsed is true.
     */
    List<ReserveType> reserveTypeList( @WebParam(name = "onlyUsed") boolean onlyUsed )
        throws BGException;

    /**
     * Creates the type when its id is below 1, otherwise updates it.
     */
    void reserveTypeUpdate( @WebParam(name = "reserveType") ReserveType reserveType )
        throws BGException;

    /**
     * Deletes the type by id. In ReserveServiceImpl an id with no row changes nothing and raises
     * no error.
     */
    void reserveTypeDelete( @WebParam(name = "id") int id )
        throws BGException;
}
