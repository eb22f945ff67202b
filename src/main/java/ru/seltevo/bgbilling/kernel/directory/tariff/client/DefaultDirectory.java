package ru.seltevo.bgbilling.kernel.directory.tariff.client;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.common.model.IdTitle;

/**
 * Client directory of a module's values; a subclass loads them in loadDir and may allow adding
 * and removing them.
 */
public abstract class DefaultDirectory
{
	protected List<IdTitle> items = new ArrayList<>();

	/**
	 * Loads the values of the module afresh and returns them.
	 */
	public List<IdTitle> getItems( int moduleId )
	{
		// Cleared before loadDir fills it again. The returned list is this same field, so a later
		// call changes what an earlier caller holds.
		items.clear();
		loadDir( moduleId );
		return items;
	}

	protected abstract void loadDir( int moduleId );

	/**
	 * Adds a value and returns its code.
	 */
	public abstract int addValue( String value );

	public abstract void removeValue( int code );
}
