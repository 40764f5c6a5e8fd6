/*
 * Single-field bean. The getter and setter hand over the same ArrayList reference, so a caller who
 * edits the list changes the object's content.
 */
package com.talbevel.inshare.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The album's same_image_json, parsed by AlbumInfoActivity and passed on in an Intent as
 * "imageJson": the file names of this device's photos that the server found to be the same image
 * as one already in the album, e.g. {"images":["IMG_0001.jpg"]}. SelectPhotosActivity picks the
 * device photos whose file name (the part after the last '/') matches one of them.
 */
public class ImageJson implements Serializable {

	/**
	 * A fixed id keeps serialized extras readable while the fields stay unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private ArrayList<String> images;

	public ArrayList<String> getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}
}
