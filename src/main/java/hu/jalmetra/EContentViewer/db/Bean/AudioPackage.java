package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Holds the language, total size and file count of one project's audio package. The project name
 * is set separately.
 */
public class AudioPackage {
	
	private int projectid;
	private String projectname;
	private String lang;
	private long size;
	private int files;
	
	public AudioPackage() {
	
	}
	
	/**
	 * The project name is not set here and stays null until setProjectName is called.
	 */
	public AudioPackage(String lang, long size, int files, int projectid) {
		super();
		this.lang = lang;
		this.size = size;
		this.files = files;
		this.projectid = projectid;
	}

	/**
	 * @return the files
	 */
	public int getFiles() {
		return files;
	}

	/**
	 * @return the lang
	 */
	public String getLang() {
		return lang;
	}

	/**
	 * @return the projectid
	 */
	public int getProjectId() {
		return projectid;
	}

	public String getProjectName() {
		return projectname;
	}
	
	/**
	 * @return the size
	 */
	public long getSize() {
		return size;
	}

	/**
	 * @param files the files to set
	 */
	public void setFiles(int files) {
		this.files = files;
	}

	/**
	 * @param lang the lang to set
	 */
	public void setLang(String lang) {
		this.lang = lang;
	}

	/**
	 * @param projectid the projectid to set
	 */
	public void setProjectId(int projectid) {
		this.projectid = projectid;
	}

	public void setProjectName(String pn) {
		this.projectname = pn;
	}
	
	/**
	 * @param size the size to set
	 */
	public void setSize(long size) {
		this.size = size;
	}
	
	@Override
	public String toString() {
		// The project name is left out of this text.
		return String.format("AudioPackage [projectid=%d, lang=%s, size=%d, files=%d]", 
				projectid, lang, size, files);
	}

}
