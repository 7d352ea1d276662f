/*
 * Part of the backend stand-in (see Backend): the paths of notices, home, settings, feedback and usage statistics.
 */
package server;

class HomeRoutes
{
	static void register(Backend backend) throws Exception
	{
	}
}
