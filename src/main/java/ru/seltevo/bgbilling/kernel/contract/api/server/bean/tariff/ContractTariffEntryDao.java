/*
 * Builds the tariff list of a contract for a day in two passes. Contract tariffs, filtered in SQL
 * by day and entity, come first with their plan titles looked up one by one, and personal tariffs
 * follow, filtered in Java by day only. All SQL errors become a BGException, and the TariffPlanDao
 * used for titles is closed when the method ends.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean.tariff;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffEntry;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.PersonalTariff;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffPlanDao;
import ru.seltevo.common.TimeUtils;

/**
 * Список тарифов договора на дату: тарифы договора с названиями планов, затем персональные тарифы.
 */
public class ContractTariffEntryDao
{
    private final Connection con;

    public ContractTariffEntryDao( Connection con )
    {
        this.con = con;
    }

    /**
     * Записи на дату (null - все); модуль и объект больше 0 сужают выбор тарифов договора.
     */
    public List<ContractTariffEntry> list( int contractId, Date date, int entityMid, int entityId )
        throws BGException
    {
        // A null date stays null, so ContractTariffDao.list skips the date test and returns
        // tariffs of every period.
        LocalDate day = date == null ? null : TimeUtils.convertDateToLocalDate( date );
        List<ContractTariffEntry> result = new ArrayList<>();
        // try-with-resources closes TariffPlanDao even when a query fails.
        try( TariffPlanDao planDao = new TariffPlanDao( con ) ) {
            for( ContractTariff tariff : new ContractTariffDao( con ).list( contractId, day, entityMid, entityId ) ) {
                // One plan lookup per tariff row, so a list of n tariffs makes n lookups.
                TariffPlan plan = planDao.get( tariff.getTariffPlanId() );
                // A missing plan does not fail the list but shows a placeholder, for example "???
                // [#7]" for plan id 7.
                String title = plan != null ? plan.getTitle() : "??? [#" + tariff.getTariffPlanId() + "]";
                result.add( new ContractTariffEntry( tariff.getId(), false, title, tariff.getPeriod().getDateFrom(),
                                                     tariff.getPeriod().getDateTo(), tariff.getReplacedFromContractTariffId() ) );
            }
            // Personal tariffs are read for the whole contract and are not narrowed by entityMid
            // or entityId.
            for( PersonalTariff tariff : new PersonalTariffManager( con ).getPersonalTariffList( contractId ) ) {
                Date from = TimeUtils.convertCalendarToDate( tariff.getDate1() );
                Date to = TimeUtils.convertCalendarToDate( tariff.getDate2() );
                // With a null date every personal tariff is kept; otherwise TimeUtils.dateInRange
                // decides, given the converted start and end.
                if( date == null || TimeUtils.dateInRange( date, from, to ) ) {
                    result.add( new ContractTariffEntry( tariff.getId(), true, tariff.getTitle(), from, to, 0 ) );
                }
            }
        }
        catch( SQLException e ) {
            // Keeps the SQLException as the cause.
            throw new BGException( e );
        }
        return result;
    }
}
