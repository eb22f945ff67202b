/*
 * Carries one contract tariff row between ContractTariffDao and its callers. Every setter returns
 * this, so a row is filled by one chain, starting either from builder or from new. The period and
 * comment start non-null, and ContractTariffDao.update depends on that. An id below 1 marks a row
 * that is not yet stored.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

import ru.seltevo.common.model.Period;

/**
 * Тариф договора: тарифный план на период, с тарифной группой (-1 - группа договора, 0 - не
 * установлена), позицией, комментарием, записью, которую он сменил, и объектом (модуль, код), к
 * которому он привязан.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ContractTariff
{
    /**
     * Below 1 means not yet stored: ContractTariffDao.update then inserts the row and writes the
     * generated key back here.
     */
    private int id;
    private int contractId;
    private int tariffPlanId;
    private int tariffGroupId;
    /**
     * Starts as an empty Period rather than null, because ContractTariffDao.update calls its date
     * getters without a null check, so it must not be set to null before saving.
     */
    private Period period = new Period();
    /**
     * Defaults to the empty string; the DAO also writes "" when this is null, but a row read back
     * with a NULL column gives null here.
     */
    private String comment = "";
    private int position;
    /**
     * Id of the contract tariff this one replaced; a stored 0 means there is none.
     */
    private int replacedFromContractTariffId;
    private int entityMid;
    private int entityId;

    /**
     * Новый тариф для заполнения цепочкой сеттеров, завершаемой {@link #build()}.
     */
    public static ContractTariff builder()
    {
        return new ContractTariff();
    }

    /**
     * Returns this same instance with no checks or copying, so fields left unset keep their
     * defaults of 0, an empty period and "".
     */
    public ContractTariff build()
    {
        return this;
    }

    public int getId()
    {
        return id;
    }

    public ContractTariff setId(int id)
    {
        this.id = id;
        return this;
    }

    public int getContractId()
    {
        return contractId;
    }

    public ContractTariff setContractId(int contractId)
    {
        this.contractId = contractId;
        return this;
    }

    public int getTariffPlanId()
    {
        return tariffPlanId;
    }

    public ContractTariff setTariffPlanId(int tariffPlanId)
    {
        this.tariffPlanId = tariffPlanId;
        return this;
    }

    public int getTariffGroupId()
    {
        return tariffGroupId;
    }

    public ContractTariff setTariffGroupId(int tariffGroupId)
    {
        this.tariffGroupId = tariffGroupId;
        return this;
    }

    public Period getPeriod()
    {
        return period;
    }

    public ContractTariff setPeriod(Period period)
    {
        this.period = period;
        return this;
    }

    public String getComment()
    {
        return comment;
    }

    public ContractTariff setComment(String comment)
    {
        this.comment = comment;
        return this;
    }

    public int getPosition()
    {
        return position;
    }

    public ContractTariff setPosition(int position)
    {
        this.position = position;
        return this;
    }

    public int getReplacedFromContractTariffId()
    {
        return replacedFromContractTariffId;
    }

    public ContractTariff setReplacedFromContractTariffId(int replacedFromContractTariffId)
    {
        this.replacedFromContractTariffId = replacedFromContractTariffId;
        return this;
    }

    public int getEntityMid()
    {
        return entityMid;
    }

    public ContractTariff setEntityMid(int entityMid)
    {
        this.entityMid = entityMid;
        return this;
    }

    public int getEntityId()
    {
        return entityId;
    }

    public ContractTariff setEntityId(int entityId)
    {
        this.entityId = entityId;
        return this;
    }

    @Override
    public String toString()
    {
        // Only the four id fields are shown, so two rows that differ only in period, comment or
        // entity print the same.
        return "ContractTariff [id=" + id + ", contractId=" + contractId + ", tariffPlanId=" + tariffPlanId + ", tariffGroupId=" + tariffGroupId + "]";
    }
}
