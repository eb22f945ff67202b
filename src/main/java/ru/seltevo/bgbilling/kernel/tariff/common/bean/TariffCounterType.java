package ru.seltevo.bgbilling.kernel.tariff.common.bean;

/**
 * Чей счётчик тарифа: лицевого счёта (объекта) или договора.
 */
public enum TariffCounterType
{
    ACCOUNT, CONTRACT
}
