/*
 * Mutable holder for four query strings, language, licenseid, locate and system, each read and
 * written through its own getter and setter with no checks.
 */
package cn.com.talbevel.bldna.data;

public class Queryinfo {
    /**
     * No initializers, so every field reads null until its setter runs.
     */
    private String language;
    private String licenseid;
    private String locate;
    private String system;

    
    public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getLicenseid() {
		return licenseid;
	}

	public void setLicenseid(String licenseid) {
		this.licenseid = licenseid;
	}

	public String getLocate() {
		return locate;
	}

	public void setLocate(String locate) {
		this.locate = locate;
	}

	public String getSystem() {
		return system;
	}

	public void setSystem(String system) {
		this.system = system;
	}

}
