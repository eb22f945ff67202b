package ru.seltevo.bgbilling.kernel.contract.pattern.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPatternNamedNumber;

/**
 * Web service for the named number patterns of contract templates.
 */
@WebService
public interface ContractPatternService
{
    /**
     * All patterns sorted by title, with id ordering equal titles.
     */
    List<ContractPatternNamedNumber> numedNumberPatternList()
        throws BGException;

    /**
     * Creates the pattern when its id is below 1, otherwise updates it.
     */
    void updateNamedNumber( @WebParam(name = "namedNumber") ContractPatternNamedNumber namedNumber )
        throws BGException;

    /**
     * Deletes by id; in the implementation an unknown id changes nothing.
     */
    void deleteNamedNumber( @WebParam(name = "id") int id )
        throws BGException;
}
