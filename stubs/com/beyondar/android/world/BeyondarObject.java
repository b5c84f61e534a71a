// Stand-in for BeyondAR's BeyondarObject (com.beyondar.android.world.BeyondarObject): a name and a picture, no 3D.
package com.beyondar.android.world;

public class BeyondarObject {

	private String mName;
	private String mImageUri;

	/**
	 * The id is dropped; the library's object keeps it for getId().
	 */
	public BeyondarObject(long pId) {
	}

	public String getName() {
		return mName;
	}

	public void setName(String pName) {
		mName = pName;
	}

	/** the file path of the object's picture */
	public String getImageUri() {
		return mImageUri;
	}

	public void setImageUri(String pUri) {
		mImageUri = pUri;
	}

	/** the default picture; the stand-in draws the picture of the image URI */
	public void setImageResource(int pResId) {
	}
}
