package ru.seltevo.bgbilling.kernel.task.common.bean.enums;

/**
 * Kind of a scheduled task; stored by name in task_future.type.
 */
public enum BGFutureTaskType
{
    /**
     * Constants are stored by name, so renaming one leaves stored rows with a name that no longer
     * maps.
     */
    CONTRACT_TARIFF_CHANGE,
    CONTRACT_STATUS_CHANGE
}
