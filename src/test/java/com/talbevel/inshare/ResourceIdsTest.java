/*
 * Uses reflection to walk the nested type classes of the app's R class and of the two library R
 * classes. For every static int field outside styleable, it looks the field's name up in the
 * packaged table under the app package. Ids of type id must always resolve to the same int. Other
 * types are checked only when the lookup finds them, and then they must match both by number and
 * by full resource name.
 */
package com.talbevel.inshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Each int of the three committed R classes names the same resource in the packaged table. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void committedIdsNameThePackagedResources() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int packaged = 0;
		for (Class<?> r : new Class<?>[] { R.class, com.lidroid.xutils.R.class,
				com.handmark.pulltorefresh.library.R.class }) {
			for (Class<?> type : r.getDeclaredClasses()) {
				String typeName = type.getSimpleName();
				for (Field f : type.getDeclaredFields()) {
					// Fields of styleable are attribute indexes rather than resource ids, so they
					// are skipped.
					if (f.getType() != int.class || !Modifier.isStatic(f.getModifiers())
							|| typeName.equals("styleable")) {
						continue;
					}
					int id = f.getInt(null);
					int found = res.getIdentifier(f.getName(), typeName, "com.talbevel.inshare");
					if (typeName.equals("id")) {
						assertEquals(f.getName(), id, found);
					}
					if (found != 0) {
						assertEquals(r.getName() + " " + typeName + "/" + f.getName(), id, found);
						assertEquals("com.talbevel.inshare:" + typeName + "/" + f.getName(), res.getResourceName(id));
						packaged++;
					}
				}
			}
		}
		// More than 1101 fields must resolve, so the test fails if most lookups come back 0 and
		// are skipped.
		assertTrue(packaged > 3 * 367);
	}
}
