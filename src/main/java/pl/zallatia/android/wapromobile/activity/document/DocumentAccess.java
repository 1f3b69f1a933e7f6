/*
 * Checks the add right for a document type through the access-definition repository.
 */
package pl.zallatia.android.wapromobile.activity.document;

import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;

/**
 * Whether the user may create a document of a type (the add right of the type's access
 * definition); a refusal appends the reason to the message.
 */
public class DocumentAccess
{
	public static boolean canCreateNewDocument(int documentType, StringBuffer message) throws Exception
	{
		// The int is converted to a DocumentType before the check, the message buffer is passed
		// through to receive the reason, and exceptions from the check propagate to the caller.
		return new AccessDefinitionRepository(null).CheckAccessDefinition(DocumentType.getType(documentType), AccessRange.KDodawanie, null, message);
	}
}
