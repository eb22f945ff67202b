/*
 * Declares a JAX-WS SOAP service for contract tariffs, personal tariffs, tariff groups and the
 * variables and counters of one contract tariff, plus the data for a tariff master form. Each
 * argument travels as an XML element named by its @WebParam. Dates are sent either as LocalDate
 * through XmlAdapters.LocalDateAdapter or as java.util.Date, depending on the method. Every method
 * can report failure through BGException. The request bean ContractTariffList matches
 * contractTariffList, using the same element names in the same order.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffChangeData;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffCounter;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffEntry;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffMasterData;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffMasterDataParam;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffVar;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.PersonalTariff;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.xml.XmlAdapters;

@WebService
@XmlSeeAlso({
    // These classes are added to the JAXB binding context so instances of them can be marshalled
    // wherever they occur, including inside generic collections such as List<KeyValue>.
    IdTitle.class,
    ContractTariffVar.class,
    KeyValue.class
})

public interface ContractTariffService
{
    /**
     * Получает список тарифов договора на дату (вкладка "Тарифы")
     * @param contractId
     * @param onDate
     */
    List<ContractTariff> contractTariffList(
        @WebParam(name = "contractId") int contractId,
        @XmlJavaTypeAdapter(type = LocalDate.class, value = XmlAdapters.LocalDateAdapter.class) @WebParam(name = "onDate") LocalDate onDate,
        @WebParam(name = "entityModuleId") int entityModuleId,
        @WebParam(name = "entityId") int entityId)
        throws BGException;

    int contractTariffUpdate(@WebParam(name = "contractTariff") ContractTariff contractTariff)
        throws BGException;

    void contractTariffDelete(@WebParam(name = "id") int id)
        throws BGException;

    // Unlike contractTariffList, this takes a java.util.Date and names the module argument
    // entityMid, so clients must send these element names exactly as written.
    List<ContractTariffEntry> contractTariffEntryList(@WebParam(name = "contractId") int contractId
        , @WebParam(name = "date") Date date
        , @WebParam(name = "entityMid") int entityMid
        , @WebParam(name = "entityId") int entityId)
        throws  BGException;

    // Fetch and delete of a contract tariff both use a single element named id.
    ContractTariff contractTariffGet(@WebParam(name = "id") int id)
        throws BGException;

    List<PersonalTariff> personalTariffList(@WebParam(name = "contractId") int contractId)
        throws BGException;

    PersonalTariff personalTariffGet(@WebParam(name = "id") int id)
        throws BGException;

    // Personal tariff writes send contractId as its own element next to the bean or id, while list
    // and get each need only one id.
    int personalTariffUpdate(@WebParam(name = "contractId") int contractId,
        @WebParam(name = "personalTariff") PersonalTariff personalTariff)
        throws BGException;

    int personalTariffDelete(@WebParam(name = "contractId") int contractId,
        @WebParam(name = "personalTariffId") int personalTariffId)
        throws BGException;

    // Candidate dates come back as java.util.Date values; the group and both plan ids are plain
    // int elements with no wrapper bean.
    List<Date> contractTariffChangeAvailableDateList(@WebParam(name = "contractId")int contractId,
                                                     @WebParam(name = "tariffGroupId")int tariffGroupId,
                                                     @WebParam(name = "fromTariffPlanId")int fromTariffPlanId,
                                                     @WebParam(name = "toTariffPlanId")int toTariffPlanId)
                                                     throws BGException;

    // Both customer operations return a String and take the contract id as a separate element,
    // apart from the change data or the target tariff id.
    String contractTariffChangeByCustomer(@WebParam(name = "contractId")int contractId,
                                          @WebParam(name = "contractTariffChangeData")ContractTariffChangeData contractTariffChangeData)
                                          throws BGException;
    // The explicit public modifier is redundant on an interface method and has no effect.
    public String contractTariffCancelByCustomer(@WebParam(name = "contractId")int contractId,
                                                 @WebParam(name = "contractTariffId")int contractTariffId)
                                                 throws  BGException;

    // The map result goes through MapHolder rather than a plain java.util.Map, since JAXB does not
    // bind a bare Map as a top-level value.
    MapHolder<Integer, List<Integer>> contractTariffChangeAvailableMap(@WebParam(name = "contractId")int contractId)
                                                                       throws BGException;

    List<IdTitle> contractTariffListByParam(@WebParam(name = "contractId") int contractId,
        @WebParam(name = "tariffPlanId") int tariffPlanId, @WebParam(name = "moduleId")int moduleId,
        @WebParam(name = "showUsed") boolean showUsed, @WebParam(name = "useFilter") boolean useFilter,
        @WebParam(name = "tariffGroupId") int tariffGroupId)
        throws BGException;

    /**
     *Установка тарифной группы (по умолчанию) для массива договоров
     */
    void groupOperationSetTariffGroup(final String contractIds,
                                             final String mode,
                                             final int tariffPlanId,
                                             final int tariffGroupId)
                                                    throws BGException;

    /**
     * Получение индивидуальной тарифной группы для конкретного договора
     * @param contractId
     * @throws BGException
     */
    ContractTariffGroup contractTariffGroupGet(@WebParam(name = "contractId")int contractId)
                                               throws BGException;

    /**
     * Установка индивидуальной тарифной группы для конкретного договора
     * @param contractId
     * @param tariffGroupId
     * @throws BGException
     */
    void contractTariffGroupSet(@WebParam(name = "contractId")int contractId,
                                @WebParam(name = "tariffGroupId")int tariffGroupId)
                                throws BGException;

    /**
     * Возврращает все модули, которые имеют возможность привязки тарифов
     * @param contractId номер договора
     * @return список пар id-title, где id - код модуля, а title - название модуля услуг
     * @throws BGException
     */
    List<IdTitle> contractTariffModuleList(@WebParam(name = "contractId")int contractId)
                    throws BGException;
    /**
     * Метод загрузки списка всех доступных тарифных групп
     * @param contractId
     * @return List<TariffGroup>
     * @throws BGException
     */
    public List<TariffGroup> contractTariffGroupList(@WebParam(name = "contractId")int contractId)
                                                     throws BGException;

    // Variable operations work on one contract tariff: listing is keyed by contractTariffId, while
    // update and delete each take a whole ContractTariffVar element.
    @WebMethod()
    List<ContractTariffVar> contractTariffVars(@WebParam(name = "contractTariffId") int contractTariffId)
        throws BGException;

    // @WebMethod with or without empty parentheses is the same annotation with default values.
    @WebMethod
    void contractTariffVarUpdate(@WebParam(name = "contractTariffVar") ContractTariffVar contractTariffVar)
        throws BGException;

    @WebMethod
    void contractTariffVarDelete(@WebParam(name = "contractTariffVar") ContractTariffVar contractTariffVar)
        throws BGException;

    // Counter operations mirror the variable ones: listing is keyed by contractTariffId, and
    // update and delete take a ContractTariffCounter bean.
    @WebMethod()
    List<ContractTariffCounter> contractTariffCounters(@WebParam(name = "contractTariffId") int contractTariffId)
        throws BGException;

    @WebMethod
    void contractTariffCounterUpdate(@WebParam(name = "contractTariffCounter") ContractTariffCounter contractTariffCounter)
        throws BGException;

    @WebMethod
    void contractTariffCounterDelete(@WebParam(name = "contractTariffCounter") ContractTariffCounter contractTariffCounter)
        throws BGException;

    /**
     * Возвращает набор тарифных планов договора под фильтр
     * @param param ContractTariffMasterDataParam
     * @throws BGException
     */
    @WebMethod
    List<KeyValue> contractTariffMasterFilters(@WebParam(name = "param") ContractTariffMasterDataParam param)
            throws BGException;

    /**
     * Возвращает:
     * - Набор тарифных планов договора с более детальным, чем у contractTariffMasterFilters, разбиением по тарифным группам
     * - Объект ContractTariff в зависимости от режима, указанного в ContractTariffMasterDataParam
     */
    @WebMethod
    ContractTariffMasterData contractTariffMasterDataGet(@WebParam(name = "param") ContractTariffMasterDataParam param)
            throws BGException;

}
