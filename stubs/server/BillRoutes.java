/*
 * Part of the backend stand-in (see Backend): the paths of bills, greetings and quick SMS.
 */
package server;

class BillRoutes
{
	static void register(Backend backend) throws Exception
	{
	}
}
