package ru.seltevo.bgbilling.kernel.tariff.server.bean;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlanSearchParameters;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.SearchResult;

/**
 * Tariff plans (table tariff_plan), their contract filters and the module trees of their tariff
 * trees (tariff_tree, tariff_module_tree).
 */
public class TariffPlanDao
    extends TariffBaseDao
    implements Directory<TariffPlan>
{
    /**
     * Sort names are put into the SQL text, so only these keys are accepted; any other name is
     * rejected in searchTariffPlans.
     */
    private static final Map<String, String> SORT_COLUMNS = Map.of( "id", "id", "title", "title", "used", "used" );

    public TariffPlanDao( Connection con )
    {
        super( con );
    }

    private TariffPlan map( ResultSet rs )
        throws SQLException
    {
        TariffPlan plan = new TariffPlan();
        plan.setId( rs.getInt( "id" ) );
        plan.setTitle( rs.getString( "title" ) );
        plan.setUsed( rs.getBoolean( "used" ) );
        plan.setTreeId( rs.getInt( "tree_id" ) );
        plan.setFilterFace( rs.getInt( "filter_face" ) );
        // The stored id list is copied into a new ArrayList, so the plan's list can be changed by
        // callers.
        plan.setFilterContractLabelIds( new ArrayList<>( java.util.Arrays.stream( Utils.toIntArray( rs.getString( "filter_label_ids" ) ) ).boxed().toList() ) );
        plan.setFilterContractTitle( rs.getString( "filter_title" ) );
        return plan;
    }

    @Override
    public TariffPlan get( int id )
        throws BGException
    {
        return queryOne( "SELECT * FROM tariff_plan WHERE id=?", this::map, id );
    }

    @Override
    public List<TariffPlan> list()
        throws BGException
    {
        return query( "SELECT * FROM tariff_plan ORDER BY title, id", this::map );
    }

    /**
     * Saves the plan; a new one (id of zero or less) gets its id. A plan without a tree id keeps
     * its tree, or gets a new empty tariff tree when it has none.
     */
    @Override
    public void update( TariffPlan plan )
        throws BGException
    {
        if( Utils.isBlankString( plan.getTitle() ) ) {
            throw new BGMessageException( "Не указано название тарифного плана" );
        }
        // A null title filter is stored as "", which admits every title.
        String filterTitle = plan.getFilterContractTitle() != null ? plan.getFilterContractTitle() : "";
        try {
            // The pattern is compiled here so that admits() can compile the stored value later
            // without a syntax error.
            Pattern.compile( filterTitle );
        }
        catch( PatternSyntaxException e ) {
            throw new BGMessageException( "Неверный шаблон названия договора: " + filterTitle );
        }
        // An existing plan sent without a tree id keeps its stored tree. For an unknown id this
        // yields 0, and the next step then creates a tree.
        if( plan.getId() > 0 && plan.getTreeId() <= 0 ) {
            plan.setTreeId( getTariffPlanTreeId( plan.getId() ) );
        }
        if( plan.getTreeId() <= 0 ) {
            // The new tariff tree takes the plan's title.
            plan.setTreeId( insert( "INSERT INTO tariff_tree SET title=?", plan.getTitle() ) );
        }
        String set = " tariff_plan SET title=?, used=?, tree_id=?, filter_face=?, filter_label_ids=?, filter_title=?";
        // The id is the last parameter, for the WHERE of the UPDATE; the INSERT takes only the
        // first six.
        Object[] params = { plan.getTitle(), plan.isUsed(), plan.getTreeId(), plan.getFilterFace(),
                            Utils.toString( Utils.maskNull( plan.getFilterContractLabelIds() ) ), filterTitle, plan.getId() };
        if( plan.getId() > 0 ) {
            execute( "UPDATE" + set + " WHERE id=?", params );
        }
        else {
            plan.setId( insert( "INSERT INTO" + set, java.util.Arrays.copyOf( params, 6 ) ) );
        }
    }

    /** Deletes the plan with its labels and its places in the tariff groups. */
    @Override
    public void delete( int id )
        throws BGException
    {
        // Links to labels and tariff groups go before the plan row; the plan's tariff tree is not
        // deleted here.
        execute( "DELETE FROM tariff_plan_label WHERE plan_id=?", id );
        execute( "DELETE FROM tariff_group_tariff WHERE plan_id=?", id );
        execute( "DELETE FROM tariff_plan WHERE id=?", id );
    }

    /**
     * The plans whose filters admit a contract with these labels (null - no label filter), person
     * type (negative - no filter) and title (null or empty - no filter); the plan defaultPlanId
     * (when positive) is always in the list, whatever its filters.
     */
    public List<TariffPlan> getTariffPlanList( int defaultPlanId, List<Integer> contractLabelIds, int personType, String title )
        throws BGException
    {
        // All plans are read and filtered in Java, since the title filter is a regular expression.
        List<TariffPlan> result = new ArrayList<>();
        for( TariffPlan plan : list() ) {
            if( ( defaultPlanId > 0 && plan.getId() == defaultPlanId ) || admits( plan, contractLabelIds, personType, title ) ) {
                result.add( plan );
            }
        }
        return result;
    }

    private static boolean admits( TariffPlan plan, List<Integer> contractLabelIds, int personType, String title )
    {
        // A filter face of 0 admits any person type; otherwise it is the person type plus one.
        // Example: person type 0 needs face 1, person type 1 needs face 2.
        if( personType >= 0 && plan.getFilterFace() != 0 && plan.getFilterFace() != personType + 1 ) {
            return false;
        }
        List<Integer> planLabelIds = Utils.maskNull( plan.getFilterContractLabelIds() );
        // A contract must have at least one of the plan's labels. A plan without labels admits
        // every contract, while an empty (not null) contract list is refused by any plan with
        // labels.
        if( contractLabelIds != null && !planLabelIds.isEmpty() && planLabelIds.stream().noneMatch( contractLabelIds::contains ) ) {
            return false;
        }
        String filterTitle = plan.getFilterContractTitle();
        // find() lets the pattern match anywhere in the title; the pattern needs ^ and $ to match
        // the whole title.
        return Utils.isEmptyString( title ) || Utils.isEmptyString( filterTitle ) || Pattern.compile( filterTitle ).matcher( title ).find();
    }

    /** Fills the result with a page of the plans found, sorted by the result's sort ("column" or "column desc"). */
    public void searchTariffPlans( SearchResult<TariffPlan> result, TariffPlanSearchParameters parameters )
        throws BGException
    {
        // 1=1 lets each filter be appended as " AND ..." whether or not another came before it.
        String where = " WHERE 1=1";
        List<Object> params = new ArrayList<>();
        if( parameters != null && Utils.notEmptyString( parameters.getTitle() ) ) {
            where += " AND title LIKE ?";
            // % and _ in the title act as LIKE wildcards too.
            params.add( "%" + parameters.getTitle() + "%" );
        }
        if( parameters != null && parameters.getUsed() != null ) {
            where += " AND used=?";
            params.add( parameters.getUsed() );
        }
        StringBuilder order = new StringBuilder( " ORDER BY " );
        for( String sort : result.getSort() != null ? result.getSort() : new String[0] ) {
            // Example: " Title DESC " gives ["title", "desc"], which appends "title desc, ". A
            // blank sort gives "", which is not a key and is rejected.
            String[] parts = sort.trim().toLowerCase().split( "\\s+" );
            String column = SORT_COLUMNS.get( parts[0] );
            if( column == null || parts.length > 2 || ( parts.length == 2 && !parts[1].matches( "asc|desc" ) ) ) {
                throw new BGMessageException( "Неверная сортировка: " + sort );
            }
            order.append( column ).append( parts.length == 2 ? " " + parts[1] : "" ).append( ", " );
        }
        // id always closes the ORDER BY, so rows with equal sort values keep a fixed order between
        // pages. Example: {"used desc", "title"} gives "ORDER BY used desc, title, id".
        search( result, "tariff_plan" + where, order + "id", this::map, params );
    }

    /** The plan's tariff tree id, 0 when there is no such plan. */
    public int getTariffPlanTreeId( int tariffPlanId )
        throws BGException
    {
        Integer treeId = queryOne( "SELECT tree_id FROM tariff_plan WHERE id=?", rs -> rs.getInt( 1 ), tariffPlanId );
        // queryOne gives null when no row matches.
        return treeId != null ? treeId : 0;
    }

    /** The module trees of a tariff tree: module tree id -> module id. */
    public Map<Integer, Integer> getModuleTrees( int treeId )
        throws BGException
    {
        Map<Integer, Integer> result = new LinkedHashMap<>();
        // Rows are put into the map by the row mapper, and the list query returns is not used.
        // LinkedHashMap keeps the ascending id order.
        query( "SELECT id, module_id FROM tariff_module_tree WHERE tree_id=? ORDER BY id", rs -> result.put( rs.getInt( 1 ), rs.getInt( 2 ) ), treeId );
        return result;
    }

    /** Whether the plan's tariff tree has a module tree of the module. */
    public boolean usesModule( int tariffPlanId, int moduleId )
        throws BGException
    {
        // Non-null only when a matching row exists; LIMIT 1 stops at the first.
        return queryOne( "SELECT 1 FROM tariff_plan p JOIN tariff_module_tree mt ON mt.tree_id=p.tree_id WHERE p.id=? AND mt.module_id=? LIMIT 1",
                         rs -> 1, tariffPlanId, moduleId ) != null;
    }

    /** The modules that have a module tree in the tree of some plan. */
    public List<IdTitle> getModuleList()
        throws BGException
    {
        // DISTINCT is there because one module can sit in the trees of many plans. Modules whose
        // trees belong to no plan are left out.
        return query( "SELECT DISTINCT m.id, m.title FROM module m JOIN tariff_module_tree mt ON mt.module_id=m.id"
                      + " JOIN tariff_plan p ON p.tree_id=mt.tree_id ORDER BY m.title, m.id",
                      rs -> new IdTitle( rs.getInt( 1 ), rs.getString( 2 ) ) );
    }
}
