/*
 * Serializable pair of a resource id and an image name, defaulting to 0 and the empty string
 * rather than null.
 */
package cn.com.talbevel.bldna.data;

import java.io.Serializable;

public class SceneAddInfo implements Serializable {

	private int mResourceID = 0;
	private String mImageName = "";

	public int getResourceID() {
		return mResourceID;
	}

	public void setResourceID(int resourceID) {
		mResourceID = resourceID;
	}

	public String getImageName() {
		return mImageName;
	}

	public void setImageName(String imageName) {
		mImageName = imageName;
	}
}
