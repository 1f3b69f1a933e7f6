/*
 * Holds one message with its id, date, status, body and read flag, and writes itself through
 * UserMessageRepository.modify. One constructor makes an empty New message for a given Entity,
 * which the setters then fill; the other rebuilds a stored message together with its identity. The
 * date, status and body setters call the inherited modified() and wait for persist, while
 * setReaded writes at once.
 */
package pl.zallatia.android.wapromobile.entity.usermessage;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;

import java.util.Date;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.usermessage.UserMessageRepository;

/**
 * A message of the user's message list (dbo_UserMessage): sent by the console through replication
 * or written on the device (e.g. status 10 for a database dump, 20 for a restore).
 */
public class UserMessage extends BasePersistanceEntityElement
{
	private final static Entity _entity = new Entity(EntityType.UserMessage.getValue());

	private Integer _messageId;
	private Date _messageDate;
	private Integer _status;
	private String _messageBody;
	private boolean _readed;

	//region Konstruktory
	/**
	 * A new message, stored by persist.
	 */
	public UserMessage(Entity entity)
	{
		// Uses the Entity passed in, not the class's own _entity, and sets no identity;
		// setMessageId adds it later.
		super(entity);
		setState(EntityState.New);
	}

	public UserMessage(Integer messageId, Date messageDate, Integer status, String messageBody, boolean readed)
	{
		super(_entity);
		super.setIdentity(new EntityIdentity("MessageId", messageId));
		_messageId = messageId;
		_messageDate = messageDate;
		_status = status;
		_messageBody = messageBody;
		_readed = readed;
	}
	//endregion

	//region Gettery i settery
	public Integer getMessageId()
	{
		return _messageId;
	}

	public void setMessageId(Integer messageId)
	{
		_messageId = messageId;
		// The identity is rebuilt from the new id each time, so the field and the identity stay
		// equal.
		super.setIdentity(new EntityIdentity("MessageId", messageId));
	}

	public Date getMessageDate()
	{
		return _messageDate;
	}

	public void setMessageDate(Date messageDate) throws Exception
	{
		_messageDate = messageDate;
		modified();
	}

	public Integer getStatus()
	{
		return _status;
	}

	public void setStatus(Integer status) throws Exception
	{
		_status = status;
		modified();
	}

	public String getMessageBody()
	{
		return _messageBody;
	}

	public void setMessageBody(String messageBody) throws Exception
	{
		_messageBody = messageBody;
		modified();
	}

	public boolean isReaded()
	{
		return _readed;
	}

	/**
	 * Stored at once, so opening the card is enough to mark the message as read.
	 */
	public void setReaded(boolean readed) throws Exception
	{
		// An unchanged value returns before modified() and persist(), so marking an already read
		// message again does no write.
		if (_readed == readed)
			return;
		_readed = readed;
		// modified() runs before persist(), so the object is marked before the repository write
		// starts.
		modified();
		persist();
	}
	//endregion

	//region Metody dla repozytorium
	@Override
	public void persist() throws Exception
	{
		new UserMessageRepository(null).modify(this);
	}

	/**
	 * The message with this id, or null.
	 */
	public static UserMessage find(Integer messageId) throws Exception
	{
		return (UserMessage) new UserMessageRepository(null).find(new EntityIdentity("MessageId", messageId));
	}
	//endregion
}
