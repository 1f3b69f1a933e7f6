/*
 * Links a signature id to an entity type id and an entity element id, together with a document
 * type id and a visibility value, as a persistable entity. As in Signature, the field constructor
 * hands one shared Entity, built from EntityType.SignatureAssignment, to the base class, and the
 * other constructor accepts any Entity. The fields are exposed through plain getters and setters,
 * with no validation or conversion.
 */
package pl.zallatia.android.wapromobile.entity.signature;

import ZallaTia.Common.Entity.Entity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

public class SignatureAssignment extends BasePersistanceEntityElement
{
    /**
     * Shared by every instance built through the field constructor, so they all pass the same
     * Entity object to the base class.
     */
    private static final Entity _entity = new Entity(EntityType.SignatureAssignment.getValue());

    private Integer _signatureAssignmentId;
    private Integer _signatureId;
    private Integer _signatureEntityTypeId;
    private Integer _signatureEntityElementId;
    private Integer _documentTypeId;
    /**
     * Visibility is kept as a nullable Integer rather than a boolean. Callers must interpret the
     * number themselves and allow for null, because the getter and setter pass it through
     * unchanged.
     */
    private Integer _isVisible;

    /**
     * With this constructor every field stays null until its setter is called.
     */
    public SignatureAssignment(Entity entity)
    {
        super(entity);
    }

    public SignatureAssignment(Integer signatureAssignmentId, Integer signatureId,
                               Integer signatureEntityTypeId, Integer signatureEntityElementId,
                               Integer documentTypeId, Integer isVisible)
    {
        // Runs the base-class setup with the shared entity before any of the fields are filled.
        this(_entity);
        this._signatureAssignmentId = signatureAssignmentId;
        this._signatureId = signatureId;
        this._signatureEntityTypeId = signatureEntityTypeId;
        this._signatureEntityElementId = signatureEntityElementId;
        this._documentTypeId = documentTypeId;
        this._isVisible = isVisible;
    }

    public Integer getSignatureAssignmentId()
    {
        return _signatureAssignmentId;
    }

    public void setSignatureAssignmentId(Integer signatureAssignmentId)
    {
        _signatureAssignmentId = signatureAssignmentId;
    }

    public Integer getSignatureId()
    {
        return _signatureId;
    }

    public void setSignatureId(Integer signatureId)
    {
        _signatureId = signatureId;
    }

    public Integer getSignatureEntityTypeId()
    {
        return _signatureEntityTypeId;
    }

    public void setSignatureEntityTypeId(Integer signatureEntityTypeId)
    {
        _signatureEntityTypeId = signatureEntityTypeId;
    }

    public Integer getSignatureEntityElementId()
    {
        return _signatureEntityElementId;
    }

    public void setSignatureEntityElementId(Integer signatureEntityElementId)
    {
        _signatureEntityElementId = signatureEntityElementId;
    }

    public Integer getDocumentTypeId()
    {
        return _documentTypeId;
    }

    public void setDocumentTypeId(Integer documentTypeId)
    {
        _documentTypeId = documentTypeId;
    }

    public Integer getIsVisible()
    {
        return _isVisible;
    }

    public void setIsVisible(Integer isVisible)
    {
        _isVisible = isVisible;
    }
}
