package ru.seltevo.bgbilling.kernel.admin.web.common.bean;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.model.BGHandlerParameter;

/**
 * A handler of web request limits; dynamic classes implement it too. It tells the parameters it takes, for all
 * requests and for one group of them.
 */
public interface BGWebLimitHandler
{
    List<BGHandlerParameter> getGeneralParameters()
        throws BGException;

    /**
     * The parameters of the group with this key, as opposed to the general ones.
     */
    List<BGHandlerParameter> getGroupParameters( String groupKey )
        throws BGException;
}
