/*
 * A scheduled task record. The id is the only field with a public setter, so a stored id can be
 * written back. Every other field is filled only through the Builder, whose setters each write one
 * field of a single task and return the builder for chaining.
 */
package ru.seltevo.bgbilling.kernel.task.common.bean;

import java.time.LocalDateTime;

import ru.seltevo.bgbilling.common.bean.emuns.BGEntityType;
import ru.seltevo.bgbilling.kernel.task.common.bean.enums.BGFutureTaskStatus;
import ru.seltevo.bgbilling.kernel.task.common.bean.enums.BGFutureTaskType;

/**
 * A task scheduled to run at a start time for an entity of a module (a row of task_future);
 * an id of zero or less means not stored yet.
 */
public class BGFutureTask
{
    /**
     * The only field that can change after build, through setId.
     */
    private int id;
    private LocalDateTime startTime;
    private int moduleId;
    private BGFutureTaskType type;
    /**
     * Status code such as WAIT or DONE.
     */
    private BGFutureTaskStatus status;
    private BGEntityType entityType;
    private int entityId;
    /**
     * Free-form task payload; its format is not checked here.
     */
    private String data;
    private LocalDateTime createTime;
    private int createUserId;

    /**
     * Each call gives a new Builder and so a new task.
     */
    public static Builder builder()
    {
        return new Builder();
    }

    public int getId()
    {
        return id;
    }

    public void setId( int id )
    {
        this.id = id;
    }

    public LocalDateTime getStartTime()
    {
        return startTime;
    }

    public int getModuleId()
    {
        return moduleId;
    }

    public BGFutureTaskType getType()
    {
        return type;
    }

    public BGFutureTaskStatus getStatus()
    {
        return status;
    }

    public BGEntityType getEntityType()
    {
        return entityType;
    }

    public int getEntityId()
    {
        return entityId;
    }

    public String getData()
    {
        return data;
    }

    public LocalDateTime getCreateTime()
    {
        return createTime;
    }

    public int getCreateUserId()
    {
        return createUserId;
    }

    /** Fills a new task field by field. */
    public static class Builder
    {
        /**
         * Created with the builder, so every setter call writes into this same instance.
         */
        private final BGFutureTask task = new BGFutureTask();

        public Builder setId( int id )
        {
            task.id = id;
            return this;
        }

        public Builder setStartTime( LocalDateTime startTime )
        {
            task.startTime = startTime;
            return this;
        }

        public Builder setModuleId( int moduleId )
        {
            task.moduleId = moduleId;
            return this;
        }

        public Builder setType( BGFutureTaskType type )
        {
            task.type = type;
            return this;
        }

        public Builder setStatus( BGFutureTaskStatus status )
        {
            task.status = status;
            return this;
        }

        public Builder setEntityType( BGEntityType entityType )
        {
            task.entityType = entityType;
            return this;
        }

        public Builder setEntityId( int entityId )
        {
            task.entityId = entityId;
            return this;
        }

        public Builder setData( String data )
        {
            task.data = data;
            return this;
        }

        public Builder setCreateTime( LocalDateTime createTime )
        {
            task.createTime = createTime;
            return this;
        }

        public Builder setCreateUserId( int createUserId )
        {
            task.createUserId = createUserId;
            return this;
        }

        public BGFutureTask build()
        {
            // Returns the same instance on each call, not a copy, so later setter calls on the
            // builder also change a task already built. Nothing is validated: unset fields stay
            // null or zero.
            return task;
        }
    }
}
