/*
 * Master data handler named by class in setup in the tariff master test. It keeps the default
 * behaviour but offers the single filter noSelect titled Свой, and titles the no-set group Свой.
 */
package ru.seltevo.bgbilling.kernel.contract.api.testmod;

import java.util.List;

import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffMasterDataParam;
import ru.seltevo.bgbilling.kernel.contract.api.server.ContractTariffMasterDataDefaultHandler;
import ru.seltevo.common.model.IdTitle;

public class TestMasterHandler
    extends ContractTariffMasterDataDefaultHandler
{
    @Override
    public List<KeyValue> filters( ContractTariffMasterDataParam param, int userId )
    {
        return List.of( new KeyValue( "noSelect", "Свой" ) );
    }

    @Override
    protected IdTitle getTariffGroupNoSet()
    {
        return new IdTitle( 0, "Свой" );
    }
}
