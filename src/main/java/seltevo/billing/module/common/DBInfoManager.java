package seltevo.billing.module.common;

/**
 * Keeps the client's active server profile; none is active until the client start sets one.
 */
public class DBInfoManager
{
	private static final DBInfoManager MANAGER = new DBInfoManager();

	/**
	 * Volatile, so a profile set on one thread is seen by others, such as the Swing thread. Null
	 * means no active profile.
	 */
	private volatile DBInfo activeDBInfo;

	public static DBInfoManager getManager()
	{
		return MANAGER;
	}

	public DBInfo getActiveDBInfo()
	{
		return activeDBInfo;
	}

	public void setActiveDBInfo( DBInfo activeDBInfo )
	{
		this.activeDBInfo = activeDBInfo;
	}
}
