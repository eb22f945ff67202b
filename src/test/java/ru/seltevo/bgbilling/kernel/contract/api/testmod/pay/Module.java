/*
 * Empty class for the pay test module, carrying the payment module annotation.
 */
package ru.seltevo.bgbilling.kernel.contract.api.testmod.pay;

@seltevo.billing.server.BGPaymentModule
public class Module
{
}
