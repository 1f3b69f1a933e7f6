/*
 * Fixed set of run outcomes, each tied to a number from -1 to 39 that getValue returns and getType
 * turns back into a constant; that number, not the ordinal, is the one that counts, so constants
 * may be reordered but a new one needs an unused number.
 */
package ZallaTia.Replication;

/**
 * Outcome of a replication run. The value travels in the server's answers and is stored as
 * SynchInfo.SynchResult, where 0 (Ok) marks a successful run.
 */
public enum ReplicationState
{
	NotStarted(-1),
	Ok(0),
	ConnectionError(1),
	SqlError(2),
	AuthenticationError(3),
	ApplicationVersionUnsupported(4),
	ApplicationVersionUnsupported2(5),
	UserBreakError(6),
	ComunicationError(7),
	CommunicationError(8),
	RemoveTriggersError(9),
	RestoreTriggersError(10),
	TimeOutError(11),
	ScriptReturnNoData(12),
	UnknownDataProtocol(13),
	UnknownCommunicationProtocol(14),
	UnknownCommandType(15),
	NoScriptForEvent(16),
	IllegalArgumentCount(17),
	IllegalArgumentType(18),
	IncorrectClientRequest(19),
	CommunicationProtocolError(20),
	SystemError(21),
	LogicalServerError(22),
	ComunicationTypeError(23),
	ProviderTypeError(24),
	DataTransferProtocolVersionError(25),
	CommunicationProtocolVersionError(26),
	AfterUploadError(27),
	AfterDownloadError(28),
	DatabaseError(29),
	BadResponseError(30),
	DeviceUnknown(31),
	DeviceNotRegistered(32),
	UserNotRegistered(33),
	PermissionDenied(34),
	Warning(35),
	DemoVersionEndError(36),
	NoProperLicence(37),
	LicenseAmountOverrunError(38),
	CentralApplicationVersionError(39);

	private final int _value;

	ReplicationState(int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}

	/**
	 * The state with the given value, or null when no state has it.
	 */
	public static ReplicationState getType(int value)
	{
		// Walks all constants in declaration order and returns the first whose number matches,
		// e.g. 3 gives AuthenticationError and -1 gives NotStarted, while 40 matches none; each
		// number is used once, so the order never changes the answer.
		for (ReplicationState state : values())
		{
			if (state._value == value)
			{
				return state;
			}
		}
		// Callers must handle null for any number outside -1 to 39.
		return null;
	}
}
