/*
 * Links a user id with a customer id and carries one hidden flag for that pair. The identity
 * combines both keys, "UserId" then "CustomerId", both in the constructor and in find, so an
 * object built from ids and one loaded from the repository are keyed the same way. The two ids are
 * fixed after construction; only the hidden flag has a setter, which notifies and marks the object
 * modified.
 */
package pl.zallatia.android.wapromobile.entity.customer;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.customer.UserCustomerRepository;

public class UserCustomer extends BasePersistanceEntityElement {
    private final static Entity _entity = new Entity(EntityType.UserCustomer.getValue());

    public UserCustomer(Entity entity) {
        // Leaves the identity unset and all three fields null.
        super(entity);
    }

    private Integer _userId;
    private Integer _customerId;
    private Integer _isHided;





    //region Konstruktory
    public UserCustomer(Entity entity, EntityIdentity identity) {
        super(entity);
        super.setIdentity(identity);
    }

    public UserCustomer(Integer userId, Integer customerId, Integer isHided) {
        // This identity holds both "UserId" and "CustomerId", matching the key used by find.
        this(_entity, createIdentity(userId, customerId));
        this._userId = userId;
        this._customerId = customerId;
        this._isHided = isHided;
    }

    public UserCustomer() {
        this(_entity);
    }

    /**
     * Static so it can be called inside the this(...) call, before any instance field exists.
     */
    private static EntityIdentity createIdentity(Integer userId, Integer customerId) {
        EntityIdentity identity = new EntityIdentity("UserId", userId);
        identity.addValue("CustomerId", customerId);
        return identity;
    }
    //endregion

    //region Gettetry
    public Integer getUserId() {
        return _userId;
    }

    public Integer getCustomerId() {
        return _customerId;
    }

    public Integer getIsHided() {
        return _isHided;
    }

    public void setIsHided(Integer integer) throws Exception {
        this._isHided = integer;
        onPropertyChange("IsHided", integer);
        modified();
    }
    //endregion


    //region Metoda dla repozytorium
    public static UserCustomer find(int userId, int customerId) throws Exception {

        UserCustomerRepository repository = new UserCustomerRepository(null);
        EntityIdentity entityIdentity = new EntityIdentity("UserId", userId);
        entityIdentity.addValue("CustomerId", customerId);

        // The cast expects the repository to return a UserCustomer for this two-part key.
        return (UserCustomer) repository.find(entityIdentity);
    }
    //endregion


}
