package ru.seltevo.bgbilling.kernel.module.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.model.IdTitle;

/**
 * Web service for what the modules provide.
 */
@WebService
public interface ModuleService
{
    /**
     * The services of a module, as id and title.
     */
    List<IdTitle> serviceList( @WebParam(name = "moduleId") int moduleId )
        throws BGException;
}
