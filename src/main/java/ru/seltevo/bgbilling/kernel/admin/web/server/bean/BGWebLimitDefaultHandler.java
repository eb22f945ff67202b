package ru.seltevo.bgbilling.kernel.admin.web.server.bean;

import java.util.List;

import ru.seltevo.bgbilling.kernel.admin.web.common.bean.BGWebLimitHandler;
import ru.seltevo.common.model.BGHandlerParameter;
import ru.seltevo.common.model.BGHandlerParameter.Type;

/**
 * The built-in request limit handler: limits are on or off, requests are counted over a period, and each group
 * of requests has its own maximum count per period.
 */
public class BGWebLimitDefaultHandler
    implements BGWebLimitHandler
{
    @Override
    public List<BGHandlerParameter> getGeneralParameters()
    {
        // Defaults are strings for every type: limiting off ("0") and a 60-second counting period.
        return List.of( new BGHandlerParameter( "enable", "Ограничивать число запросов", Type.BOOLEAN, "0" ),
            new BGHandlerParameter( "period", "Период подсчёта запросов, с", Type.INT, "60" ) );
    }

    @Override
    public List<BGHandlerParameter> getGroupParameters( String groupKey )
    {
        // Each group gets its own key: group "x" gives "x.count", 100 requests per period unless
        // set.
        return List.of( new BGHandlerParameter( groupKey + ".count", "Запросов за период", Type.INT, "100" ) );
    }
}
