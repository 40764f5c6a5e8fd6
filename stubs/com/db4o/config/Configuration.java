/* Stand-in for db4o's Configuration: the replacement has nothing to configure. */
package com.db4o.config;

public class Configuration {
}
