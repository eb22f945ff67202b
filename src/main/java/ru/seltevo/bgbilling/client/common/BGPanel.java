package ru.seltevo.bgbilling.client.common;

import javax.swing.JPanel;

import ru.seltevo.common.function.TryCall;

/**
 * Panel of the client with the standard actions, which do nothing unless a subclass overrides
 * them. init gives it its own context for a module.
 */
public class BGPanel
	extends JPanel
{
	private ClientContext context;

	public void init( String module, int moduleId )
	{
		// The context current at init time becomes the parent, so this panel reaches a server
		// through it while having no profile of its own.
		context = new ClientContext( module, moduleId, 0, null, ClientContext.get() );
	}

	/**
	 * The context given by init, or the current one before init.
	 */
	public ClientContext getContext()
	{
		return context != null ? context : ClientContext.get();
	}

	/**
	 * The toolbar calls these four on the selected tab; here they are empty.
	 */
	public void setData()
	{
	}

	public void newItem()
	{
	}

	public void editItem()
	{
	}

	public void deleteItem()
	{
	}

	/**
	 * Runs the code and shows its error, if any, to the user.
	 */
	protected void tryCall( TryCall tryCall )
	{
		tryCall.call();
	}
}
