package ru.seltevo.bgbilling.common.bean.emuns;

/**
 * Kind of billing entity a record (e.g. a scheduled task) refers to; stored by name.
 */
public enum BGEntityType
{
    /**
     * Names are stored, so renaming a constant breaks the match with stored records.
     */
    CONTRACT,
    ACCOUNT
}
