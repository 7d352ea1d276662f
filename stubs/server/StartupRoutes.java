/*
 * Part of the backend stand-in (see Backend): the paths of start-up and account.
 */
package server;

class StartupRoutes
{
	static void register(Backend backend) throws Exception
	{
	}
}
