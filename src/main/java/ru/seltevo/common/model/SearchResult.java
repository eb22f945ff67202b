package ru.seltevo.common.model;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The result of a paged search: the page asked for (with the total count filled in), the sort
 * asked for and the records of that page.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "searchResult" )
public class SearchResult<T>
{
    private Page page;
    private String[] sort;
    /**
     * Starts as an empty list, but setList can replace it with any list, including null.
     */
    private List<T> list = new ArrayList<>();

    public SearchResult()
    {
    }

    public SearchResult( Page page )
    {
        this( page, null );
    }

    public SearchResult( Page page, String[] sort )
    {
        // A null page becomes a default Page (index 1, size 0), so this constructor never leaves
        // page null. The no-argument one does.
        this.page = page != null ? page : new Page();
        this.sort = sort;
    }

    public Page getPage()
    {
        return page;
    }

    public String[] getSort()
    {
        return sort;
    }

    public List<T> getList()
    {
        return list;
    }

    public void setList( List<T> list )
    {
        this.list = list;
    }
}
