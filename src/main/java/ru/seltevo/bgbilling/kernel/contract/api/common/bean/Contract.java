/*
 * Holds one contract row as plain data, filled once through the four-argument constructor and then
 * read only through its getters. JAXB reads and writes the fields directly, and the empty
 * constructor lets it create an instance before filling it.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

/**
 * Договор: код, номер (title), тип лица и домен.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Contract
{
    private int id;
    private String title;
    private int personType;
    private int domainId;

    public Contract()
    {
    }

    public Contract(int id, String title, int personType, int domainId)
    {
        this.id = id;
        this.title = title;
        this.personType = personType;
        this.domainId = domainId;
    }

    public int getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public int getPersonType()
    {
        return personType;
    }

    public int getDomainId()
    {
        return domainId;
    }
}
