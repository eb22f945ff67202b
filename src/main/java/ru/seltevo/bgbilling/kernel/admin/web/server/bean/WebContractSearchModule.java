package ru.seltevo.bgbilling.kernel.admin.web.server.bean;

import java.sql.Connection;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.model.BGHandlerParameter;

/**
 * A contract search module of the web interface: a dynamic class registered for this interface. Its parameters
 * are stored as the setting named by the class, a JSON object of key -> value.
 */
public interface WebContractSearchModule
{
    /**
     * Takes the caller's connection, so whatever init reads comes from the caller's transaction.
     */
    void init( Connection con )
        throws BGException;

    String getTitle();

    List<BGHandlerParameter> getParameters();
}
