/*
 * Empty class in the server package shared by the inet and bill test modules.
 */
package ru.seltevo.bgbilling.kernel.contract.api.testmod.inet;

public class Module
{
}
