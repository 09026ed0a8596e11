package foundation.user;

/**
 * The signed-in user, kept in the session attribute "OnlineUser".
 */
public class OnlineUser {

	private String id;
	private String name;

	/**
	 * Both fields are fixed when the object is made; there are no setters.
	 */
	public OnlineUser(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
