/*
 * Holds one signature record as plain fields: ids linking it to a document and a signature
 * assignment, descriptive text, full and thumbnail bitmaps with their compression format, a size,
 * a path, a creation date and a lack reason. Instances made through the long constructor all share
 * one static Entity descriptor built from the AttributeValueBinarySignature type value. The
 * single-argument constructor accepts any descriptor. The accessors only read and write fields.
 * Unlike the setters of CustomerBankAccount, these call neither modified() nor onPropertyChange,
 * so they never change the element's state themselves.
 */
package pl.zallatia.android.wapromobile.entity.attributes;

import ZallaTia.Common.Entity.Entity;

import android.graphics.Bitmap;

import java.util.Date;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

public class AttributeValueBinarySignature extends BasePersistanceEntityElement {

	/**
	 * Created once, when the class loads, from the enum's numeric value, and handed to the base
	 * class by the long constructor.
	 */
	private static final Entity _entity = new Entity(EntityType.AttributeValueBinarySignature.getValue());

	private Integer _attributeValueBinarySignatureId;
	private Integer _documentId;
	private Integer _isFinancialDocument;
	private Integer _signatureAssignmentId;
	private Integer _sequence;
	private String _name;
	private String _description;
	private String _fileType;
	private Integer _size;
	private Bitmap _thumbnail;
	private Bitmap _value;
	private Date _createDate;
	private String _path;
	private Bitmap.CompressFormat _compressFormat;
	private String _lackReason;
	private boolean _isCustomerSignature;
	
	/**
	 * Not a constructor parameter, so it stays false until setDoCopy is called.
	 */
	private boolean _doCopy; // czy dane binarne trzeba kopiowac do dysku

	/**
	 * Leaves every field at its default (null, or false for the booleans), so values must arrive
	 * through setters.
	 */
	public AttributeValueBinarySignature(Entity entity) {
		super(entity);
	}

	/**
	 * Delegates to the single-argument constructor with the shared descriptor first, so the base
	 * class is initialised before any field is assigned. The bitmaps are stored as the references
	 * given.
	 */
	public AttributeValueBinarySignature(Integer attributeValueBinarySignatureId, Integer documentId, Integer isFinancialDocument,
			Integer signatureAssignmentId, Integer sequence, String name, String description, String fileType, Integer size, 
			Bitmap thumbnail, Bitmap value, Date createDate, String path, Bitmap.CompressFormat compressFormat, 
			String lackReason, boolean isCustomerSignature) {
		this(_entity);
		
		this._attributeValueBinarySignatureId = attributeValueBinarySignatureId;
		this._documentId = documentId;
		this._isFinancialDocument = isFinancialDocument;
		this._signatureAssignmentId = signatureAssignmentId;
		this._sequence = sequence;
		this._name = name;
		this._description = description;
		this._fileType = fileType;
		this._size = size;
		this._thumbnail = thumbnail;
		this._value = value;
		this._createDate = createDate;
		this._path = path;
		this._compressFormat = compressFormat;
		this._lackReason = lackReason;
		this._isCustomerSignature = isCustomerSignature;
	}

	public Integer getAttributeValueBinarySignatureId() {
		return _attributeValueBinarySignatureId;
	}

	public void setAttributeValueBinarySignatureId(Integer attributeValueBinarySignatureId) {
		this._attributeValueBinarySignatureId = attributeValueBinarySignatureId;
	}

	public Integer getDocumentId() {
		return _documentId;
	}

	public void setDocumentId(Integer documentId) {
		this._documentId = documentId;
	}

	public Integer getIsFinancialDocument() {
		return _isFinancialDocument;
	}

	public void setIsFinancialDocument(Integer isFinancialDocument) {
		this._isFinancialDocument = isFinancialDocument;
	}

	/**
	 * There is no setter for the assignment id, so it can only be set through the long
	 * constructor.
	 */
	public Integer getSignatureAssignmentId() {
		return _signatureAssignmentId;
	}

	public Integer getSequence() {
		return _sequence;
	}

	public void setSequence(Integer sequence) {
		this._sequence = sequence;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		this._description = description;
	}

	public String getFileType() {
		return _fileType;
	}

	public void setFileType(String fileType) {
		this._fileType = fileType;
	}

	public Bitmap getThumbnail() {
		return _thumbnail;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this._thumbnail = thumbnail;
	}

	public Bitmap getValue() {
		return _value;
	}

	public void setValue(Bitmap value) {
		this._value = value;
	}
	
	/**
	 * Size is an Integer and may be null when the element came from the single-argument
	 * constructor.
	 */
	public Integer getSize() {
		return _size;
	}
	
	public void setSize(Integer size) {
		this._size = size;
	}

	public Date getCreateDate() {
		return _createDate;
	}

	public void setCreateDate(Date createDate) {
		this._createDate = createDate;
	}
	
	public String getPath() {
		return _path;
	}
	
	public void setPath(String path) {
		this._path = path;
	}

	public boolean isDoCopy() {
		return _doCopy;
	}

	public void setDoCopy(boolean doCopy) {
		this._doCopy = doCopy;
	}

	public Bitmap.CompressFormat getCompressFormat() {
		return _compressFormat;
	}
	
	public void setCompressFormat(Bitmap.CompressFormat compressFormat) {
		this._compressFormat = compressFormat;
	}

    public String getLackReason() {
        return _lackReason;
    }
    public void setLackReason(String lackReason) {
        _lackReason = lackReason;
    }

	public boolean isCustomerSignature() {
		return _isCustomerSignature;
	}

	/**
	 * The setter is named setCustomerSignature to pair with the isCustomerSignature getter.
	 */
	public void setCustomerSignature(boolean isCustomerSignature) {
		this._isCustomerSignature = isCustomerSignature;
	}
}
