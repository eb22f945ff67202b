package ru.seltevo.bgbilling.kernel.module.common.enums;

/**
 * The kind of an installed component.
 */
public enum ComponentType
{
    /**
     * The only kind there is; ModuleCache gives it to every module it reads.
     */
    MODULE
}
