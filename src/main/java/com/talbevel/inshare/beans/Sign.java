package com.talbevel.inshare.beans;

import java.io.Serializable;

/**
 * Held by UserInfo.signObject. Nothing in the app reads its content yet, so it has no fields;
 * gson skips whatever keys the server sends for it. Serializable because UserInfo is.
 */
public class Sign implements Serializable {

}
