/*
 * Holds host, system number, user, password, language and client text in separate
 * ByteAccumulators, plus secure and compressed flags, each behind a plain getter and setter. clone
 * gives the copy new accumulators filled from the original's text, so later changes to one
 * object's values do not show up in the other.
 */
package DraleNix;

public class SecuritySettings implements Cloneable {

	private ByteAccumulator hostName;
	private ByteAccumulator systemNumber;
	private ByteAccumulator userName;
	private ByteAccumulator password;
	private ByteAccumulator language;
	private ByteAccumulator client;
	private boolean secure;
	private boolean compressed;

	public SecuritySettings() {
		super();
		hostName = new ByteAccumulator();
		systemNumber = new ByteAccumulator();
		userName = new ByteAccumulator();
		password = new ByteAccumulator();
		language = new ByteAccumulator();
		client = new ByteAccumulator();
		secure = false;
		compressed = false;
	}

	public String getHostName() {
		return hostName.get();
	}

	public String getSystemNumber() {
		return systemNumber.get();
	}

	public String getUserName() {
		return userName.get();
	}

	public String getPassword() {
		return password.get();
	}

	public String getLanguage() {
		return language.get();
	}

	public String getClient() {
		return client.get();
	}

	public boolean isSecure() {
		return secure;
	}

	public boolean isCompressed() {
		return compressed;
	}

	public void setHostName(final String hostName) {
		this.hostName.set(hostName);
	}

	public void setSystemNumber(final String systemNumber) {
		this.systemNumber.set(systemNumber);
	}

	public void setUserName(final String uname) {
		this.userName.set(uname);
	}

	public void setPassword(final String pass) {
		this.password.set(pass);
	}

	public void setLanguage(final String lang) {
		this.language.set(lang);
	}

	public void setClient(final String client) {
		this.client.set(client);
	}

	public void setSecure(final boolean secure) {
		this.secure = secure;
	}

	public void setCompressed(final boolean compressed) {
		this.compressed = compressed;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies the accumulator references and the two boolean flags. The
		// reassignments that follow stop the two objects from sharing accumulators.
		final SecuritySettings copy = (SecuritySettings) super.clone();
		copy.hostName = copyOf(hostName);
		copy.systemNumber = copyOf(systemNumber);
		copy.userName = copyOf(userName);
		copy.password = copyOf(password);
		copy.language = copyOf(language);
		copy.client = copyOf(client);
		return copy;
	}

	/**
	 * Copies by round-tripping through get and set, so the new accumulator holds the source's
	 * current text value.
	 */
	private static ByteAccumulator copyOf(final ByteAccumulator source) {
		final ByteAccumulator copy = new ByteAccumulator();
		copy.set(source.get());
		return copy;
	}

}
