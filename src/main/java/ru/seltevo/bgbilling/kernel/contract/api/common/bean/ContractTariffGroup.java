/*
 * Links a contract to its tariff group and is filled by a setter chain: builder creates it, each
 * setter returns this, and build returns the same object. ContractTariffGroupDao creates it when
 * reading and reads it when saving.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

/**
 * Тарифная группа договора (группа по умолчанию для его тарифов). Заполняется цепочкой сеттеров
 * от {@link #builder()} до {@link #build()}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ContractTariffGroup
{
    private int contractId;
    private int tariffGroupId;

    /**
     * A fresh instance whose fields are both 0 until they are set.
     */
    public static ContractTariffGroup builder()
    {
        return new ContractTariffGroup();
    }

    public ContractTariffGroup build()
    {
        return this;
    }

    public int getContractId()
    {
        return contractId;
    }

    public ContractTariffGroup setContractId(int contractId)
    {
        this.contractId = contractId;
        return this;
    }

    public int getTariffGroupId()
    {
        return tariffGroupId;
    }

    /**
     * ContractTariffGroupDao.update writes this value as is, replacing any group already stored
     * for the contract.
     */
    public ContractTariffGroup setTariffGroupId(int tariffGroupId)
    {
        this.tariffGroupId = tariffGroupId;
        return this;
    }
}
