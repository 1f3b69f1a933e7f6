/*
 * Writes signature attribute values to the dbo_AttributeValueBinarySignature table and keeps each
 * signature's image file alongside the row. modify routes an entity by its EntityState to an
 * insert, update or delete, and each of these runs one parameterised statement inside its own
 * transaction on the shared connector. After an insert or update commits, commitFile copies or
 * moves the entity's file into the table's directory, naming it from the id and file type. After a
 * delete commits, the file at the entity's path is removed. getThumbnail and getLackReason read
 * single columns back by document id and customer-signature flag.
 */
package pl.zallatia.android.wapromobile.repository.attributes;

import ZallaTia.Common.Bitmap.BitmapManager;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Files.ExternalFileManager;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValueBinarySignature;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class AttributeValueBinarySignatureRepository extends BaseDbEntityRepository<EntityElement>
{

    /**
     * The connector is resolved once per repository instance, for the database named by
     * Configuration, and every query in this class runs through it.
     */
    protected final IDbConnector _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector(Configuration.getDatabaseName());
    /**
     * Directory obtained from ExternalFileManager under the table name; commitFile places
     * committed signature files here.
     */
    private final File _directory;

    /**
     * Besides naming the table, this value is the key used to look up the file directory in the
     * constructor.
     */
    public static final String TableName = "dbo_AttributeValueBinarySignature";
    /**
     * The @-named placeholders match the parameter names built in createParams, so both must
     * change together when a column is added.
     */
    private static final String InsertQuery =
            "insert into dbo_AttributeValueBinarySignature (AttributeValueBinarySignatureId, DocumentId, IsFinancialDocument, SignatureAssignmentId, " +
            "Sequence, Name, Description, FileType, Size, Thumbnail, Value, CreateDate, LackReason, IsCustomerSignature) values (" +
            "@AttributeValueBinarySignatureId, @DocumentId, @IsFinancialDocument, @SignatureAssignmentId, @Sequence, @Name, @Description, @FileType, @Size, " +
            "@Thumbnail, @Value, @CreateDate, @LackReason, @IsCustomerSignature)";

    private static final String UpdateQuery =
            "update dbo_AttributeValueBinarySignature set DocumentId=@DocumentId, IsFinancialDocument=@IsFinancialDocument, SignatureAssignmentId=@SignatureAssignmentId, " +
            "Sequence=@Sequence, Name=@Name, Description=@Description, FileType=@FileType, Size=@Size, Thumbnail=@Thumbnail, Value=@Value, CreateDate=@CreateDate, " +
            "LackReason=@LackReason, IsCustomerSignature=@IsCustomerSignature " +
            "where AttributeValueBinarySignatureId=@AttributeValueBinarySignatureId";

    private static final String DeleteQuery = "delete from dbo_AttributeValueBinarySignature where AttributeValueBinarySignatureId=@AttributeValueBinarySignatureId";

    /**
     * Rows are matched on document and on the 0/1 customer flag, encoded the same way createParams
     * writes it.
     */
    private static final String GetThumbnailQuery = "select Thumbnail from dbo_AttributeValueBinarySignature avbs where avbs.DocumentId = @DocumentId and avbs.IsCustomerSignature = @IsCustomerSignature";

    private static final String GetLackReasonQuery = "select LackReason from dbo_AttributeValueBinarySignature avbs where avbs.DocumentId = @DocumentId and avbs.IsCustomerSignature = @IsCustomerSignature";

    public AttributeValueBinarySignatureRepository(RepositoryIdentity id) throws Exception
    {
        super(id);
        _directory = ExternalFileManager.getInstance().getDirectory(TableName);
    }

    @Override
    public EntityElement find(EntityIdentity id) throws Exception
    {
        // Returns null for every id, so callers get nothing from an identity lookup through this
        // repository.
        return null;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception
    {
        EntityElement element;

        // The state decides the statement; an Unchanged entity is handed back as is, with nothing
        // written to the table or to disk.
        switch (entity.getState())
        {
            case New:
                element = insertEntity((AttributeValueBinarySignature) entity);
                break;
            case Changed:
                element = updateEntity((AttributeValueBinarySignature) entity);
                break;
            case Deleted:
                element = deleteEntity((AttributeValueBinarySignature) entity);
                break;
            case Unchanged:
                element = entity;
                break;
            default:
                // Any other state fails with a translated LibraryException.
                throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
        }
        return element;
    }

    private AttributeValueBinarySignature insertEntity(AttributeValueBinarySignature signature) throws Exception
    {
        _connector.beginTransaction("AttributeValueBinarySignatureRepository/insertEntity");
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(InsertQuery);
        query.setParameterList(createParams(signature, false));
        _connector.executeNonQuery(query);
        // The state is reset before the commit, so the entity already reads as Unchanged once the
        // row is in place.
        signature.setState(EntityState.Unchanged);
        _connector.commitTransaction();
        // The file is handled only after the commit, so an IOException here leaves the committed
        // row in place.
        commitFile(signature);
        return signature;
    }

    private AttributeValueBinarySignature updateEntity(AttributeValueBinarySignature signature) throws LibraryException, IOException
    {
        _connector.beginTransaction("AttributeValueBinarySignatureRepository/updateEntity");
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(UpdateQuery);
        // The update uses the same full parameter list as the insert; the id parameter feeds the
        // where clause rather than a set column.
        query.setParameterList(createParams(signature, true));
        _connector.executeNonQuery(query);
        _connector.commitTransaction();
        signature.setState(EntityState.Unchanged);
        commitFile(signature);
        return signature;
    }

    private AttributeValueBinarySignature deleteEntity(AttributeValueBinarySignature signature) throws LibraryException
    {
        _connector.beginTransaction("AttributeValueBinarySignatureRepository/deleteEntity");
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(DeleteQuery);
        List<DbParameter> list = new ArrayList<DbParameter>();

        // Deleting needs only the key, so a single parameter is bound instead of the full list.
        list.add(createParameter("@AttributeValueBinarySignatureId", DbType.Integer, signature.getAttributeValueBinarySignatureId()));
        query.setParameterList(list);
        _connector.executeNonQuery(query);
        _connector.commitTransaction();
        // The row goes first, then the file at the entity's path; the method returns null rather
        // than the entity.
        deleteFile(signature.getPath());
        return null;
    }

    private void deleteFile(String path)
    {
        // With no path there is no file to remove, and the delete still counts as complete.
        if (path != null)
        {
            File file = new File(path);
            file.delete();
        }
    }

    private List<DbParameter> createParams(AttributeValueBinarySignature signature, boolean flag)
    {
        List<DbParameter> list = new ArrayList<DbParameter>();

        list.add(createParameter("@AttributeValueBinarySignatureId", DbType.Integer, signature.getAttributeValueBinarySignatureId()));
        list.add(createParameter("@DocumentId", DbType.Integer, signature.getDocumentId()));
        list.add(createParameter("@IsFinancialDocument", DbType.Integer, signature.getIsFinancialDocument()));
        list.add(createParameter("@SignatureAssignmentId", DbType.Integer, signature.getSignatureAssignmentId()));
        list.add(createParameter("@Sequence", DbType.Integer, signature.getSequence()));
        list.add(createParameter("@Name", DbType.Text, signature.getName()));
        list.add(createParameter("@Description", DbType.Text, signature.getDescription()));
        list.add(createParameter("@FileType", DbType.Text, signature.getFileType()));
        list.add(createParameter("@Size", DbType.Integer, signature.getSize()));
        // The thumbnail and the full value are both turned into bytes with the entity's own
        // compress format before being bound as blobs.
        byte[] imageBytes = BitmapManager.getInstance().getByteArray(signature.getThumbnail(), signature.getCompressFormat());
        list.add(createParameter("@Thumbnail", DbType.Blob, imageBytes));
        byte[] valueBytes = BitmapManager.getInstance().getByteArray(signature.getValue(), signature.getCompressFormat());
        list.add(createParameter("@Value", DbType.Blob, valueBytes));
        list.add(createParameter("@CreateDate", DbType.DateTime, signature.getCreateDate()));
        // A lack reason is stored only when the assignment id is -1; for example, an assignment id
        // of 7 writes null even if the entity carries a reason.
        list.add(createParameter("@LackReason", DbType.Text, ((signature.getSignatureAssignmentId() == -1) ? signature.getLackReason() : null)));
        // The boolean is stored as 1 or 0 so the read queries can filter on it with the same
        // encoding.
        list.add(createParameter("@IsCustomerSignature", DbType.Integer, signature.isCustomerSignature() ? 1 : 0));

        return list;
    }

    private void commitFile(AttributeValueBinarySignature signature) throws IOException
    {
        String path = signature.getPath();

        // Entities without a path have no file, and only the row is written.
        if (path != null)
        {
            File file = new File(path);
            String id = (signature.getAttributeValueBinarySignatureId() != null) ? signature.getAttributeValueBinarySignatureId().toString() : null;
            // The file type is appended directly to the id, so id 42 with file type ".png" gives
            // "42.png" inside the table directory.
            String fileName = id + signature.getFileType();
            File toFile = new File(_directory, fileName);

            // In the copy branch the source stays where it is and the entity's path keeps pointing
            // at it.
            if (signature.isDoCopy())
            {
                FileInputStream in = new FileInputStream(file);
                FileOutputStream out = new FileOutputStream(toFile);
                FileChannel inChannel = in.getChannel();
                FileChannel outChannel = out.getChannel();
                // Copies the whole source, from position 0 for inChannel.size() bytes, into the
                // target file.
                outChannel.transferFrom(inChannel, 0, inChannel.size());
                inChannel.close();
                outChannel.close();
                in.close();
                out.close();
            }
            else
            {
                // In the move branch the path is switched to the new location, so later calls such
                // as deleteEntity act on the moved file.
                file.renameTo(toFile);
                signature.setPath(toFile.getPath());
            }
        }
    }

    public byte[] getThumbnail(Integer documentId, boolean isCustomerSignature) throws LibraryException
    {
        byte[] ret = null;
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> list = new ArrayList<DbParameter>();

        query.setQueryTemplate(GetThumbnailQuery);
        list.add(createParameter("@DocumentId", DbType.Integer, documentId));
        list.add(createParameter("@IsCustomerSignature", DbType.Integer, isCustomerSignature ? 1 : 0));
        query.setParameterList(list);
        final IDataReader dr = _connector.executeReader(query);

        // Only the first row the reader yields is read; when there is none, null is returned.
        if (dr.nextResult())
        {
            ret = dr.getBytes(dr.getOrdinal("Thumbnail"));
        }

        return ret;
    }

    public String getLackReason(Integer documentId, boolean isCustomerSignature) throws LibraryException
    {
        String ret = null;
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> list = new ArrayList<DbParameter>();

        query.setQueryTemplate(GetLackReasonQuery);
        list.add(createParameter("@DocumentId", DbType.Integer, documentId));
        list.add(createParameter("@IsCustomerSignature", DbType.Integer, isCustomerSignature ? 1 : 0));
        query.setParameterList(list);
        final IDataReader dr = _connector.executeReader(query);

        // As with the thumbnail, the first matching row wins and null comes back when nothing
        // matches.
        if (dr.nextResult())
        {
            ret = dr.getString(dr.getOrdinal("LackReason"));
        }

        return ret;
    }
}
