/*
 * Defines what a tariff wizard handler must supply: get takes a request and user, and the four
 * mode methods build the wizard data for new, edited, copied and changed tariffs. Only filters has
 * a default body, which offers three fixed filter keys.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean.tariff;

import java.util.List;

import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffMasterData;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffMasterDataParam;

/**
 * Обработчик мастера тарифа договора: готовит данные мастера по режиму и фильтру планов. Свой
 * класс задаётся параметром contract.tariff.master.class.
 */
public interface ContractTariffMasterDataHandler
{
    /**
     * Every method may throw any Exception, so callers have to handle checked and unchecked errors
     * alike.
     */
    ContractTariffMasterData get( ContractTariffMasterDataParam contractTariffMasterDataParam, int userId )
        throws Exception;

    ContractTariffMasterData tariffNew( int contractId )
        throws Exception;

    ContractTariffMasterData tariffEdit( int contractTariffId )
        throws Exception;

    ContractTariffMasterData tariffCopy( int contractTariffId )
        throws Exception;

    ContractTariffMasterData tariffChange( int contractTariffId )
        throws Exception;

    /**
     * Ключи фильтра тарифных планов с названиями.
     */
    default List<KeyValue> filters( ContractTariffMasterDataParam contractTariffMasterDataParam, int userId )
        throws Exception
    {
        // List.of gives an immutable list, so a caller that wants to add its own keys must copy it
        // first.
        return List.of( new KeyValue( "tariffGroup", "Тарифы группы тарифа" ),
                        new KeyValue( "tariffGroupDefault", "Тарифы группы договора" ),
                        new KeyValue( "noSelect", "Все тарифы" ) );
    }
}
