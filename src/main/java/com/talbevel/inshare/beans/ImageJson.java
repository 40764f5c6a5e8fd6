package com.talbevel.inshare.beans;

import java.io.Serializable;

/**
 * The album's same_image_json, parsed by AlbumInfoActivity and passed on in an Intent as
 * "imageJson". No screen in this tree reads its members yet, so it declares none; Gson skips
 * every key.
 */
public class ImageJson implements Serializable {

	private static final long serialVersionUID = 1L;
}
