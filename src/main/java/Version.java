import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Read the version information from git.properties and print it when started.
 *
 *
 */
public class Version {
	private static final String TITLE = "DsModExecProcedure";
	/**
	 * This field is static and is replaced by every constructor call. The getters need a Version
	 * to have been constructed first.
	 */
	private static Properties gitProperties;

	/**
	 * Constructor: read the properties file.
	 */
	public Version() {
		readGitProperties();
	}

	/**
	 * Main method to print the version information.
	 * 
	 * @param args command line arguments.
	 */
	public static void main(String[] args) {
		Version version = new Version();
		System.out.println("Title: " + version.getTitle());
		System.out.println("Branch: " + version.getBranch());
		System.out.println("BuildTime: " + version.getBuildTime());
		// This private getter is reachable here because main is in the same class.
		System.out.println("CommitIdShort: " + version.getCommitIdShort());
		System.out.println("CommitId: " + version.getCommitId());
		System.out.println("CommitTime: " + version.getCommitTime());

	}

	/**
	 * Read the content of the properties file.
	 */
	private void readGitProperties() {
		gitProperties = new Properties();
		// The file is read from the classpath root. When it is missing, a message goes to stderr
		// and every getter returns null.
		try (InputStream inputStream = getClass().getClassLoader().getResourceAsStream("git.properties");) {
			if (inputStream != null) {
				gitProperties.load(inputStream);
			} else {
				System.err.println("git.properties not found");
			}
		} catch (IOException e) {
			// After a read error, keys that were not loaded return null.
			System.err.println("Error loading git.properties: " + e.getMessage());
		}
	}

	/**
	 * Get the title of the application.
	 * 
	 * @return Title
	 */
	public String getTitle() {
		return TITLE;
	}

	/**
	 * Get the branch used to build this application.
	 * 
	 * @return Name of the branch.
	 */
	public String getBranch() {
		// Returns null when the key is absent from git.properties.
		return gitProperties.getProperty("git.branch");
	}

	/**
	 * Get the point in time the application was built.
	 * 
	 * @return Timestamp
	 */
	public String getBuildTime() {
		return gitProperties.getProperty("git.build.time");
	}

	/**
	 * Get the abbreviated commit hash.
	 * 
	 * @return Shortened commit ID.
	 */
	@SuppressWarnings("unused")
	private String getCommitIdShort() {
		return gitProperties.getProperty("git.commit.id.abbrev");
	}

	/**
	 * The full commit hash as SHA.
	 * 
	 * @return Commit hash
	 */
	@SuppressWarnings("unused")
	private String getCommitId() {
		return gitProperties.getProperty("git.commit.id.full");
	}

	/**
	 * Get the point in time the commit was made.
	 * 
	 * @return Timestamp
	 */
	public String getCommitTime() {
		return gitProperties.getProperty("git.commit.time");
	}
}
