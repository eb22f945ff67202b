/*
 * Pairs a contract tariff id and a tariff variable id with a string value, as plain data.
 * ContractTariffDao reads and writes these rows.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

/**
 * Значение тарифной переменной для тарифа договора.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ContractTariffVar
{
    private int contractTariffId;
    private int tariffVarId;
    /**
     * Stored and returned unparsed; updateContractTariffVar writes it as is, including null.
     */
    private String value;

    public ContractTariffVar()
    {
    }

    public ContractTariffVar(int contractTariffId, int tariffVarId, String value)
    {
        this.contractTariffId = contractTariffId;
        this.tariffVarId = tariffVarId;
        this.value = value;
    }

    public int getContractTariffId()
    {
        return contractTariffId;
    }

    public int getTariffVarId()
    {
        return tariffVarId;
    }

    public String getValue()
    {
        return value;
    }
}
