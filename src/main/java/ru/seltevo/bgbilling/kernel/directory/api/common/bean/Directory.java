package ru.seltevo.bgbilling.kernel.directory.api.common.bean;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;

/**
 * A directory of beans of one kind: read one, list all, create or change one, delete one. The
 * server and the client use the same interface.
 */
public interface Directory<T>
{
    public T get( int id )
        throws BGException;

    public List<T> list()
        throws BGException;

    /**
     * Creating and changing both go through update; how an implementation tells them apart is its
     * own rule.
     */
    public void update( T item )
        throws BGException;

    public void delete( int id )
        throws BGException;
}
