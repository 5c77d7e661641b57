/*
 * Tests the book lists screen from start to end. Logged out (userid 0), it sends the user to the
 * login page. Logged in, it shows three default lists plus the user's own. The user adds lists
 * through a name dialog, renames and deletes their own through a context menu, and opens the
 * player from a track. A list can still be added after the first load failed. open, enter and menu
 * stand in for opening the screen, typing into the latest dialog and choosing a context item.
 */
package org.dalravik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rallazo.ExpandableListAdapter;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.utils.HttpUtils;

import site.SiteServer;

@RunWith(HostRunner.class)
public class BookListActivityTest {

	@Before
	public void host() throws Exception {
		Host.start();
	}

	private static BookListActivity open() {
		BookListActivity books = Robolectric.buildActivity(BookListActivity.class).setup().get();
		// Gives the screen 300 ms of main-looper time to take in the loaded lists before the test
		// reads them.
		shadowOf(books.getMainLooper()).idleFor(Duration.ofMillis(300));
		return books;
	}

	/** Types a name into the dialog's field and confirms. */
	private static void enter(String name) {
		// Relies on the dialog's custom view being the EditText itself, not a layout holding one.
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		((EditText) dialog.getView()).setText(name);
		Host.answer(DialogInterface.BUTTON_POSITIVE);
	}

	private static void menu(BookListActivity books, int item, int group) {
		// Builds the info a long press on group would carry: that group's packed position and id
		// 0, with no target view.
		ContextMenu.ContextMenuInfo info = new ExpandableListView.ExpandableListContextMenuInfo(null,
				ExpandableListView.getPackedPositionForGroup(group), 0);
		// The anonymous subclass makes getMenuInfo return that info. item is the menu item id, and
		// the test uses 0 to rename and 1 to delete.
		books.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	@Test
	public void theUsersListsAreAddedRenamedAndDeletedButTheDefaultsStay() throws Exception {
		// userid is static; with 0 the screen opens the login page instead of loading the lists.
		BaseActivity.userid = 0;
		BookListActivity out = open();
		assertEquals("http://www.audio-app.example/my/userslogin?client=1", shadowOf(out).getNextStartedActivity().getStringExtra("url"));

		BaseActivity.userid = 7;
		HttpUtils.addHistory(12, 1002);
		BookListActivity books = open();
		ExpandableListView list = books.findViewById(R.id.listView);
		ExpandableListAdapter adapter = (ExpandableListAdapter) list.getExpandableListAdapter();
		// Three default groups exist before the user adds any.
		assertEquals(3, adapter.getGroupCount());
		assertEquals("小王子", adapter.getChild(0, 0).name);

		books.findViewById(R.id.add).performClick();
		enter("睡前故事");
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(4, adapter.getGroupCount());
		books.findViewById(R.id.add).performClick();
		// The same name a second time is refused with a toast.
		enter("睡前故事");
		assertEquals("书单名已存在", ShadowToast.getTextOfLatestToast());

		// the defaults get no menu, the user's own list does
		BookListActivity.CreateContextMenuListener listener = books.new CreateContextMenuListener(books);
		// Groups 0 to 2 are the defaults and get no items. Group 3, the list just added, gets two:
		// rename and delete.
		for (int group = 0; group < 4; group++) {
			ContextMenuBuilder built = new ContextMenuBuilder(books);
			listener.onCreateContextMenu(built, list, new ExpandableListView.ExpandableListContextMenuInfo(null,
					ExpandableListView.getPackedPositionForGroup(group), 0));
			assertEquals(group < 3 ? 0 : 2, built.size());
		}
		menu(books, 0, 3);
		enter("午后故事");
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("午后故事", adapter.getGroup(3).name);
		// Deleting asks for no name, so no dialog is answered and the count drops straight back to
		// 3.
		menu(books, 1, 3);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(3, adapter.getGroupCount());

		list.expandGroup(0);
		// With group 0 expanded, flat position 0 is its header and 1 its first child. The click
		// opens that track in the player, with 101 passed as the row id.
		list.performItemClick(null, 1, 101);
		Intent play = shadowOf(books).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("小王子", play.getStringExtra("sname"));
		assertEquals(101, play.getIntExtra("sid", 0));

		// the lists fail to load (the server too slow): a new list still finds its place
		BookListActivity failed;
		// The first load runs while the SiteServer lock is held, so it comes up empty.
		synchronized (SiteServer.class) {
			failed = open();
		}
		failed.findViewById(R.id.add).performClick();
		enter("午睡故事");
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// With no groups loaded, the new list becomes group 0.
		assertEquals("午睡故事", ((ExpandableListAdapter) ((ExpandableListView) failed.findViewById(R.id.listView)).getExpandableListAdapter()).getGroup(0).name);
	}
}
