/*
 * Part of the backend stand-in (see Backend): the paths of offers and payments.
 */
package server;

class FavorableRoutes
{
	static void register(Backend backend) throws Exception
	{
	}
}
