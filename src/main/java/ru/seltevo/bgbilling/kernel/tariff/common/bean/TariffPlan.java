package ru.seltevo.bgbilling.kernel.tariff.common.bean;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A tariff plan: its title, the "used" flag, its tariff tree and the filters that decide which
 * contracts may take it (person type, contract labels, a pattern for the contract title).
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "tariffPlan" )
public class TariffPlan
{
    private int id;
    private String title;
    /**
     * A plain boolean, so a plan is always either used or not; a search filters on it through a
     * nullable Boolean.
     */
    private boolean used;
    private int treeId;
    /** 0 - any contract, otherwise the contract's person type + 1. */
    private int filterFace;
    /** A contract must have one of these labels; an empty list admits any contract. */
    private List<Integer> filterContractLabelIds = new ArrayList<>();
    /** A regular expression searched in the contract title; empty admits any contract. */
    private String filterContractTitle;

    public int getId()
    {
        return id;
    }

    public void setId( int id )
    {
        this.id = id;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    public boolean isUsed()
    {
        return used;
    }

    public void setUsed( boolean used )
    {
        this.used = used;
    }

    public int getTreeId()
    {
        return treeId;
    }

    public void setTreeId( int treeId )
    {
        this.treeId = treeId;
    }

    public int getFilterFace()
    {
        return filterFace;
    }

    public void setFilterFace( int filterFace )
    {
        this.filterFace = filterFace;
    }

    public List<Integer> getFilterContractLabelIds()
    {
        return filterContractLabelIds;
    }

    public void setFilterContractLabelIds( List<Integer> filterContractLabelIds )
    {
        this.filterContractLabelIds = filterContractLabelIds;
    }

    public String getFilterContractTitle()
    {
        return filterContractTitle;
    }

    public void setFilterContractTitle( String filterContractTitle )
    {
        this.filterContractTitle = filterContractTitle;
    }

    @Override
    public String toString()
    {
        return "TariffPlan [id=" + id + ", title=" + title + ", used=" + used + "]";
    }
}
