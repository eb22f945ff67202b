/*
 * Drives the tariff service port against the test database. It covers saving, searching, filtering
 * and deleting plans, groups with dated plan entries, and tariff variables with dated values and
 * change events. It also covers the label tree and the module list. Each test makes its own rows
 * with distinct titles so its checks can pick them out of shared data. Setup rows and the checks
 * of what deletions leave go through direct JDBC or the plan DAO. The plan helper stores the
 * returned id on the plan, so saving the same object again updates it.
 */
package ru.seltevo.bgbilling.kernel.tariff;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import ru.seltevo.bgbilling.ServerTestBase;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.*;
import ru.seltevo.bgbilling.kernel.tariff.common.event.TariffVarModifiedEvent;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffPlanDao;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

class TariffServiceTest
    extends ServerTestBase
{
    private final TariffService service = port( TariffService.class );

    /**
     * Stores the assigned id on the plan, so saving it again is an update that returns the same
     * id.
     */
    private TariffPlan plan( String title, int face, List<Integer> labelIds, String titleFilter )
        throws BGException
    {
        TariffPlan plan = new TariffPlan();
        plan.setTitle( title );
        plan.setFilterFace( face );
        plan.setFilterContractLabelIds( labelIds );
        plan.setFilterContractTitle( titleFilter );
        plan.setId( service.tariffPlanUpdate( plan ) );
        return plan;
    }

    private static Date day( int d )
    {
        // Day d of January 2030, converted through the project's LocalDate-to-Date helper.
        return TimeUtils.convertLocalDateToDate( LocalDate.of( 2030, 1, d ) );
    }

    /** A refused call: the message reaches the caller (as a BGException or a SOAP fault). */
    private static void fails( String text, Executable call )
    {
        String message = assertThrows( Exception.class, call ).getMessage();
        assertTrue( message.contains( text ), message );
    }

    private static List<Integer> ids( List<TariffPlan> plans )
    {
        return plans.stream().map( TariffPlan::getId ).toList();
    }

    @Test
    void plans()
        throws Exception
    {
        int a = plan( "srch-b", 0, List.of(), null ).getId();
        TariffPlan b = plan( "srch-a", 0, List.of( 3, 4 ), "^ООО" );
        int c = plan( "srch-c", 0, List.of(), null ).getId();
        b.setTitle( "srch-d" );
        assertEquals( b.getId(), service.tariffPlanUpdate( b ) );
        TariffPlan got = service.tariffPlanGet( b.getId() );
        assertEquals( "srch-d", got.getTitle() );
        assertEquals( List.of( 3, 4 ), got.getFilterContractLabelIds() );
        // Every saved plan gets a tariff tree.
        assertTrue( got.getTreeId() > 0 );

        TariffPlanSearchParameters params = new TariffPlanSearchParameters();
        params.setTitle( "srch-" );
        // Sorted by title descending, the matches are srch-d, srch-c and srch-b. Page 1 of size 2
        // holds b and c, while the record count covers all three.
        SearchResult<TariffPlan> page1 = service.searchTariffPlans( params, new String[] { "title desc" }, new Page( 1, 2 ) );
        assertEquals( 3, page1.getPage().getRecordCount() );
        assertEquals( List.of( b.getId(), c ), ids( page1.getList() ) );
        assertEquals( List.of( a ), ids( service.searchTariffPlans( params, new String[] { "title desc" }, new Page( 2, 2 ) ).getList() ) );
        // A sort term with text beyond a column and a direction is refused.
        fails( "Неверная сортировка", () -> service.searchTariffPlans( params, new String[] { "title; drop" }, new Page( 1, 2 ) ) );

        assertTrue( ids( service.tariffPlanList( null, null, null ) ).containsAll( List.of( a, b.getId(), c ) ) );
        assertTrue( service.tariffPlanTitles().stream().anyMatch( t -> t.getId() == a && t.getTitle().equals( "srch-b" ) ) );
        // The title filter must compile as a pattern, and "[" does not.
        fails( "Неверный шаблон", () -> plan( "bad", 0, List.of(), "[" ) );

        service.tariffPlanDelete( c );
        assertNull( service.tariffPlanGet( c ) );
    }

    /** getTariffPlanList: person type, contract labels (one in common), title pattern; the default plan always. */
    @Test
    void planFilters()
        throws Exception
    {
        int any = plan( "f-any", 0, List.of(), null ).getId();
        int face = plan( "f-face", 2, List.of(), null ).getId();
        int label = plan( "f-label", 0, List.of( 5, 6 ), null ).getId();
        int title = plan( "f-title", 0, List.of(), "^ООО" ).getId();
        List<Integer> mine = List.of( any, face, label, title );

        // Label 7 shares nothing with 5 and 6, face 0 fails f-face's filter 2, and "ИП Иванов"
        // fails ^ООО, so only f-any passes.
        List<Integer> none = new ArrayList<>( ids( service.tariffPlanList( List.of( 7 ), 0, "ИП Иванов" ) ) );
        // Other tests' plans are in the table, so only this test's ids are compared.
        none.retainAll( mine );
        assertEquals( List.of( any ), none );
        // Label 6 is shared, face 1 passes f-face, and the title matches ^ООО, so all four pass.
        List<Integer> all = new ArrayList<>( ids( service.tariffPlanList( List.of( 6, 7 ), 1, "ООО Ромашка" ) ) );
        assertTrue( all.containsAll( mine ) );
        // Null labels and a null title skip those filters.
        assertTrue( ids( service.tariffPlanList( null, 1, null ) ).containsAll( mine ) );
        try( Connection con = db() ) {
            // The title plan is passed as the default, so it is kept although "ИП" fails its
            // pattern. An empty label list shares nothing with f-label, so f-label drops out.
            List<Integer> found = ids( new TariffPlanDao( con ).getTariffPlanList( title, List.of(), -1, "ИП" ) );
            assertTrue( found.containsAll( List.of( any, face, title ) ) && !found.contains( label ) );
        }
    }

    @Test
    void groups()
        throws Exception
    {
        int p1 = plan( "g-1", 0, List.of(), null ).getId();
        int p2 = plan( "g-2", 0, List.of(), null ).getId();
        TariffGroup group = new TariffGroup();
        group.setTitle( "grp" );
        group.setTransferMode( 2 );
        group.getPlanList().add( new TariffGroupTariff( p1, day( 1 ), day( 10 ) ) );
        group.getPlanList().add( new TariffGroupTariff( p2, day( 5 ), null ) );
        int id = service.tariffGroupUpdate( group );
        TariffGroup got = service.tariffGroupGet( id );
        assertEquals( 2, got.getTransferMode() );
        // The first entry keeps its end date, and the second entry has none.
        assertEquals( day( 10 ), got.getPlanList().get( 0 ).getDate2() );
        assertNull( got.getPlanList().get( 1 ).getDate2() );

        got.setTitle( "grp2" );
        // Saving after removing an entry leaves the group with one plan.
        got.getPlanList().remove( 0 );
        service.tariffGroupUpdate( got );
        assertTrue( service.tariffGroupList().stream().anyMatch( g -> g.getId() == id && g.getTitle().equals( "grp2" ) && g.getPlanList().size() == 1 ) );
        got.getPlanList().add( new TariffGroupTariff( p1, day( 10 ), day( 1 ) ) );
        // An entry ending before it starts is refused, and the stored group stays unchanged.
        fails( "раньше", () -> service.tariffGroupUpdate( got ) );
        assertEquals( 1, service.tariffGroupGet( id ).getPlanList().size() );

        service.tariffGroupDelete( id );
        assertNull( service.tariffGroupGet( id ) );
    }

    @Test
    void vars()
        throws Exception
    {
        List<Integer> events = new ArrayList<>();
        // Collects the var id of each modification event.
        EventProcessor.getInstance().subscribe( TariffVarModifiedEvent.class, e -> events.add( e.getTariffVarId() ) );
        // Answers option-item queries with one item that carries the passed id.
        EventProcessor.getInstance().registerQuery( "tariffVarListOptionItems", "tariff-test", args -> List.of( new IdTitle( (Integer)args[0], "opt" ) ) );
        int p = plan( "v-1", 0, List.of(), null ).getId();
        TariffVar var = new TariffVar();
        var.setTariffPlanId( p );
        var.setType( TariffVarType.INT );
        var.setCode( "speed" );
        int id = service.tariffVarUpdate( var );
        // var never gets the returned id, so this save leaves the first var alone. It keeps the
        // code "speed" and remains the plan's only INT var.
        var.setType( TariffVarType.STRING );
        var.setCode( "name" );
        service.tariffVarUpdate( var );
        assertEquals( "speed", service.tariffVarGet( id ).getCode() );
        assertEquals( List.of( id ), service.tariffVars( TariffVarType.INT, List.of( p ) ).stream().map( TariffVar::getId ).toList() );

        TariffVarValue value = new TariffVarValue();
        value.setTariffVarId( id );
        for( int d = 1; d <= 3; d++ ) {
            value.setDate( day( d ) );
            value.setValue( "v" + d );
            service.tariffVarValueSet( value );
        }
        // Setting day 3 again replaces its value, so the record count stays at three.
        value.setValue( "v3b" );
        service.tariffVarValueSet( value );
        SearchResult<TariffVarValue> values = service.tariffVarValues( id, new Page( 1, 2 ) );
        assertEquals( 3, values.getPage().getRecordCount() );
        // Values come newest first: v3b, then v2.
        assertEquals( List.of( "v3b", "v2" ), values.getList().stream().map( TariffVarValue::getValue ).toList() );
        assertEquals( 1, service.tariffVarValueDelete( value ) );
        value.setTariffVarId( -1 );
        // A value for an unknown var is refused.
        fails( "не найдена", () -> service.tariffVarValueSet( value ) );

        // Deleting the var also removes its values, as the count below shows.
        assertEquals( 1, service.tariffVarDelete( id ) );
        assertNull( service.tariffVarGet( id ) );
        try( Connection con = db(); Statement st = con.createStatement();
             ResultSet rs = st.executeQuery( "SELECT COUNT(*) FROM tariff_var_value WHERE var_id=" + id ) ) {
            rs.next();
            assertEquals( 0, rs.getInt( 1 ) );
        }
        // Four value sets, the value delete and the var delete make at least six events.
        assertTrue( events.stream().filter( e -> e == id ).count() >= 6 );

        // The inet_option type is answered by the query registered above, while int has no items.
        assertTrue( service.tariffVarListItems( 9, "inet_option" ).stream().anyMatch( i -> i.getId() == 9 && i.getTitle().equals( "opt" ) ) );
        assertTrue( service.tariffVarListItems( 9, "int" ).isEmpty() );
    }

    @Test
    void labels()
        throws Exception
    {
        TariffLabelItem root = new TariffLabelItem();
        root.setTitle( "root" );
        root.setId( service.updateTariffLabelTreeItem( root ) );
        TariffLabelItem child = new TariffLabelItem();
        child.setParentId( root.getId() );
        child.setTitle( "child" );
        child.setId( service.updateTariffLabelTreeItem( child ) );
        child.setTitle( "child2" );
        service.updateTariffLabelTreeItem( child );
        // A null item is not saved and returns -1.
        assertEquals( -1, service.updateTariffLabelTreeItem( null ) );
        child.setTitle( " " );
        fails( "Не указано название", () -> service.updateTariffLabelTreeItem( child ) );

        int p = plan( "l-1", 0, List.of(), null ).getId();
        // The duplicate child is stored once.
        service.setTariffLabelTreeItemList( p, List.of( child, child ) );
        assertEquals( Set.of( child.getId() ), service.getTariffLabelIds( p ) );
        List<TariffLabelItem> items = service.getTariffLabelTreeItemList( p );
        // The tree marks the plan's selected item and shows the renamed title.
        assertTrue( items.stream().anyMatch( i -> i.getId() == child.getId() && i.isSelected() && i.getTitle().equals( "child2" ) ) );
        assertTrue( items.stream().anyMatch( i -> i.getId() == root.getId() && !i.isSelected() ) );
        assertEquals( List.of( p ), ids( service.getTariffListByLabelId( child.getId() ) ) );
        // Removing root also removes child and its plan link.
        service.removeTariffLabelTreeItem( root.getId() );
        assertTrue( service.getTariffLabelIds( p ).isEmpty() );
        assertTrue( service.getTariffLabelTreeItemList( 0 ).stream().noneMatch( i -> i.getId() == child.getId() ) );

        int tree = service.tariffPlanGet( p ).getTreeId();
        try( Connection con = db(); Statement st = con.createStatement() ) {
            // Modules are inserted directly with fixed ids. Only 9401 has a tariff tree, so only
            // 9401 is listed.
            st.executeUpdate( "INSERT INTO module SET id=9401, name='tmod', title='Модуль'" );
            st.executeUpdate( "INSERT INTO module SET id=9402, name='tmod2', title='Другой'" );
            st.executeUpdate( "INSERT INTO tariff_module_tree SET tree_id=" + tree + ", module_id=9401" );
        }
        List<IdTitle> modules = service.tariffModulesList();
        assertTrue( modules.stream().anyMatch( m -> m.getId() == 9401 && m.getTitle().equals( "Модуль" ) ) );
        assertTrue( modules.stream().noneMatch( m -> m.getId() == 9402 ) );
    }
}
