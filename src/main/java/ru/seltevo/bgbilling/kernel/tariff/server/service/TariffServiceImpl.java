/*
 * Serves tariff plans, tariff groups, tariff variables with their values, and tariff labels as a
 * web service endpoint. Plans and groups are read and written through the context's directories.
 * Variables, values, labels and plan searches go through DAOs or a TariffLabelManager built on the
 * service connection from getConnection(). A single TariffVarValueDao is made once after
 * construction and shared by every value call, while the other DAOs and managers are made fresh
 * per call. Every change to a tariff variable or to its values publishes a TariffVarModifiedEvent
 * with the variable id, after the database write returns.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.service;

import jakarta.annotation.PostConstruct;
import jakarta.jws.WebService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffLabelItem;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlanSearchParameters;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVar;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVarType;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVarValue;
import ru.seltevo.bgbilling.kernel.tariff.common.event.TariffVarModifiedEvent;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffLabelManager;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffPlanDao;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffVarDao;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffVarValueDao;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService")
public class TariffServiceImpl
    extends AbstractService
    implements TariffService
{

    /**
     * Shared by all value methods and by tariffVarDelete; it stays null until the container has
     * run the PostConstruct hook.
     */
    private TariffVarValueDao tariffVarValueDao;

    /**
     * Builds the shared value DAO once, on the connection returned at that moment.
     */
    @PostConstruct
    private void init() {
        tariffVarValueDao = new TariffVarValueDao( getConnection() );
    }

    @Override
    public SearchResult<TariffPlan> searchTariffPlans( TariffPlanSearchParameters searchParameters, String[] sort, Page page )
        throws BGException
    {
        // The page and sort go into the result object, and the DAO fills that same object in
        // place, so it is what gets returned.
        SearchResult<TariffPlan> searchResult = new SearchResult<>( page, sort );
        // The try-with-resources block closes the DAO after the search, even when it throws.
        try( TariffPlanDao tariffPlanDao = new TariffPlanDao( getConnection() ) ) {
            tariffPlanDao.searchTariffPlans( searchResult, searchParameters );
        }
        return searchResult;
    }

    @Override
    public List<TariffPlan> tariffPlanList( List<Integer> contractLabelIds, Integer personType, String title )
        throws BGException
    {
        return tryReturn( () -> {
            // The DAO is queried only if at least one filter is set: a non-empty label list, a
            // person type of zero or more, or a non-empty title. With labels empty, person type -1
            // and title empty, the full directory list is returned instead.
            if( ( contractLabelIds != null && !contractLabelIds.isEmpty() ) || ( personType != null && personType >= 0 ) || ( !Utils.isEmptyString( title ) ) ) {
                // A null or empty label list reaches the DAO as null, so only the filters actually
                // given narrow the result.
                try( TariffPlanDao tariffPlanDao = new TariffPlanDao( getConnection() ) ) {
                    // отрицательный тип лица - без фильтра по типу
                    return tariffPlanDao.getTariffPlanList( 0, Utils.maskNull( contractLabelIds ).isEmpty() ? null : contractLabelIds, personType != null ? personType : -1, title );
                }
            }
            return context.newDirectory( TariffPlan.class, 0 ).list();
        } );
    }

    @Override
    public List<IdTitle> tariffPlanTitles()
        throws BGException
    {
        // Each plan is mapped to an IdTitle, and Stream.toList gives an unmodifiable list.
        return tryReturn( () -> context.getDirectory( TariffPlan.class, 0 ).list().stream().map( IdTitle::toIdTitle ).toList() );
    }

    @Override
    public TariffPlan tariffPlanGet( int id )
        throws BGException
    {
        return context.getDirectory( TariffPlan.class, 0 ).get( id );
    }

    @Override
    public void tariffPlanDelete( int id )
        throws BGException
    {
        tryCall( () -> context.newDirectory( TariffPlan.class, 0 ).delete( id ) );
    }

    @Override
    public int tariffPlanUpdate( TariffPlan tariffPlan )
        throws BGException
    {
        return tryReturn( () -> {
             context.getDirectory( TariffPlan.class, 0 ).update( tariffPlan );
            // The id is read only after update has run on the passed object.
            return tariffPlan.getId();
        } );
    }

    @Override
    public TariffGroup tariffGroupGet( int id )
        throws BGException
    {
        return context.getDirectory( TariffGroup.class, 0 ).get( id );
    }

    @Override
    public void tariffGroupDelete( int id )
        throws BGException
    {
        tryCall( () -> context.getDirectory( TariffGroup.class, 0 ).delete( id ) );
    }

    @Override
    public int tariffGroupUpdate( TariffGroup tariffGroup )
        throws BGException
    {
        return tryReturn( () -> {
            context.newDirectory( TariffGroup.class, 0 ).update( tariffGroup );
            return tariffGroup.getId();
        } );
    }

    @Override
    public List<TariffGroup> tariffGroupList()
        throws BGException
    {
        return tryReturn( () -> context.newDirectory( TariffGroup.class, 0 ).list() );
    }

    @Override
    public List<TariffVar> tariffVars( TariffVarType tariffVarType, List<Integer> tariffPlanIds )
        throws BGException
    {
        return tryReturn( () -> {
            return new TariffVarDao( getConnection() ).list( tariffVarType, tariffPlanIds );
        } );
    }

    @Override
    public TariffVar tariffVarGet( int tariffVarId )
        throws BGException
    {
        return tryReturn( () -> {
            return new TariffVarDao( getConnection() ).get( tariffVarId );
        } );
    }

    @Override
    public int tariffVarUpdate( TariffVar tariffVar )
        throws BGException
    {
        return tryReturn( () -> {
            // updateTariffVar returns the variable id, and the event is published only if that
            // write did not throw.
            int tariffVarId = new TariffVarDao( getConnection() ).updateTariffVar( tariffVar );
            EventProcessor.getInstance().publish( new TariffVarModifiedEvent( tariffVarId ) );
            return tariffVarId;
        } );
    }

    @Override
    public int tariffVarDelete( int tariffVarId )
        throws BGException
    {
        return tryReturn( () -> {
            // Values are removed before the variable itself, and the event is sent after both
            // deletes. The returned number is the result of deleting the variable, not the values.
            tariffVarValueDao.deleteTariffVarValues( tariffVarId );
            int result = new TariffVarDao( getConnection() ).delete( tariffVarId );
            EventProcessor.getInstance().publish( new TariffVarModifiedEvent( tariffVarId ) );
            return result;
        } );
    }

    @Override
    public List<IdTitle> tariffVarListItems( int moduleId, String varTypeCode )
        throws BGException
    {
        return tryReturn( () -> {
            List<IdTitle> result = new ArrayList<>();
            // Only the "inet_option" type yields items; any other code returns an empty list.
            if( "inet_option".equals( varTypeCode ) ) {
                // moduleId is both the query target and its argument. Each value in the answer map
                // is cast to a list of IdTitle, and the lists are concatenated in the map's
                // iteration order.
                Map<String, Object> resultMap = EventProcessor.getInstance().doCrossComponentQuery( null, moduleId, "tariffVarListOptionItems", moduleId );
                if( !resultMap.isEmpty() ) {
                    resultMap.values().forEach( item -> result.addAll( (List<IdTitle>) item ) );
                }
            }
            return result;
        } );
    }

    @Override
    public SearchResult<TariffVarValue> tariffVarValues( int tariffVarId, Page page )
        throws BGException
    {
        return tryReturn( () -> {
            // Only paging is applied here; no sort order is passed.
            SearchResult<TariffVarValue> searchResult = new SearchResult<>( page );
            tariffVarValueDao.searchTariffVarValue( searchResult, tariffVarId );
            return searchResult;
        } );
    }

    @Override
    public void tariffVarValueSet( TariffVarValue tariffVarValue )
        throws BGException
    {
        tryCall( () -> {
            tariffVarValueDao.update( tariffVarValue );
            // The event carries the variable id taken from the value, after the value has been
            // written.
            EventProcessor.getInstance().publish( new TariffVarModifiedEvent( tariffVarValue.getTariffVarId() ) );
        } );
    }

    @Override
    public int tariffVarValueDelete( TariffVarValue tariffVarValue )
        throws BGException
    {
        return tryReturn( () -> {
            // Returns the DAO's result, then notifies listeners of the variable the value belonged
            // to.
            int result = tariffVarValueDao.deleteTariffVarValue( tariffVarValue );
            EventProcessor.getInstance().publish( new TariffVarModifiedEvent( tariffVarValue.getTariffVarId() ) );
            return result;
        } );
    }

    @Override
    public List<TariffLabelItem> getTariffLabelTreeItemList( int tariffPlanId )
        throws BGException
    {
        TariffLabelManager tariffLabelManager = new TariffLabelManager( getConnection() );
        List<TariffLabelItem> tariffLabelItems = tariffLabelManager.getTariffLabelItemList();

        // Selection is set only for a positive plan id. For zero or a negative id, each item keeps
        // the selected flag the manager gave it.
        if( tariffPlanId > 0 ) {
            Set<Integer> tariffLabelSet = tariffLabelManager.getTariffLabelIds( tariffPlanId );
            for( TariffLabelItem tariffLabelItem : tariffLabelItems ) {
                tariffLabelItem.setSelected( tariffLabelSet.contains( tariffLabelItem.getId() ) );
            }
        }

        return tariffLabelItems;
    }

    @Override
    public void setTariffLabelTreeItemList( int tariffPlanId, List<TariffLabelItem> items )
        throws BGException
    {
        // Only the ids of the items are kept, so duplicates collapse. A null list yields an empty
        // set, which is still passed to setTariffLabelIds.
        Set<Integer> labelIds = new HashSet<>();
        if( items != null ) {
            for( TariffLabelItem tariffLabelItem : items ) {
                labelIds.add( tariffLabelItem.getId() );
            }
        }
        tryCall( () -> new TariffLabelManager( getConnection() ).setTariffLabelIds( tariffPlanId, labelIds ) );
    }

    @Override
    public Set<Integer> getTariffLabelIds( int tariffPlanId )
        throws BGException
    {
        return new TariffLabelManager( getConnection() ).getTariffLabelIds( tariffPlanId );
    }

    @Override
    public int updateTariffLabelTreeItem( TariffLabelItem tariffLabelItem )
        throws BGException
    {
        new TariffLabelManager( getConnection() ).updateTariffLabelTreeItem( tariffLabelItem );

        // A null item gives -1, although it is still handed to the manager first.
        return tariffLabelItem != null ? tariffLabelItem.getId() : -1;
    }

    @Override
    public void removeTariffLabelTreeItem( int tariffLabelItemId )
        throws BGException
    {
        new TariffLabelManager( getConnection() ).removeTariffLabelItem( tariffLabelItemId );
    }

    @Override
    public List<TariffPlan> getTariffListByLabelId( int labelId )
        throws BGException
    {
        Set<Integer> tariffIds = new TariffLabelManager( getConnection() ).getTariffIdsByLabelId( labelId );
        // An empty id set returns an immutable empty list without fetching the service.
        if( tariffIds.isEmpty() ) {
            return Collections.emptyList();
        }

        List<TariffPlan> tariffs = new ArrayList<>();
        // Plans are loaded one by one through the service from the context, so there is one
        // tariffPlanGet call per id, in the set's iteration order.
        TariffService tariffService = context.getService( TariffService.class, 0 );
        for( Integer id : tariffIds ) {
            tariffs.add( tariffService.tariffPlanGet( id ) );
        }

        return tariffs;
    }

    @Override
    public List<IdTitle> tariffModulesList()
        throws BGException
    {
        // The DAO is closed when the module list is returned.
        try( TariffPlanDao tariffPlanDao = new TariffPlanDao( getConnection() ) ) {
            return tariffPlanDao.getModuleList();
        }
    }
}
