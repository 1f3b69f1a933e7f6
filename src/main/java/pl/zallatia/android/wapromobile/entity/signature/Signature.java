/*
 * Holds one signature definition as a persistable entity: its id, name, required and active flags,
 * and the document type, entity type and party role ids it belongs with. The field constructor
 * passes one shared Entity, built from EntityType.Signature, to the base class. The other
 * constructor accepts any Entity. Every field is stored as given, without validation, and has a
 * plain getter and setter.
 */
package pl.zallatia.android.wapromobile.entity.signature;

import ZallaTia.Common.Entity.Entity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

public class Signature extends BasePersistanceEntityElement
{

    /**
     * Built once per class load and shared by every instance made through the field constructor,
     * so all of them hand the same Entity object to the base class.
     */
    private static final Entity _entity = new Entity(EntityType.Signature.getValue());

    private Integer _signatureId;
    private String _name;
    private boolean _isRequired;
    private boolean _isActive;
    private Integer _documentTypeId;
    private Integer _entityTypeId;
    private Integer _partyRoleId;

    /**
     * Leaves every field at its default: the Integer ids and the name null, and both flags false.
     */
    public Signature(Entity entity)
    {
        super(entity);
    }

    public Signature(Integer signatureId, String name, boolean isRequired, boolean isActive,
                     Integer documentTypeId, Integer entityTypeId, Integer partyRoleId)
    {
        // Java requires this delegation to come first, so the base class receives the shared
        // entity before any field is assigned.
        this(_entity);
        this._signatureId = signatureId;
        this._name = name;
        this._isRequired = isRequired;
        this._isActive = isActive;
        this._documentTypeId = documentTypeId;
        this._entityTypeId = entityTypeId;
        this._partyRoleId = partyRoleId;
    }

    public Integer getSignatureId()
    {
        return _signatureId;
    }

    public void setSignatureId(Integer signatureId)
    {
        _signatureId = signatureId;
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public boolean isRequired()
    {
        return _isRequired;
    }

    public void setRequired(boolean required)
    {
        _isRequired = required;
    }

    public boolean isActive()
    {
        return _isActive;
    }

    public void setActive(boolean active)
    {
        _isActive = active;
    }

    public Integer getDocumentTypeId()
    {
        return _documentTypeId;
    }

    public void setDocumentTypeId(Integer documentTypeId)
    {
        _documentTypeId = documentTypeId;
    }

    public Integer getEntityTypeId()
    {
        return _entityTypeId;
    }

    public void setEntityTypeId(Integer entityTypeId)
    {
        _entityTypeId = entityTypeId;
    }

    public Integer getPartyRoleId()
    {
        return _partyRoleId;
    }

    public void setPartyRoleId(Integer partyRoleId)
    {
        _partyRoleId = partyRoleId;
    }
}
