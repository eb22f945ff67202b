/*
 * Carries one tariff wizard request as plain data: which contract, which contract tariff, which
 * mode and which plan filter key. Values come only from the constructor or from JAXB, because the
 * class has no setters.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

/**
 * Запрос к мастеру тарифа: договор, тариф договора, режим и ключ фильтра планов.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ContractTariffMasterDataParam
{
    /**
     * Режим мастера: новый тариф, правка, копия, смена.
     */
    public enum Mode
    {
        /**
         * Each mode corresponds to one wizard method of ContractTariffMasterDataHandler:
         * tariffNew, tariffEdit, tariffCopy and tariffChange.
         */
        NEW, EDIT, COPY, CHANGE
    }

    private int contractId;
    private int contractTariffId;
    private Mode mode;
    /**
     * Matches one of the keys offered by ContractTariffMasterDataHandler.filters, which by default
     * are tariffGroup, tariffGroupDefault and noSelect.
     */
    private String filterKey;

    public ContractTariffMasterDataParam()
    {
    }

    public ContractTariffMasterDataParam(int contractId, int contractTariffId, Mode mode, String filterKey)
    {
        this.contractId = contractId;
        this.contractTariffId = contractTariffId;
        this.mode = mode;
        this.filterKey = filterKey;
    }

    public int getContractId()
    {
        return contractId;
    }

    public int getContractTariffId()
    {
        return contractTariffId;
    }

    public Mode getMode()
    {
        return mode;
    }

    public String getFilterKey()
    {
        return filterKey;
    }
}
