/*
 * Answers live on each call, so attaching or detaching a debugger changes the result between
 * calls.
 */
package ZallaTia.Common;

/**
 * Debug mode of the framework: on while a debugger is attached to the process.
 */
public class Debug
{
	public static boolean isDebug()
	{
		return android.os.Debug.isDebuggerConnected();
	}
}
