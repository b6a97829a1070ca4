package unnamed;

import java.io.File;

/**
 * Abstraktni trida pro monitorovani ruznych operaci v aplikaci.
 * Zaznamy se drzi v pameti, nebo se zapisuji do souboru.
 * 
 * Je nutne nahlasit existenci monitoru pres {@link DebugMonitorRegistry#register(Class)}
 *
 */
public abstract class DebugMonitor {

	
	/**
	 * Maximalni velikost zaznamu
	 */
	public int getMaxSize() {
		return 500;
	}

	public boolean isVerbose() {
		return false;
	}

	/**
	 * Pokud je true, zaznamy se zapisuji do souboru misto do pameti.
	 * Zapisuje navic mnoho IO operaci, ktere mohou zpomalit praci celeho systemu.
	 */
	public boolean isFileLogging() {
		return false;
	}

	/**
	 * Nazev monitoru, pouziva se jako nazev souboru se zaznamy
	 */
	abstract public String getName();

	/**
	 * Zapnuti monitoru; registruji se jen zapnute monitory
	 */
	public boolean isEnabled() {
		return false;
	}

	/**
	 * Cesta k souboru debug_monitors/&lt;nazev&gt;.txt v zakladnim adresari
	 */
	public String getFilePath() {
		// getBaseDir is used as given with no separator added, so it must end with one.
		return getBaseDir() + "debug_monitors" + File.separator + getName() + ".txt";
	}

	protected String getBaseDir() {
		return StoragePaths.getDataDir();
	}

	/**
	 * This initializer runs before a subclass constructor. An overriding getMaxSize must not
	 * depend on subclass fields.
	 */
	private RingBuffer<String> lines = new RingBuffer<String>(getMaxSize());

	/**
	 * Zaloguje sem cokoliv
	 * @param o To co chceme vypsat. Klasickej objekt nase konvence
	 */
	public void log(Object... o) {
		// Each line starts with a space and the formatted current time, followed by the arguments.
		// Errors are logged at level 16 and never propagated.
		try {
			StringBuilder sb = new StringBuilder().append(" ").append(DateFormatter.formatTime(Clock.currentTimeMillis()));
			// A null varargs array yields a line holding only the timestamp.
			if (o != null) appendArgs(sb, o);

			sb.append("\n");
			if (isVerbose()) {
			}
			if (isFileLogging()) {
				writeToFile(sb);
			}
			else {
				appendLine(sb.toString());
			}
		} catch (Exception e) {
			Logger.log(LogFlags.FLAG_ERROR, getClass(), new Object[]{"${154}", e});
		}
	}

	private void writeToFile(StringBuilder sb) {
		File f = new File(getFilePath());
		try {
			// Once the file holds at least getMaxSize lines, getMaxSize/10 lines are trimmed
			// first. With the default of 500, that is 50 lines.
			if (f.exists()) {
				int lc = FileUtils.countLines(f);
				if (lc >= getMaxSize()) {
					FileUtils.removeFirstLines(f, getMaxSize() / 10);
				}
			} else {
				// A missing file is created before the append.
				FileUtils.createFile(f.getAbsolutePath());
			}
			FileUtils.appendToFile(f.getAbsolutePath(), sb.toString());
		} catch (Exception e) {
			Logger.log(LogFlags.FLAG_ERROR, getClass(), new Object[]{"${155}", e});
		}
	}

	public void appendLine(String line) {
		lines.add(line);
	}
	
	public String getContent() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			sb.append(line).append("\n");
		}
		return sb.toString();
	}
	/**
	 * Flattens one level of nested arrays. Each value is preceded by a space, and null prints as
	 * "NULL".
	 */
	private static void appendArgs(StringBuilder sb, Object[] args) {
		for (Object object : args) {
			if (object instanceof Object[]) {
				Object[] o = (Object[]) object;
				for (Object item : o) {
					sb.append(" ");
					sb.append(item != null ? item.toString() : "NULL");
				}
			} else {
				sb.append(" ");
				sb.append(object != null ? object.toString() : "NULL");
			}
		}
	}

}
