/*
 * Part of the backend stand-in (see Backend): the paths of location, handbook and pages.
 */
package server;

class LocationRoutes
{
	static void register(Backend backend) throws Exception
	{
	}
}
