package ru.seltevo.common.model;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * One page of a paged list: the page asked for (from 1), its size (0 means no paging) and, once
 * the list is read, the number of records in the whole list.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "page" )
public class Page
{
    private int pageIndex = 1;
    private int pageSize;
    private int recordCount;

    public Page()
    {
    }

    public Page( int pageIndex, int pageSize )
    {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public int getPageIndex()
    {
        return pageIndex;
    }

    public void setPageIndex( int pageIndex )
    {
        this.pageIndex = pageIndex;
    }

    public int getPageSize()
    {
        return pageSize;
    }

    public void setPageSize( int pageSize )
    {
        this.pageSize = pageSize;
    }

    public int getRecordCount()
    {
        return recordCount;
    }

    public void setRecordCount( int recordCount )
    {
        this.recordCount = recordCount;
    }

    public int getPageCount()
    {
        // Rounds up, so a partly filled last page counts: 23 records at 10 per page give (23 + 9)
        // / 10 = 3 pages. With no paging (size 0) there is one page, and with size > 0 and no
        // records there are 0.
        return pageSize > 0 ? ( recordCount + pageSize - 1 ) / pageSize : 1;
    }

    public int getPageFirstRecordNumber()
    {
        // Zero-based offset of the page's first record: page 3 at 10 per page starts at 20. An
        // index below 1 is read as page 1, and with no paging the offset is 0.
        return pageSize > 0 ? ( Math.max( pageIndex, 1 ) - 1 ) * pageSize : 0;
    }
}
