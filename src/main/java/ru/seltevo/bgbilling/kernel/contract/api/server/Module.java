package ru.seltevo.bgbilling.kernel.contract.api.server;

import ru.seltevo.bgbilling.server.WebMenuBase;

/**
 * The kernel's contract component: its web menu items are in module.xml of this package.
 */
public class Module
    extends WebMenuBase
{
}
