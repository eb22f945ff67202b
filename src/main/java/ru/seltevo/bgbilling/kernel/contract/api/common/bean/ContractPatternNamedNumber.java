package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

/**
 * A named number pattern of contract templates: a counter that starts at an index and is written
 * with a given count of digits.
 */
public class ContractPatternNamedNumber
{
    private int id;
    private String title;
    private String comment;
    /**
     * The counter's starting value. countNumber is the number of digits it is written with, so
     * countNumber 4 means four-digit numbers.
     */
    private int index;
    private int countNumber;

    /**
     * The class has no JAXB access annotation, so the getter and setter pairs are its bean
     * properties.
     */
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

    public String getComment()
    {
        return comment;
    }

    public void setComment( String comment )
    {
        this.comment = comment;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex( int index )
    {
        this.index = index;
    }

    public int getCountNumber()
    {
        return countNumber;
    }

    public void setCountNumber( int countNumber )
    {
        this.countNumber = countNumber;
    }
}
