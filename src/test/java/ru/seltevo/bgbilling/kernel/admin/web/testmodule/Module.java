package ru.seltevo.bgbilling.kernel.admin.web.testmodule;

import ru.seltevo.bgbilling.server.WebMenuBase;

/**
 * A test module with web menu items (module.xml beside it).
 */
public class Module
    extends WebMenuBase
{
}
