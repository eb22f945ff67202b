/*
 * Exercises the server started by ServerTestBase through service ports obtained with port(...),
 * optionally with a module id. The tests cover calls on an empty database, a second server on the
 * same database, rollback of a vetoed call, setup values and the closed-period checks. Settings
 * are changed with setSetup and read back through the static Setup singleton. Event subscriptions
 * on the shared EventProcessor are filtered by contract id so that other tests' events are not
 * counted.
 */
package ru.seltevo.bgbilling.server;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.seltevo.bgbilling.server.util.ClosedDateChecker.checkDatesForUpdate;

import java.sql.Connection;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.ServerTestBase;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.admin.license.common.service.LicenseService;
import ru.seltevo.bgbilling.kernel.admin.web.common.service.BGWebService;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffChangeData;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractTariffService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.ReserveService;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.service.ContractPatternService;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.module.common.service.ModuleService;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroupTariff;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.bgbilling.kernel.tariff.server.event.ContractTariffBeforeUpdateEvent;
import ru.seltevo.bgbilling.kernel.tariff.server.event.ContractTariffChangedEvent;
import ru.seltevo.bgbilling.server.util.ClosedDateChecker;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Period;
import seltevo.billing.module.common.DBInfo;

/**
 * The server over HTTP: its start, the module of a call, the per-call transaction; settings and
 * the closed period.
 */
class ServerTest
    extends ServerTestBase
{
    /**
     * Fixed once per class; every period and every date(...) value is an offset from it.
     */
    private static final LocalDate TODAY = LocalDate.now();

    @Test
    void answersEveryPublishedServiceOnEmptyDatabase()
        throws Exception
    {
        // Seven kernel menu items are expected; the other calls here only need to succeed, since
        // contract 999001 has no data.
        assertEquals( 7, port( BGWebService.class ).webMenuKernelItems().length );
        port( TariffService.class ).tariffPlanTitles();
        assertTrue( port( ContractTariffService.class ).contractTariffList( 999001, TODAY, 0, 0 ).isEmpty() );
        assertNull( port( ContractService.class ).contractGet( 999001 ) );
        port( ContractPatternService.class ).numedNumberPatternList();
        port( ReserveService.class ).reserveTypeList( false );
        assertTrue( port( LicenseService.class ).aboutGet().contains( "server" ) );
        port( ModuleService.class ).serviceList( 0 );
    }

    @Test
    void requestModuleIdSelectsTheModuleSetup()
        throws Exception
    {
        setSetup( 5, "contract.tariff.group", "noSet" );
        // With module 5 set to "noSet", the list holds the single group id 0, while the port
        // without a module id returns -1 as its first group, so the module id of the request picks
        // whose setup is read.
        assertEquals( List.of( 0 ), port( ContractTariffService.class, 5 ).contractTariffGroupList( 9903 ).stream().map( TariffGroup::getId ).toList() );
        assertEquals( -1, port( ContractTariffService.class ).contractTariffGroupList( 9903 ).get( 0 ).getId() );
    }

    @Test
    void secondStartOnSameDatabaseKeepsData()
        throws Exception
    {
        setSetup( 0, "server.test.kept", "да" );
        String address = freeAddress();
        // A second server on the same database at a new free address must not reset it, so the
        // setting written before it started is still read back.
        Server second = Server.start( DB_URL, "root", "", address );
        try {
            new ClientContext( null, 0, 0, new DBInfo( address ), null ).getPort( ReserveService.class ).reserveTypeList( false );
            assertEquals( "да", Setup.getSetup().get( "server.test.kept" ) );
        }
        finally {
            // Stopped in finally so the second server is shut down even when an assertion fails.
            second.stop();
        }
    }

    /**
     * The change closes the old record (after-commit events asked), then the new one is vetoed.
     */
    @Test
    void failedCallIsRolledBackWithoutAfterCommitEvents()
        throws Exception
    {
        int contractId = 990301;
        AtomicInteger changed = new AtomicInteger();
        EventProcessor.getInstance().subscribe( ContractTariffChangedEvent.class, e -> {
            if( e.getContractId() == contractId ) {
                changed.incrementAndGet();
            }
        } );
        // The veto hits only a record that replaces another, so creating the first record passes
        // and only the change is refused.
        EventProcessor.getInstance().subscribe( ContractTariffBeforeUpdateEvent.class, e -> {
            if( e.getContractId() == contractId && e.getContractTariff().getReplacedFromContractTariffId() > 0 ) {
                e.setError( "Смена тарифа запрещена" );
            }
        } );

        TariffPlan plan = new TariffPlan();
        plan.setTitle( "План" );
        // A plan and a group are created so that the contract tariff and the change data refer to
        // existing ids.
        int planId = port( TariffService.class ).tariffPlanUpdate( plan );
        TariffGroup group = new TariffGroup();
        group.setTitle( "Группа" );
        group.setPlanList( List.of( new TariffGroupTariff( planId, null, null ) ) );
        int groupId = port( TariffService.class ).tariffGroupUpdate( group );

        ContractTariffService service = port( ContractTariffService.class );
        int fromId = service.contractTariffUpdate( ContractTariff.builder().setContractId( contractId )
            .setPeriod( new Period( TODAY.minusDays( 30 ), null ) ).setTariffPlanId( planId ).setTariffGroupId( groupId ).build() );
        // Creating the record fires one after-commit change event.
        assertEquals( 1, changed.get() );

        ContractTariffChangeData data = new ContractTariffChangeData( fromId, groupId, planId, date( 10 ), null );
        BGException e = assertThrows( BGException.class, () -> service.contractTariffChangeByCustomer( contractId, data ) );
        assertEquals( "Смена тарифа запрещена", e.getMessage() );
        // The old record's end date is still null and the counter is still 1, so closing it was
        // rolled back together with the vetoed insert and no after-commit event fired.
        assertNull( service.contractTariffGet( fromId ).getPeriod().getDateTo() );
        assertEquals( 1, changed.get() );
    }

    @Test
    void setupValueIsReadBackBySetupAndModuleSetup()
        throws Exception
    {
        String key = "container.test.key";
        try( Connection con = db() ) {
            ServerUtils.setSetupValue( con, key, "один" );
            // The second write overwrites the first value under the same key.
            ServerUtils.setSetupValue( con, key, "два" );
        }
        assertEquals( "два", Setup.getSetup().get( key ) );
        // Module 0 sees the global value, module 7 has nothing and falls back to the default, and
        // setting module 7 later leaves the global value unchanged.
        assertEquals( "два", Setup.getSetup().getModuleSetup( 0 ).get( key, "нет" ) );
        assertEquals( "нет", Setup.getSetup().getModuleSetup( 7 ).get( key, "нет" ) );
        setSetup( 7, key, "модуль" );
        assertEquals( "модуль", Setup.getSetup().getModuleSetup( 7 ).get( key ) );
        assertEquals( "два", Setup.getSetup().get( key ) );
    }

    @Test
    void closedPeriodRefusesChangesReachingIntoIt()
        throws Exception
    {
        // The closed date is cleared first so that a record starting 30 days back can be created.
        setSetup( 0, ClosedDateChecker.CLOSED_PERIOD_DATE, null );
        ContractTariffService service = port( ContractTariffService.class );
        int id = service.contractTariffUpdate( ContractTariff.builder().setContractId( 990302 )
            .setPeriod( new Period( TODAY.minusDays( 30 ), null ) ).build() );

        setSetup( 0, ClosedDateChecker.CLOSED_PERIOD_DATE, TODAY.minusDays( 10 ).toString() );
        ContractTariff tariff = service.contractTariffGet( id );
        tariff.getPeriod().setLocalDateTo( TODAY.minusDays( 15 ) );
        // With days up to TODAY-10 closed, moving the end to TODAY-15 falls inside the closed
        // period and is refused.
        BGException e = assertThrows( BGException.class, () -> service.contractTariffUpdate( tariff ) );
        assertTrue( e.getMessage().contains( "закрытом периоде" ), e.getMessage() );
        tariff.getPeriod().setLocalDateTo( TODAY.plusDays( 5 ) );
        // An end of TODAY+5 is accepted even though the unchanged start TODAY-30 lies in the
        // closed period, but deleting the record is refused.
        service.contractTariffUpdate( tariff );
        assertThrows( BGException.class, () -> service.contractTariffDelete( id ) );

        // Clearing the closed date lets the delete through, so no record is left behind.
        setSetup( 0, ClosedDateChecker.CLOSED_PERIOD_DATE, null );
        service.contractTariffDelete( id );
    }

    @Test
    void closedPeriodRules()
    {
        Calendar closed = Calendar.getInstance();
        closed.setTime( date( 0 ) );
        // The closed date is today: a new start on day 0 is refused, so the closed day itself
        // counts as closed, while a start on day 1 passes.
        assertThrows( BGMessageException.class, () -> checkDatesForUpdate( closed, null, null, date( 0 ), null ) );
        assertDoesNotThrow( () -> checkDatesForUpdate( closed, null, null, date( 1 ), null ) );
        // Stretching a period from days -9..-2 to -9..3 is refused, since both the old and the new
        // period lie partly in the closed range.
        assertThrows( BGMessageException.class, () -> checkDatesForUpdate( closed, date( -9 ), date( -2 ), date( -9 ), date( 3 ) ) );
        // The two-date form refuses a period from day -1 to day 5, because its start is before the
        // closed date.
        assertThrows( BGMessageException.class, () -> checkDatesForUpdate( closed, date( -1 ), date( 5 ) ) );
        // An end date before the start date is refused by checkPeriod.
        assertThrows( BGMessageException.class, () -> ServerUtils.checkPeriod( date( 2 ), date( 1 ) ) );
    }

    private static Date date( int days )
    {
        // Today shifted by the given number of days, as a java.util.Date for the APIs that take
        // Date.
        return TimeUtils.convertLocalDateToDate( TODAY.plusDays( days ) );
    }
}
