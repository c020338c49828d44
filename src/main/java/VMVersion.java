/**
 * Name of the virtual machine the benchmark runs on.
 */
public class VMVersion {

	/**
	 * The running VM's vendor, until Bench's "-v" option replaces it.
	 */
	protected static String version = System.getProperty("java.vm.vendor");

	/**
	 * Sets the VM name.
	 *
	 * @param name VM name
	 */
	public static void setVersion(String name) {
		version = name;
	}

	/**
	 * Returns true for a Microsoft VM.
	 *
	 * @return true when the VM name contains "Microsoft" in any case
	 */
	public static boolean microsoft() {
		// Lowering the name makes the match ignore case: "MICROSOFT VM" matches.
		return version.toLowerCase().indexOf("microsoft") >= 0;
	}

}
