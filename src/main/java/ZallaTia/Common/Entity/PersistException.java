/*
 * Checked exception whose fixed message comes from Dictionary, which returns the Polish text
 * unchanged.
 */
package ZallaTia.Common.Entity;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;

/**
 * Saving an entity element failed.
 */
public class PersistException extends Exception
{
	public PersistException()
	{
		super(Dictionary.getInstance().translate("9b6d6f0e-3d51-4f7c-a0e4-5f1a2c7e8d34", "Nie udało się zapisać danych.", ContextType.Error));
	}
}
