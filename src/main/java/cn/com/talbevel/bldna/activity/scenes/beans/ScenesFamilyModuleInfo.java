/*
 * A plain bean for one row of the scene device picker. The adapter reads name and pid to draw the
 * row and flips select when the user taps the row's marker.
 */
package cn.com.talbevel.bldna.activity.scenes.beans;

/**
 * One device module offered in the scene device picker, with its selected flag.
 */
public class ScenesFamilyModuleInfo {

	private boolean select;
	private String name;
	private String pid;
	private String did;

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}
}
