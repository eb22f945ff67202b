/*
 * JAXB request wrapper for ContractService's contractTariffList operation. It carries the four
 * arguments as unqualified child elements, with the same names and order as the method's @WebParam
 * declarations. Field access binds the private fields directly; the accessors serve Java code
 * only.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.time.LocalDate;

import ru.seltevo.common.xml.XmlAdapters;

@XmlRootElement( name = "contractTariffList",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "contractTariffList",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/",
    propOrder = { "contractId", "onDate", "entityModuleId", "entityId" } )
public class ContractTariffList
{
    // An int element missing from the request leaves its field at 0.
    @XmlElement( name = "contractId",
        namespace = "" )
    private int contractId;

    // onDate uses XmlAdapters.LocalDateAdapter, the same adapter the service method puts on its
    // onDate parameter, so the wrapper and the method read and write the date text the same way.
    @XmlJavaTypeAdapter( XmlAdapters.LocalDateAdapter.class )
    @XmlElement( name = "onDate",
        namespace = "" )
    private LocalDate onDate;

    @XmlElement( name = "entityModuleId",
        namespace = "" )
    private int entityModuleId;

    @XmlElement( name = "entityId",
        namespace = "" )
    private int entityId;

    public int getContractId()
    {
        return contractId;
    }

    public void setContractId( int contractId )
    {
        this.contractId = contractId;
    }

    public LocalDate getOnDate()
    {
        return onDate;
    }

    public void setOnDate( LocalDate onDate )
    {
        this.onDate = onDate;
    }

    public int getEntityModuleId()
    {
        return entityModuleId;
    }

    public void setEntityModuleId( int entityModuleId )
    {
        this.entityModuleId = entityModuleId;
    }

    public int getEntityId()
    {
        return entityId;
    }

    public void setEntityId( int entityId )
    {
        this.entityId = entityId;
    }
}
