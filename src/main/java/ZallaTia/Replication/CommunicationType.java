/*
 * Sent by name in the communicationType member of the login message.
 */
package ZallaTia.Replication;

/**
 * How the replication client reaches the server: a plain TCP socket to the configured address and
 * port.
 */
public enum CommunicationType
{
	Socket
}
