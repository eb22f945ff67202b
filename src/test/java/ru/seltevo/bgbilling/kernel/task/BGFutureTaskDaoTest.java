/*
 * Tests for BGFutureTaskDao against the real task_future table. Each test gets a fresh connection
 * and an emptied table. Tasks are built by one helper and inserted through dao.update with id 0.
 * The outcome is then checked either through the DAO's own queries or by reading the raw status
 * codes straight from the table. In these assertions a waiting task is stored as 1, a done one as
 * 2 and a cancelled one as 3.
 */
package ru.seltevo.bgbilling.kernel.task;

import static org.junit.jupiter.api.Assertions.*;
import static ru.seltevo.bgbilling.common.bean.emuns.BGEntityType.*;
import static ru.seltevo.bgbilling.kernel.task.common.bean.enums.BGFutureTaskStatus.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.ServerTestBase;
import ru.seltevo.bgbilling.kernel.task.common.bean.BGFutureTask;
import ru.seltevo.bgbilling.kernel.task.common.bean.enums.BGFutureTaskStatus;
import ru.seltevo.bgbilling.kernel.task.common.bean.enums.BGFutureTaskType;
import ru.seltevo.bgbilling.kernel.task.server.bean.BGFutureTaskDao;

class BGFutureTaskDaoTest extends ServerTestBase
{
    private static final BGFutureTaskType TYPE = BGFutureTaskType.CONTRACT_TARIFF_CHANGE;
    private static final BGFutureTaskType OTHER = BGFutureTaskType.CONTRACT_STATUS_CHANGE;
    /**
     * Nanoseconds are dropped so that NOW and T can be compared for equality with the times read
     * back through dao.list.
     */
    private static final LocalDateTime NOW = LocalDateTime.now().withNano( 0 );
    /**
     * One day ahead, so tasks starting at T are never due for listForRun.
     */
    private static final LocalDateTime T = NOW.plusDays( 1 );

    private Connection con;
    private BGFutureTaskDao dao;

    @BeforeEach
    void clean() throws SQLException
    {
        // Each test opens its own connection and wipes the table, so the ids and status maps
        // asserted below contain only that test's rows.
        con = db();
        con.createStatement().executeUpdate( "DELETE FROM task_future" );
        dao = new BGFutureTaskDao( con );
    }

    @AfterEach
    void close() throws SQLException
    {
        con.close();
    }

    /**
     * Every task shares module 1, type TYPE and entity type CONTRACT, so only the start, entity id
     * and status tell two tasks apart; the data is "d" plus the id given.
     */
    private BGFutureTask task( int id, LocalDateTime start, int entityId, BGFutureTaskStatus status )
    {
        return BGFutureTask.builder().setId( id ).setStartTime( start ).setModuleId( 1 ).setType( TYPE )
                .setStatus( status ).setEntityType( CONTRACT ).setEntityId( entityId )
                .setData( "d" + id ).setCreateTime( NOW ).setCreateUserId( 7 ).build();
    }

    /**
     * Id 0 makes update insert a row; callers read getId() from the returned object, so the
     * generated id is expected to be set on it.
     */
    private BGFutureTask add( LocalDateTime start, int entityId, BGFutureTaskStatus status ) throws SQLException
    {
        BGFutureTask task = task( 0, start, entityId, status );
        dao.update( task );
        return task;
    }

    private List<Integer> ids( List<BGFutureTask> tasks )
    {
        return tasks.stream().map( BGFutureTask::getId ).toList();
    }

    /**
     * Reads status codes directly with SQL, bypassing the DAO mapping, so cancelled rows show up
     * too.
     */
    private Map<Integer, Integer> codes() throws SQLException
    {
        Map<Integer, Integer> result = new HashMap<>();
        try( ResultSet rs = con.createStatement().executeQuery( "SELECT id, task_status FROM task_future" ) ) {
            while( rs.next() ) {
                result.put( rs.getInt( 1 ), rs.getInt( 2 ) );
            }
        }
        return result;
    }

    @Test
    void insertCancelsOlderIdenticalAndUpdateChangesRow() throws SQLException
    {
        BGFutureTask a = add( T, 5, WAIT );
        BGFutureTask b = add( T, 5, WAIT );
        assertTrue( a.getId() > 0 && b.getId() > a.getId() );
        // A second insert with the same start, entity and type cancels the older row (3) and
        // leaves the new one waiting (1).
        assertEquals( Map.of( a.getId(), 3, b.getId(), 1 ), codes() );

        // Updating by an existing id rewrites that row to done (2) without touching the already
        // cancelled one.
        dao.update( task( b.getId(), T, 5, DONE ) );
        BGFutureTask read = dao.list( 1, TYPE, CONTRACT, 5, DONE ).get( 0 );
        assertEquals( List.of( b.getId(), "d" + b.getId(), T, NOW, 7 ),
                List.of( read.getId(), read.getData(), read.getStartTime(), read.getCreateTime(), read.getCreateUserId() ) );
        assertEquals( Map.of( a.getId(), 3, b.getId(), 2 ), codes() );
    }

    @Test
    void insertRuleTouchesOnlyIdenticalTasksAndOnlyOnInsert() throws SQLException
    {
        BGFutureTask a = add( T, 5, WAIT );
        BGFutureTask b = add( T.plusHours( 1 ), 5, WAIT );
        BGFutureTask c = add( T, 6, WAIT );
        // Moving b onto a's start through an update cancels nothing, because the cancelling rule
        // runs only on insert.
        dao.update( task( b.getId(), T, 5, WAIT ) );
        assertEquals( Map.of( a.getId(), 1, b.getId(), 1, c.getId(), 1 ), codes() );
    }

    @Test
    void listByKeyOrderedByStartTime() throws SQLException
    {
        BGFutureTask late = add( T.plusHours( 2 ), 5, WAIT );
        BGFutureTask early = add( T, 5, DONE );
        BGFutureTask mid = add( T.plusHours( 1 ), 5, ERROR );
        add( T, 6, WAIT );
        // Rows come back by start time, not by insert order, and entity 6 is excluded; the next
        // three lines show that module, type and entity type each filter too.
        assertEquals( List.of( early.getId(), mid.getId(), late.getId() ), ids( dao.list( 1, TYPE, CONTRACT, 5, ALL ) ) );
        assertEquals( List.of(), dao.list( 2, TYPE, CONTRACT, 5, ALL ) );
        assertEquals( List.of(), dao.list( 1, OTHER, CONTRACT, 5, ALL ) );
        assertEquals( List.of(), dao.list( 1, TYPE, ACCOUNT, 5, ALL ) );
        // A null status matches as ALL does.
        assertEquals( 3, dao.list( 1, TYPE, CONTRACT, 5, null ).size() );
    }

    @Test
    void cancelUpdateStatusAndDelete() throws SQLException
    {
        int a = add( T, 1, WAIT ).getId(), b = add( T, 2, WAIT ).getId(), c = add( T, 3, WAIT ).getId(), d = add( T, 4, WAIT ).getId();
        dao.cancel( TYPE, a );
        dao.cancel( TYPE, List.of( b, c ) );
        dao.updateStatus( TYPE, d, DONE );
        // With the wrong type the status change on a does nothing, so a stays cancelled.
        dao.updateStatus( OTHER, a, WAIT );
        assertEquals( Map.of( a, 3, b, 3, c, 3, d, 2 ), codes() );

        dao.delete( TYPE, a );
        // Deleting under OTHER leaves b, and an empty id list deletes nothing.
        dao.delete( OTHER, b );
        dao.delete( TYPE, List.of() );
        assertEquals( Set.of( b, c, d ), codes().keySet() );
        dao.delete( TYPE, List.of( b, c ) );
        int old = add( NOW.minusDays( 40 ), 1, WAIT ).getId();
        assertTrue( codes().containsKey( old ) );
        // The row whose start is 40 days back passes the 30-day limit and is removed, while d,
        // starting tomorrow, stays.
        dao.deleteOld( TYPE, 30 );
        assertEquals( Map.of( d, 2 ), codes() );
    }

    @Test
    void listForRunGivesDueWaitingTasksOldestFirst() throws SQLException
    {
        BGFutureTask due1 = add( NOW.minusHours( 1 ), 1, WAIT );
        BGFutureTask due2 = add( NOW.minusHours( 2 ), 2, WAIT );
        add( NOW.plusHours( 1 ), 3, WAIT );
        add( NOW.minusHours( 3 ), 4, DONE );
        // Only waiting tasks whose start is already past are returned, oldest first: due2 (2 hours
        // ago) before due1 (1 hour ago).
        assertEquals( List.of( due2.getId(), due1.getId() ), ids( dao.listForRun() ) );
    }
}
