package seltevo.billing.module.common;

/**
 * A server profile of the client: the address of the billing server's web services.
 */
public class DBInfo
{
	/**
	 * Final: a different server means a new DBInfo, not a changed one.
	 */
	private final String serverUrl;

	public DBInfo( String serverUrl )
	{
		this.serverUrl = serverUrl;
	}

	public String getServerUrl()
	{
		return serverUrl;
	}
}
