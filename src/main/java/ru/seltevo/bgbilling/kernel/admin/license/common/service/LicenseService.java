package ru.seltevo.bgbilling.kernel.admin.license.common.service;

import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Web service for the «О программе» dialog.
 */
@WebService
public interface LicenseService
{
    /**
     * The version report as a JSON document with the objects "client" and "server" and the array
     * "modules", taken from the running server, its JVM and its database.
     */
    String aboutGet()
        throws BGException;
}
