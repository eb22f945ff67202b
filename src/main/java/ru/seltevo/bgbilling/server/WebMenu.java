package ru.seltevo.bgbilling.server;

/**
 * The extension point of web menu items: its class name names the point in module and plugin descriptors.
 */
public interface WebMenu
{
}
