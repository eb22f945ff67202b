package ru.seltevo.bgbilling.kernel.contract.balance.common.bean;

/**
 * A reserve type of the contract balance; only used types are offered for new reserves.
 */
public class ReserveType
{
    /**
     * Below 1 means not yet stored. reserveTypeUpdate then inserts, and the INSERT leaves the id
     * column out.
     */
    private int id;
    private String title;
    /**
     * Kept in the used column; reserveTypeList(true) returns only rows with used=1.
     */
    private boolean used;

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
}
