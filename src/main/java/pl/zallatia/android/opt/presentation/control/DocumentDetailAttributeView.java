/*
 * Builds a scrolling column of DocumentDetailAttributeControl sections, one per attribute returned
 * for the card id, in the repository's order. For each attribute findValue picks the
 * AttributeValue to edit, and a DocumentDetailAttributeService pairs the two. The same service
 * objects are kept in getAttributeServiceList, so the caller reads the edited values through them
 * once the user is done.
 */
package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Common.Entity.EntityIdentity;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.opt.domain.model.DocumentDetailAttributeService;
import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeRepository;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueRepository;

/**
 * The attributes tab of the line card: one section per attribute of the document's kind, each
 * editing the line's value of that attribute (the value the line holds, the stored one of a saved
 * line, or a new empty one).
 */
public class DocumentDetailAttributeView extends ScrollView
{
	private final List<DocumentDetailAttributeService> _attributeServiceList = new ArrayList<>();

	public DocumentDetailAttributeView(Context context, AppCardIdentifier appCardId, DocumentDetail documentDetail) throws Exception
	{
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		// The inner LinearLayout holds the sections because a ScrollView takes a single direct
		// child.
		addView(content, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		List<Attribute> attributes = new AttributeRepository(null).getAttributeList(new EntityIdentity("AppCardId", appCardId.getValue()));
		for (Attribute attribute : attributes)
		{
			DocumentDetailAttributeService service = new DocumentDetailAttributeService(attribute, findValue(attribute, documentDetail));
			_attributeServiceList.add(service);
			content.addView(new DocumentDetailAttributeControl(context, service));
		}
	}

	private static AttributeValue findValue(Attribute attribute, DocumentDetail documentDetail) throws Exception
	{
		List<AttributeValue> values = documentDetail.getDocAttributeValueList();
		if (values != null)
		{
			for (AttributeValue value : values)
			{
				// Matching uses equals on the attribute ids, so ids are compared by value, not by
				// reference.
				if (attribute.getAttributeId().equals(value.getAttributeId()))
					return value;
			}
		}

		// A line without an id has no stored values yet, so no repository lookup is made.
		Integer detailId = documentDetail.getDocumentDetailId();
		if (detailId != null)
		{
			EntityIdentity identity = new EntityIdentity("AttributeId", attribute.getAttributeId());
			identity.addValue("SourceId", detailId);
			AttributeValue stored = (AttributeValue) new AttributeValueRepository(null).find(identity);
			if (stored != null)
				return stored;
		}
		// The new value carries the line id, which may be null here, and no value text, so its
		// control starts empty.
		return new AttributeValue(attribute.getAttributeId(), detailId, null);
	}

	public List<DocumentDetailAttributeService> getAttributeServiceList()
	{
		return _attributeServiceList;
	}
}
