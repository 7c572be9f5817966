package app.game;

import java.io.Serializable;

/**
 * Base type for the entities built from server data; it makes them Serializable.
 */
public abstract class ServerEntity implements Serializable
{

	public ServerEntity()
	{
	}
	
	


}
