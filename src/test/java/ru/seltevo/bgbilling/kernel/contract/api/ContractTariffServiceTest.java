/*
 * Exercises the contract tariff service against the test database. It covers tariff records,
 * customer plan changes and their cancellation, group transfer modes, and plan filtering by
 * contract attributes. It also covers tariff variables and counters, personal tariffs, module
 * lists and the tariff master. The one-time setup builds four plans and two groups through the
 * tariff service and subscribes a before-update listener; every test shares the ids it stores.
 * Each test then makes its own contracts with direct SQL and calls the service port. Tests that
 * change a setup key set it back to null before returning, so later tests see the defaults.
 */
package ru.seltevo.bgbilling.kernel.contract.api;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.*;
import java.time.*;
import java.util.*;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import ru.seltevo.bgbilling.ServerTestBase;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.*;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffMasterDataParam.Mode;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.*;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.*;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.bgbilling.kernel.tariff.server.event.ContractTariffBeforeUpdateEvent;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Period;

class ContractTariffServiceTest
    extends ServerTestBase
{
    static ContractTariffService s;
    static TariffService t;
    static LocalDate today = LocalDate.now();
    /**
     * Made once in init: p1..p4 carry face filters 0, 2, 1 and 0, with label 7 on p2 and label 8
     * on p4. g1 holds p1 and p2, and g2 holds p3, both in transfer mode 1 with 3 days forward.
     */
    static int p1, p2, p3, p4, g1, g2;

    @BeforeAll
    static void init() throws Exception
    {
        s = port( ContractTariffService.class );
        t = port( TariffService.class );
        p1 = plan( 0 );
        p2 = plan( 2, 7 );
        p3 = plan( 1 );
        p4 = plan( 0, 8 );
        g1 = group( 1, 3, p1, p2 );
        g2 = group( 1, 3, p3 );
        // Any record saved with the comment "veto" gets an error before the update, so
        // contractTariffs can check that the error text reaches the caller.
        EventProcessor.getInstance().subscribe( ContractTariffBeforeUpdateEvent.class, e -> {
            if( "veto".equals( e.getContractTariff().getComment() ) ) e.setError( "Запрещено" );
        } );
    }

    /**
     * Statements starting with the exact prefix SELECT return 1 if they yield a row and 0
     * otherwise. Other statements return the first generated key, or 0 when there is none, as with
     * link-table inserts.
     */
    static int ins( String sql, Object... params ) throws Exception
    {
        try( Connection con = db(); PreparedStatement ps = con.prepareStatement( sql, Statement.RETURN_GENERATED_KEYS ) ) {
            // JDBC parameters are numbered from 1, hence i + 1.
            for( int i = 0; i < params.length; i++ ) ps.setObject( i + 1, params[i] );
            if( sql.startsWith( "SELECT" ) ) return ps.executeQuery().next() ? 1 : 0;
            ps.executeUpdate();
            ResultSet rs = ps.getGeneratedKeys();
            return rs.next() ? rs.getInt( 1 ) : 0;
        }
    }

    static void fails( String text, Executable call )
    {
        // An empty text matches any message, which is how contractTariffs accepts any refusal.
        assertTrue( assertThrows( Exception.class, call ).getMessage().contains( text ) );
    }

    /**
     * Inserts a contract with the given person_type, links it to each label, and returns the
     * contract id.
     */
    static int contract( int face, int... labels ) throws Exception
    {
        int id = ins( "INSERT INTO contract (title, person_type) VALUES ('Д', ?)", face );
        for( int l : labels ) ins( "INSERT INTO contract_label_link VALUES (?,?)", id, l );
        return id;
    }

    /**
     * Saves a used plan with the given face filter and contract label filter, and returns the id
     * the service assigns.
     */
    static int plan( int face, Integer... labels ) throws Exception
    {
        TariffPlan p = new TariffPlan();
        p.setTitle( "План" );
        p.setUsed( true );
        p.setFilterFace( face );
        p.setFilterContractLabelIds( Arrays.asList( labels ) );
        return t.tariffPlanUpdate( p );
    }

    /**
     * Each plan enters the group with null date bounds.
     */
    static int group( int mode, int days, int... plans ) throws Exception
    {
        TariffGroup g = new TariffGroup();
        g.setTitle( "Группа" );
        g.setTransferMode( mode );
        g.setDaysForward( days );
        for( int p : plans ) g.getPlanList().add( new TariffGroupTariff( p, null, null ) );
        return t.tariffGroupUpdate( g );
    }

    /**
     * A null end date leaves the record open-ended.
     */
    static int ct( int contractId, int planId, int groupId, LocalDate from, LocalDate to, String comment ) throws Exception
    {
        return s.contractTariffUpdate( ContractTariff.builder().setContractId( contractId ).setTariffPlanId( planId ).setTariffGroupId( groupId )
            .setPeriod( new Period( from, to ) ).setComment( comment ).build() );
    }

    /**
     * The effective date is local midnight, days from today. The group is always g1, so any target
     * plan outside g1 is refused.
     */
    static void change( int c, int from, int to, int days ) throws Exception
    {
        Date date = Date.from( today.plusDays( days ).atStartOfDay( ZoneId.systemDefault() ).toInstant() );
        s.contractTariffChangeByCustomer( c, new ContractTariffChangeData( from, g1, to, date, "" ) );
    }

    static List<LocalDate> lds( List<Date> dates )
    {
        // Uses the same system zone as change, so dates round-trip to the same LocalDate.
        return dates.stream().map( a -> a.toInstant().atZone( ZoneId.systemDefault() ).toLocalDate() ).toList();
    }

    static List<Integer> ids( List<IdTitle> list )
    {
        return list.stream().map( IdTitle::getId ).toList();
    }

    @Test
    void contractTariffs() throws Exception
    {
        int c = contract( 0 );
        int a = ct( c, p1, 0, today.minusDays( 10 ), null, "" );
        int b = ct( c, p2, 0, today.minusDays( 30 ), today.minusDays( 11 ), "" );
        // Only a is in force today: b ended eleven days ago.
        assertEquals( List.of( a ), s.contractTariffList( c, today, 0, 0 ).stream().map( ContractTariff::getId ).toList() );
        assertEquals( today.minusDays( 11 ), s.contractTariffGet( b ).getPeriod().getLocalDateTo() );
        // An end date before the start date is refused.
        fails( "", () -> ct( c, p1, 0, today, today.minusDays( 1 ), "" ) );
        fails( "Запрещено", () -> ct( c, p1, 0, today, null, "veto" ) );
        // The personal tariff is listed among the entries next to the ordinary records.
        s.personalTariffUpdate( c, new PersonalTariff( 0, c, 0, "Перс", new GregorianCalendar(), null ) );
        List<ContractTariffEntry> entries = s.contractTariffEntryList( c, new Date(), 0, 0 );
        assertEquals( List.of( a ), entries.stream().filter( e -> !e.isPersonal() ).map( ContractTariffEntry::getId ).toList() );
        assertEquals( "Перс", entries.stream().filter( ContractTariffEntry::isPersonal ).findFirst().get().getTitle() );
        s.contractTariffDelete( b );
        // The period is closed up to five days ago. This refuses a record starting seven days back
        // and the deletion of a, which began ten days back. A record starting today is still
        // accepted.
        setSetup( 0, "closed.period.date", today.minusDays( 5 ).toString() );
        fails( "закрыт", () -> ct( c, p1, 0, today.minusDays( 7 ), null, "" ) );
        fails( "закрыт", () -> s.contractTariffDelete( a ) );
        ct( c, p1, 0, today, null, "" );
        setSetup( 0, "closed.period.date", null );
        // With no date filter, both of c's remaining records appear: a and today's record, since b
        // was deleted.
        assertEquals( 2, s.contractTariffList( c, null, 0, 0 ).size() );
    }

    @Test
    void changeAndCancel() throws Exception
    {
        int c = contract( 0 );
        int a = ct( c, p1, g1, today.minusDays( 10 ), null, "" );
        // The map is keyed by record id and offers the other plan of g1.
        assertEquals( List.of( p2 ), s.contractTariffChangeAvailableMap( c ).getMap().get( a ) );
        // With mode 1 and 3 days forward, three daily dates from today are offered.
        assertEquals( List.of( today, today.plusDays( 1 ), today.plusDays( 2 ) ), lds( s.contractTariffChangeAvailableDateList( c, g1, p1, p2 ) ) );
        fails( "Целевой тариф не из указанной группы", () -> change( c, a, p3, 1 ) );
        // A change effective tomorrow ends a today and adds a replacement record that points back
        // to a.
        change( c, a, p2, 1 );
        assertEquals( today, s.contractTariffGet( a ).getPeriod().getLocalDateTo() );
        ContractTariffEntry b = s.contractTariffEntryList( c, null, 0, 0 ).stream().filter( e -> e.getId() != a ).findFirst().get();
        // The replacement is found as the entry whose id is not a.
        assertTrue( b.isCanCancel() );
        assertEquals( a, b.getReplacedFromContractTariffId() );
        // Cancelling reopens a and removes the replacement.
        s.contractTariffCancelByCustomer( c, b.getId() );
        assertNull( s.contractTariffGet( a ).getPeriod().getDateTo() );
        assertNull( s.contractTariffGet( b.getId() ) );
        // a change from the old record's own start leaves it empty: it goes
        change( c, a, p2, -10 );
        assertNull( s.contractTariffGet( a ) );
        // The record created by the change is the one in force today.
        assertEquals( p2, s.contractTariffList( c, today, 0, 0 ).get( 0 ).getTariffPlanId() );
    }

    @Test
    void transferModes() throws Exception
    {
        // Mode 4 with 2 days offers tomorrow as its first date.
        assertEquals( today.plusDays( 1 ), dates( 4, 2 ).get( 0 ) );
        // Mode 2 offers a Monday after today and within two weeks.
        LocalDate monday = dates( 2, 8 ).get( 0 );
        assertTrue( monday.getDayOfWeek() == DayOfWeek.MONDAY && monday.isAfter( today ) && monday.isBefore( today.plusDays( 15 ) ) );
        // any other mode: from the first of next month, a month a step
        assertEquals( List.of( today.plusMonths( 1 ).withDayOfMonth( 1 ) ), dates( 3, 20 ) );
    }

    static List<LocalDate> dates( int mode, int days ) throws Exception
    {
        // Each call makes a fresh group of the mode holding only p1, and asks for dates to change
        // from plan 0 to p1.
        return lds( s.contractTariffChangeAvailableDateList( 0, group( mode, days, p1 ), 0, p1 ) );
    }

    @Test
    void plansByParamAndGroups() throws Exception
    {
        // c has face 1 and label 7. c2 has face 0 and one record, a, on p1.
        int c = contract( 1, 7 ), c2 = contract( 0 ), a = ct( c2, p1, 0, today, null, "" );
        assertEquals( 1, port( ContractService.class ).contractGet( c ).getPersonType() );
        // Without contract filtering and with group 0, all four plans are expected.
        assertTrue( ids( s.contractTariffListByParam( c, 0, -1, true, false, 0 ) ).containsAll( List.of( p1, p2, p3, p4 ) ) );
        // Group g1 narrows the list to its plans, in group order.
        assertEquals( List.of( p1, p2 ), ids( s.contractTariffListByParam( c, 0, -1, true, false, g1 ) ) );
        s.contractTariffGroupSet( c, g2 );
        // Group -1 stands for the contract's own group, which is now g2.
        assertEquals( List.of( p3 ), ids( s.contractTariffListByParam( c, 0, -1, true, false, -1 ) ) );
        // face (legal) and label 7 admit p1 and p2, not p3 (natural) nor p4 (label 8)
        List<Integer> filtered = ids( s.contractTariffListByParam( c, 0, -1, true, true, 0 ) );
        assertTrue( filtered.containsAll( List.of( p1, p2 ) ) && !filtered.contains( p3 ) && !filtered.contains( p4 ) );
        // Mode "group" sets the contract group of each listed contract. Mode "tariff" regroups
        // that contract's records on plan p1.
        s.groupOperationSetTariffGroup( c + "," + c2, "group", 0, g1 );
        assertEquals( g1, s.contractTariffGroupGet( c2 ).getTariffGroupId() );
        s.groupOperationSetTariffGroup( "" + c2, "tariff", p1, g2 );
        assertEquals( g2, s.contractTariffGet( a ).getTariffGroupId() );
        List<Integer> groups = s.contractTariffGroupList( c ).stream().map( TariffGroup::getId ).toList();
        // The list starts with -1, then 0, then real groups.
        assertTrue( groups.indexOf( -1 ) == 0 && groups.indexOf( 0 ) == 1 && groups.contains( g1 ) );
        // With "noSet", only one entry remains.
        setSetup( 0, "contract.tariff.group", "noSet" );
        assertEquals( 1, s.contractTariffGroupList( c ).size() );
        setSetup( 0, "contract.tariff.group", null );
    }

    @Test
    void varsAndCounters() throws Exception
    {
        int a = ct( contract( 0 ), p1, 0, today, null, "" );
        s.contractTariffVarUpdate( new ContractTariffVar( a, 1, "10" ) );
        s.contractTariffVarUpdate( new ContractTariffVar( a, 2, "20" ) );
        // Saving var 1 again replaces its value. Deleting var 2 then leaves only "11".
        s.contractTariffVarUpdate( new ContractTariffVar( a, 1, "11" ) );
        s.contractTariffVarDelete( new ContractTariffVar( a, 2, null ) );
        assertEquals( List.of( "11" ), s.contractTariffVars( a ).stream().map( ContractTariffVar::getValue ).toList() );
        int m = ins( "INSERT INTO module (name, title) VALUES ('cnt', 'Счётчики')" );
        int mt = ins( "INSERT INTO tariff_module_tree (tree_id, module_id) VALUES (?,?)", t.tariffPlanGet( p1 ).getTreeId(), m );
        String node = "INSERT INTO tariff_tree_node (mtree_id, parent_id, type, data) VALUES (?,?,?,?)";
        // Inner calls run first, so each node gets its parent's id: range Трафик, then day, then
        // range Ночь.
        ins( node, mt, ins( node, mt, ins( node, mt, 0, "range", "Трафик" ), "day", "" ), "range", "Ночь" );
        List<ContractTariffCounter> counters = s.contractTariffCounters( a );
        // Both range nodes become counters in tree order, and the day node does not.
        assertEquals( List.of( "Трафик", "Ночь" ), counters.stream().map( ContractTariffCounter::getTitle ).toList() );
        assertEquals( List.of( TariffCounterType.CONTRACT, m ), List.of( counters.get( 0 ).getCounterType(), counters.get( 0 ).getModuleId() ) );
    }

    @Test
    void personalTariffs() throws Exception
    {
        // The tree is inserted directly and linked to module 1.
        int c = contract( 0 ), tree = ins( "INSERT INTO tariff_tree (title) VALUES ('П')" );
        ins( "INSERT INTO tariff_module_tree (tree_id, module_id) VALUES (?, 1)", tree );
        int a = s.personalTariffUpdate( c, new PersonalTariff( 0, c, tree, "Перс", new GregorianCalendar(), null ) );
        // This record points at a tree id that has no row.
        int b = s.personalTariffUpdate( c, new PersonalTariff( 0, c, 999999, "Без дерева", null, null ) );
        assertEquals( 2, s.personalTariffList( c ).size() );
        assertEquals( "Перс", s.personalTariffGet( a ).getTitle() );
        // Deleting a also drops its tree's module and contract link rows, as the query below
        // checks.
        s.personalTariffDelete( c, a );
        String q = "SELECT 1 FROM tariff_module_tree WHERE tree_id=? UNION SELECT 1 FROM contract_tree_link WHERE tree_id=?";
        assertEquals( 0, ins( q, tree, tree ) );
        assertNull( s.personalTariffGet( a ) );
        // The refusal names the missing tree, and b stays in place.
        fails( "999999", () -> s.personalTariffDelete( c, b ) );
        assertNotNull( s.personalTariffGet( b ) );
    }

    @Test
    void tariffModules() throws Exception
    {
        int c = contract( 0 ), inet = 0;
        String pkg = "ru.seltevo.bgbilling.kernel.contract.api.testmod.";
        for( String m : new String[] { "inet", "pay", "bill", "lost" } ) {
            // bill shares inet's package. Only the first module, inet, is expected in the list.
            int id = ins( "INSERT INTO module (name, title, package_server) VALUES (?, 'М', ?)", m, pkg + ( m.equals( "bill" ) ? "inet" : m ) );
            ins( "INSERT INTO contract_module VALUES (?,?)", c, id );
            // Keeps the id of the first inserted module, inet.
            inet = inet == 0 ? id : inet;
        }
        assertEquals( List.of( inet ), ids( s.contractTariffModuleList( c ) ) );
    }

    @Test
    void master() throws Exception
    {
        // c has face 1 and label 7. Its default group gd holds only p2.
        int c = contract( 1, 7 ), gd = group( 1, 3, p2 );
        s.contractTariffGroupSet( c, gd );
        // a is on p4 in g1 with a comment, b is on p4 with group -1, and x is on plan 999999,
        // which has no plan row.
        int a = ct( c, p4, g1, today, null, "к" ), b = ct( c, p4, -1, today, null, "" ), x = ct( c, 999999, 0, today, null, "" );
        ContractTariffMasterDataParam param = new ContractTariffMasterDataParam( c, 0, Mode.NEW, "noSelect" );
        assertEquals( List.of( "tariffGroup", "tariffGroupDefault", "noSelect" ), s.contractTariffMasterFilters( param ).stream().map( KeyValue::getKey ).toList() );
        ContractTariffMasterData data = md( c, 0, Mode.NEW, "noSelect" );
        List<Integer> tariffs = ids( data.getTariffs() );
        // A new record with noSelect offers the plans that pass c's filters: p1 and p2, but not p3
        // or p4.
        assertTrue( tariffs.containsAll( List.of( p1, p2 ) ) && !tariffs.contains( p3 ) && !tariffs.contains( p4 ) );
        // The new record is bound to c, and the group choices begin with -1 and 0.
        assertEquals( List.of( c, -1, 0 ), List.of( data.getContractTariff().getContractId(), data.getTariffGroups().get( 0 ).getId(), data.getTariffGroups().get( 1 ).getId() ) );
        // Editing puts the record's own plan first and then its group's plans. For a that is g1;
        // for b, whose group is -1, it is the default gd.
        assertEquals( List.of( p4, p1, p2 ), tariffs( c, a, "tariffGroup" ) );
        assertEquals( List.of( p4, p2 ), tariffs( c, b, "tariffGroup" ) );
        // tariffGroupDefault uses gd whatever the record's group.
        assertEquals( List.of( p4, p2 ), tariffs( c, a, "tariffGroupDefault" ) );
        // An unknown key offers only the record's own plan, even one that has no plan row.
        assertEquals( List.of( 999999 ), tariffs( c, x, "other" ) );
        ContractTariff copy = md( c, a, Mode.COPY, "noSelect" ).getContractTariff();
        // COPY clears the id, links back to a, and keeps the plan and the comment.
        assertEquals( List.of( 0, a, p4, "к" ), List.of( copy.getId(), copy.getReplacedFromContractTariffId(), copy.getTariffPlanId(), copy.getComment() ) );
        // CHANGE keeps the link but blanks the comment.
        assertEquals( "", md( c, a, Mode.CHANGE, "noSelect" ).getContractTariff().getComment() );
        // The handler class named in setup replaces the default filters and the no-set group
        // title.
        setSetup( 0, "contract.tariff.master.class", "ru.seltevo.bgbilling.kernel.contract.api.testmod.TestMasterHandler" );
        assertEquals( "Свой", s.contractTariffMasterFilters( param ).get( 0 ).getValue() );
        assertEquals( "Свой", md( c, b, Mode.EDIT, "tariffGroup" ).getTariffGroups().get( 1 ).getTitle() );
        setSetup( 0, "contract.tariff.master.class", null );
    }

    static ContractTariffMasterData md( int c, int id, Mode mode, String key ) throws Exception
    {
        return s.contractTariffMasterDataGet( new ContractTariffMasterDataParam( c, id, mode, key ) );
    }

    static List<Integer> tariffs( int c, int id, String key ) throws Exception
    {
        return ids( md( c, id, Mode.EDIT, key ).getTariffs() );
    }
}
