/*
 * JAXB request wrapper for a contractParametersCopy operation. Its root element sits in the
 * service namespace, while its four children are unqualified (namespace "") and must appear in the
 * propOrder sequence. Field access lets JAXB read and write the private fields directly; the
 * getters and setters are only for Java callers.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

@XmlRootElement( name = "contractParametersCopy",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "contractParametersCopy",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/",
    propOrder = { "fromContractId", "toContractId", "parameterIds", "mode" } )
public class ContractParametersCopy
{
    @XmlElement( name = "fromContractId",
        namespace = "" )
    private int fromContractId;

    @XmlElement( name = "toContractId",
        namespace = "" )
    private int toContractId;

    // If no parameterIds element arrives, this field keeps its default of null rather than an
    // empty list, so readers of getParameterIds must allow for null.
    @XmlElement( name = "parameterIds",
        namespace = "" )
    private List<Integer> parameterIds;

    @XmlElement( name = "mode",
        namespace = "" )
    private String mode;

    public int getFromContractId()
    {
        return fromContractId;
    }

    public void setFromContractId( int fromContractId )
    {
        this.fromContractId = fromContractId;
    }

    public int getToContractId()
    {
        return toContractId;
    }

    public void setToContractId( int toContractId )
    {
        this.toContractId = toContractId;
    }
    
    public List<Integer> getParameterIds()
    {
        return parameterIds;
    }

    public void setParameterIds( List<Integer> parameterIds )
    {
        this.parameterIds = parameterIds;
    }

    public String getMode()
    {
        return mode;
    }

    public void setMode( String mode )
    {
        this.mode = mode;
    }
}
