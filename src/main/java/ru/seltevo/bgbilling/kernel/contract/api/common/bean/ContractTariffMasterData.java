/*
 * Carries what the tariff wizard shows: a draft contract tariff and two lists of choices. Each
 * setter returns this so the data can be built in one chain, and the lists are stored as
 * references, so later changes to a passed list are seen here. ContractTariffMasterDataHandler
 * methods return it.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

import java.util.List;

import ru.seltevo.common.model.IdTitle;

/**
 * Данные мастера тарифа: заготовка тарифа договора, доступные тарифные планы и тарифные группы.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ContractTariffMasterData
{
    /**
     * Stays null until it is set, since no field here has an initial value.
     */
    private ContractTariff contractTariff;
    private List<IdTitle> tariffs;
    private List<IdTitle> tariffGroups;

    public ContractTariff getContractTariff()
    {
        return contractTariff;
    }

    public ContractTariffMasterData setContractTariff(ContractTariff contractTariff)
    {
        this.contractTariff = contractTariff;
        return this;
    }

    public List<IdTitle> getTariffs()
    {
        return tariffs;
    }

    public ContractTariffMasterData setTariffs(List<IdTitle> tariffs)
    {
        this.tariffs = tariffs;
        return this;
    }

    public List<IdTitle> getTariffGroups()
    {
        return tariffGroups;
    }

    public ContractTariffMasterData setTariffGroups(List<IdTitle> tariffGroups)
    {
        this.tariffGroups = tariffGroups;
        return this;
    }
}
