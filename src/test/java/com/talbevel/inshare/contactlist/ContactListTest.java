/*
 * Tests the contact list's section logic with ExampleContactItem entries that differ only in their
 * index key. It covers the section indexer, the adapter's initData, which sorts the list in place
 * and fills sections and alphaIndexer, and the letter bar's touch mapping. contacts() names the
 * items name0, name1 and so on in argument order, so a name shows where an item ended up after
 * sorting.
 */
package com.talbevel.inshare.contactlist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talbevel.inshare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Sections of the contact list and the letter bar that jumps to them. */
@RunWith(RobolectricTestRunner.class)
public class ContactListTest {

	private List<ContactItemInterface> contacts(String... keys) {
		List<ContactItemInterface> list = new ArrayList<ContactItemInterface>();
		for (int i = 0; i < keys.length; i++) {
			list.add(new ExampleContactItem("name" + i, 0, keys[i], 0, ""));
		}
		return list;
	}

	@Test
	public void indexerOpensASectionWhereTheFirstLetterChanges() {
		// A section starts wherever the key's first letter changes, ignoring case: "A" and "a"
		// share one, so index 2 is not a first item.
		ContactsSectionIndexer indexer = new ContactsSectionIndexer(contacts("!", "A", "a", "B"));
		assertTrue(indexer.isFirstItemInSection(0));
		assertTrue(indexer.isFirstItemInSection(1));
		assertFalse(indexer.isFirstItemInSection(2));
		assertTrue(indexer.isFirstItemInSection(3));
		assertEquals("A", indexer.getSectionTitle("a"));
	}

	@Test
	public void initDataSortsAndTitlesTheFirstItemOfEachSection() {
		// as ContactListActivity does: the adapter's list is filled, then initData
		List<ContactItemInterface> items = new ArrayList<ContactItemInterface>();
		ContactListAdapter adapter = new ContactListAdapter(RuntimeEnvironment.getApplication(),
				R.layout.example_contact_item, items);
		items.addAll(contacts("B", "A", "!", "A"));
		// initData sorts items in place, and the adapter was given that same list, so it sees the
		// sorted order.
		adapter.initData(items);
		adapter.isInshareFlag = true;
		// sections is aligned with the sorted list and holds a title only where a section starts:
		// !, A, A, B gives !, A, null, B.
		assertArrayEquals(new String[] { "!", "A", null, "B" }, adapter.sections);
		assertEquals(Integer.valueOf(0), adapter.alphaIndexer.get("!"));
		assertEquals(Integer.valueOf(1), adapter.alphaIndexer.get("A"));
		assertEquals(Integer.valueOf(3), adapter.alphaIndexer.get("B"));
		assertEquals(Arrays.asList("!", "A", "A", "B"), Arrays.asList(items.get(0).getItemForIndex(),
				items.get(1).getItemForIndex(), items.get(2).getItemForIndex(), items.get(3).getItemForIndex()));
		View first = adapter.getView(0, null, null);
		assertEquals("影享用户", ((TextView) first.findViewById(R.id.sectionTextView)).getText().toString());
		// name2 was the "!" item, third in the input, and is first after sorting.
		assertEquals("name2", ((TextView) first.findViewById(R.id.nameView)).getText().toString());
		View third = adapter.getView(2, null, null);
		// The second A item lies inside its section, so its header view is gone.
		assertEquals(View.GONE, third.findViewById(R.id.sectionTextView).getVisibility());
	}

	@Test
	public void letterBarReportsTheLetterUnderTheFinger() {
		MyLetterListView view = new MyLetterListView(RuntimeEnvironment.getApplication(), null);
		view.layout(0, 0, 30, 540);// 27 letters, 20px each
		final List<String> touched = new ArrayList<String>();
		view.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				touched.add(s);
			}
		});
		// y picks a slot in 20 px steps: 30 is slot 1, A; 5 is slot 0, !; 535 is slot 26, Z.
		touch(view, MotionEvent.ACTION_DOWN, 30);
		touch(view, MotionEvent.ACTION_MOVE, 35);// still "A": no second call
		touch(view, MotionEvent.ACTION_MOVE, 5);
		touch(view, MotionEvent.ACTION_MOVE, 535);
		// The listener fires only when the letter changes, so four events give three calls.
		assertEquals(Arrays.asList("A", "!", "Z"), touched);
	}

	private void touch(MyLetterListView view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
	}
}
