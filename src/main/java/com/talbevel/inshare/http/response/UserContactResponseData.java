package com.talbevel.inshare.http.response;

/**
 * The "datas" object of the user-contact reply. UserContactHandler only passes it on, and no
 * caller reads anything from it yet, so it has no fields; gson skips the keys it is sent.
 */
public class UserContactResponseData {

}
