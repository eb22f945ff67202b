package ru.seltevo.bgbilling.kernel.task.common.bean.enums;

/**
 * Status of a scheduled task, stored as its code in task_future.task_status. {@link #ALL} is only a
 * filter meaning "any status" and is never stored.
 */
public enum BGFutureTaskStatus
{
    /**
     * Code -1 marks the "any status" filter.
     */
    ALL( -1 ),
    /** Waits for its start time to run. */
    WAIT( 1 ),
    DONE( 2 ),
    /** Cancelled, also set on older identical tasks when a new one is inserted. */
    CANCEL( 3 ),
    ERROR( 4 );

    private final int code;

    BGFutureTaskStatus( int code )
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    /**
     * A linear search over the constants. Example: code 3 gives CANCEL, code -1 gives ALL and code
     * 0 throws.
     */
    public static BGFutureTaskStatus getBGFutureTaskStatusByCode( int code )
    {
        for( BGFutureTaskStatus status : values() ) {
            if( status.code == code ) {
                return status;
            }
        }
        throw new IllegalArgumentException( "Unknown task status code: " + code );
    }
}
