/*
 * Stores scheduled tasks in the task_future table and reads them back for listing and running.
 * Each row holds a start time, module, task type, status code, entity type and id, free-form data,
 * and creation time and user; enums are stored by name and status by its numeric code. Inserting a
 * new task first sets status 3 on every existing row with the same start time, module, type and
 * entity, then writes the row; updates skip that step. listForRun picks due tasks with status 1 in
 * start-time order, while cancel, delete and deleteOld change or remove rows matched by type
 * together with id or age.
 */
package ru.seltevo.bgbilling.kernel.task.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.seltevo.bgbilling.common.bean.emuns.BGEntityType;
import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.task.common.bean.BGFutureTask;
import ru.seltevo.bgbilling.kernel.task.common.bean.enums.BGFutureTaskStatus;
import ru.seltevo.bgbilling.kernel.task.common.bean.enums.BGFutureTaskType;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class BGFutureTaskDao
    extends AbstractIdDao<BGFutureTask>
{
    public BGFutureTaskDao( Connection con )
    {
        // The table name goes to the base DAO, which exposes it as tableName for the hand-built
        // queries below.
        super( con, "task_future" );
    }

    public List<BGFutureTask> list( int moduleId, BGFutureTaskType futureTaskType,
                                    BGEntityType entityType, int entityId, BGFutureTaskStatus status )
        throws SQLException
    {
        List<Object> params = new ArrayList<>();
        params.add( moduleId );
        params.add( futureTaskType.name() );
        params.add( entityType.name() );
        params.add( entityId );
        // A null or ALL status adds no filter. The parameter here and the placeholder below depend
        // on the same condition, so their counts always match.
        if( status != null && status != BGFutureTaskStatus.ALL ) {
            params.add( status.getCode() );
        }

        // Results come back ordered by start_time.
        return list( "module_id=? AND type=? AND entity_type=? AND entity_id=?" +
                        ( status == null || status == BGFutureTaskStatus.ALL ? "" : " AND task_status=?" ),
                "start_time",
                params.toArray() );
    }

    public void cancel( BGFutureTaskType futureTaskType, int id )
        throws SQLException
    {
        updateStatus( futureTaskType, id, BGFutureTaskStatus.CANCEL );
    }

    public void cancel( BGFutureTaskType futureTaskType, List<Integer> ids )
        throws SQLException
    {
        // Each id runs its own UPDATE statement, one after another.
        for( int id : ids ) {
            cancel( futureTaskType, id );
        }
    }

    public void updateStatus( BGFutureTaskType futureTaskType, int id, BGFutureTaskStatus status ) throws SQLException
    {
        Objects.requireNonNull( futureTaskType );
        Objects.requireNonNull( status );

        // The type must match as well as the id, so an id of another type is left unchanged. The
        // updated row count is not checked, so an unknown id passes silently.
        String query = "UPDATE " + tableName + " SET task_status=? " +
                        "WHERE type=? " +
                        "AND id=?";
        try( PreparedStatement ps = con.prepareStatement( query ) ) {
            int index = 1;
            ps.setInt( index++, status.getCode() );
            ps.setString( index++, futureTaskType.name() );
            ps.setInt( index++, id );

            ps.executeUpdate();
        }
    }

    public void delete( BGFutureTaskType futureTaskType, int id )
        throws SQLException
    {
        // As with updateStatus, a row is removed only if both the type and the id match.
        delete( "type=? AND id=?", futureTaskType.name(), id );
    }

    public void delete( BGFutureTaskType futureTaskType, List<Integer> ids )
        throws SQLException
    {
        Objects.requireNonNull( ids );

        // Удалять нечего :)
        if( ids.isEmpty() ) {
            return;
        }

        // The ids are inlined into the IN list by Utils.toString. The empty case returns earlier,
        // because an empty IN ( ) list is not valid SQL.
        delete( "type=? AND id IN ( " + Utils.toString( ids ) + " )", futureTaskType.name() );
    }

    @Override
    protected BGFutureTask getFromRS( ResultSet rs )
        throws SQLException
    {
        // Type and entity type are restored with valueOf, which throws IllegalArgumentException
        // for a stored name the enum lacks. The status is looked up by its code.
        return BGFutureTask.builder()
                .setId( rs.getInt( "id" ) )
                .setStartTime( TimeUtils.convertTimestampToLocalDateTime( rs.getTimestamp( "start_time" ) ) )
                .setModuleId( rs.getInt( "module_id" ) )
                .setType( BGFutureTaskType.valueOf( rs.getString( "type" ) ) )
                .setStatus( BGFutureTaskStatus.getBGFutureTaskStatusByCode( rs.getInt( "task_status" ) ) )
                .setEntityType( BGEntityType.valueOf( rs.getString( "entity_type" ) ) )
                .setEntityId( rs.getInt( "entity_id" ) )
                .setData( rs.getString( "data" ) )
                .setCreateTime( TimeUtils.convertTimestampToLocalDateTime( rs.getTimestamp( "create_time" ) ) )
                .setCreateUserId( rs.getInt( "create_user_id" ) )
                .build();
    }

    @Override
    protected void updateImpl( BGFutureTask futureTask )
        throws SQLException
    {
        Objects.requireNonNull( futureTask );

        // An id above zero means an existing row is updated; zero or a negative id means a new row
        // is inserted.
        boolean update = futureTask.getId() > 0;

        // При вставке новой задачи всем задачам с тем же временем запуска, модулем, типом и сущностью выставляется статус 3
        if( !update ) {
            List<Integer> ids = new ArrayList<>();

            // Matching uses the exact start_time together with module, type and entity.
            String query = "SELECT id FROM " + tableName + " WHERE " +
                    "start_time=? " +
                    "AND module_id=? " +
                    "AND type=? " +
                    "AND entity_type=? " +
                    "AND entity_id=?";

            try( PreparedStatement ps = con.prepareStatement( query ) ) {
                int index = 1;
                ps.setTimestamp( index++, TimeUtils.convertLocalDateTimeToTimestamp( futureTask.getStartTime() ) );
                ps.setInt( index++, futureTask.getModuleId() );
                ps.setString( index++, futureTask.getType().name() );
                ps.setString( index++, futureTask.getEntityType().name() );
                ps.setInt( index++, futureTask.getEntityId() );

                try( ResultSet rs = ps.executeQuery() ) {
                    while( rs.next() ) {
                        ids.add( rs.getInt( "id" ) );
                    }
                }
            }

            if( !ids.isEmpty() ) {
                // Matching ids are collected first, then changed together in one UPDATE with the
                // ids inlined.
                query = "UPDATE " + tableName + " SET task_status=3 WHERE id IN ( " + Utils.toString( ids ) + " )";
                try( PreparedStatement ps = con.prepareStatement( query ) ) {
                    ps.executeUpdate();
                }
            }
        }

        // The column order must match the setter order below. After the nine columns, index is 10,
        // and that next free position is handed to executeUpdate.
        String querySet =
                "start_time=?, " +
                        "module_id=?, " +
                        "type=?, " +
                        "task_status=?, " +
                        "entity_type=?, " +
                        "entity_id=?, " +
                        "data=?, " +
                        "create_time=?, " +
                        "create_user_id=?";
        // The statement is built by the base class from the task and this SET list.
        try( PreparedStatement ps = prepareStatement( futureTask, querySet ) ) {
            int index = 1;
            ps.setTimestamp( index++, TimeUtils.convertLocalDateTimeToTimestamp( futureTask.getStartTime() ) );
            ps.setInt( index++, futureTask.getModuleId() );
            ps.setString( index++, futureTask.getType().name() );
            ps.setInt( index++, futureTask.getStatus().getCode() );
            ps.setString( index++, futureTask.getEntityType().name() );
            ps.setInt( index++, futureTask.getEntityId() );
            ps.setString( index++, futureTask.getData() );
            ps.setTimestamp( index++, TimeUtils.convertLocalDateTimeToTimestamp( futureTask.getCreateTime() ));
            ps.setInt( index++, futureTask.getCreateUserId() );

            executeUpdate( futureTask, index, ps );
        }
    }

    // Получение задач, которые нужно запустить - время меньше текущего и статус 1
    public List<BGFutureTask> listForRun()
        throws SQLException
    {
        // NOW() is the database clock, and start_time must be strictly earlier.
        return list( "start_time < NOW() AND task_status=1", "start_time" );
    }

    public void deleteOld( BGFutureTaskType futureTaskType, int days )
        throws SQLException
    {
        // The cutoff is a date taken from the JVM's default-zone today. For example, days = 30
        // removes rows of this type whose start_time is before the date 30 days ago.
        delete( "type=? AND start_time<?", futureTaskType.name(),
                TimeUtils.convertLocalDateToSqlDate( LocalDate.now().minusDays( days ) ) );
    }
}
