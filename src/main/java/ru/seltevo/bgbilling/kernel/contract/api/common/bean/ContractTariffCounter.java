/*
 * Builds a contract tariff counter from one setter chain, because builder returns a fresh
 * instance, every setter returns this, and build returns that same object. No field is checked, so
 * anything not set stays 0 or null. JAXB reads and writes the fields directly.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffCounterType;

/**
 * Счётчик тарифа договора: узел-диапазон дерева тарифа в модуле, для договора или для объекта.
 * Заполняется цепочкой сеттеров от {@link #builder()} до {@link #build()}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ContractTariffCounter
{
    private int id;
    private int moduleId;
    /**
     * Id of the entity within the module; it stays 0 when no entity is set.
     */
    private int entityId;
    private TariffCounterType counterType;
    private String title;

    public static ContractTariffCounter builder()
    {
        return new ContractTariffCounter();
    }

    /**
     * Returns this without validation, so counterType and title stay null and the ids stay 0
     * unless they were set.
     */
    public ContractTariffCounter build()
    {
        return this;
    }

    public int getId()
    {
        return id;
    }

    public ContractTariffCounter setId(int id)
    {
        this.id = id;
        return this;
    }

    public int getModuleId()
    {
        return moduleId;
    }

    public ContractTariffCounter setModuleId(int moduleId)
    {
        this.moduleId = moduleId;
        return this;
    }

    public int getEntityId()
    {
        return entityId;
    }

    public ContractTariffCounter setEntityId(int entityId)
    {
        this.entityId = entityId;
        return this;
    }

    public TariffCounterType getCounterType()
    {
        return counterType;
    }

    public ContractTariffCounter setCounterType(TariffCounterType counterType)
    {
        this.counterType = counterType;
        return this;
    }

    public String getTitle()
    {
        return title;
    }

    public ContractTariffCounter setTitle(String title)
    {
        this.title = title;
        return this;
    }
}
