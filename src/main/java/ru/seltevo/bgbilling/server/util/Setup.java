package ru.seltevo.bgbilling.server.util;

/**
 * The kernel's settings (module 0), and the way to the settings of a module.
 */
public class Setup
    extends ModuleSetup
{
    /**
     * The single kernel instance holds no values; each get reads the table.
     */
    private static final Setup SETUP = new Setup();

    private Setup()
    {
        super( 0 );
    }

    public static Setup getSetup()
    {
        return SETUP;
    }

    public ModuleSetup getModuleSetup( int moduleId )
    {
        // Module 0 is the kernel; any other id gets a new object on each call.
        return moduleId == 0 ? this : new ModuleSetup( moduleId );
    }
}
