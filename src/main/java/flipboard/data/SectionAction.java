/*
 * A deferred change to the section store, run by execute, which returns a flag each implementation
 * defines.
 */
package flipboard.data;

interface SectionAction
{
	boolean execute();
}
