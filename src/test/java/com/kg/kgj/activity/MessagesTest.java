/*
 * Opens FrageMessage from the home screen's message icon and from my assets, and reads its two
 * pages straight from the pager's adapter. list forces a measure and layout of a page's ListView
 * so its rows exist as child views; without that, getChildAt would find nothing. One test checks
 * that a system message expands on tap and that the backend marks it read once handed out. The
 * other pages through the promotions list and opens a promotion in WebService.
 */
package com.kg.kgj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.kg.kgj.R;
import com.kg.kgj.Screens;
import com.kg.kgj.adapter.MainPageAdapter;

import backend.Backend;
import backend.Member;

/** FrageMessage's two tabs, system messages (MsgSystem) and promotions (MsgActivity). */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Before
	public void setUp() throws Exception {
		Screens.backend();
	}

	private static Fragment page(Activity messages, int position) {
		ViewPager pager = (ViewPager) messages.findViewById(R.id.pager);
		// Takes the fragment from MainPageAdapter by position: 0 is system messages and 1 is
		// promotions.
		return ((MainPageAdapter) pager.getAdapter()).getItem(position);
	}

	private static ListView list(Fragment page) {
		// Called again after each data change, because new rows appear only after a new layout.
		ListView list = (ListView) page.getView().findViewById(R.id.mListView);
		// A 4000 px height leaves room for every row the tests read.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 4000);
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theSystemTabShowsTheWelcomeMessageAndExpandsIt() throws Exception {
		Member member = Screens.member("15100120060");
		Activity main = Screens.open(MainActivity.class);
		main.findViewById(R.id.meg_imageview).performClick();
		Activity messages = Screens.next(main);
		assertEquals(FrageMessage.class, messages.getClass());
		assertTrue(((android.widget.RadioButton) messages.findViewById(R.id.fragement_message_system_rbtn)).isChecked());
		ListView list = list(page(messages, 0));
		assertEquals(1, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("欢迎加入", text(row, R.id.message_title));
		assertTrue(text(row, R.id.message_content).startsWith("感谢您注册成为会员"));
		ImageView status = (ImageView) row.findViewById(R.id.read_status);
		// read_status shows the unread drawable before the tap.
		assertEquals(R.drawable.message, shadowOf(status.getDrawable()).getCreatedFromResId());
		// Collapsed, the content shows one line; a tap raises this to 16 lines and shows
		// hint_image.
		assertEquals(1, ((TextView) row.findViewById(R.id.message_content)).getMaxLines());
		list.performItemClick(row, 0, 0);
		assertEquals(16, ((TextView) row.findViewById(R.id.message_content)).getMaxLines());
		assertEquals(View.VISIBLE, row.findViewById(R.id.hint_image).getVisibility());
		// handed out once, the message now counts as read
		assertEquals("1", member.messages.get(0).getString("readstatus"));
		// Reopening fetches the list again; the backend now reports readstatus 1, so the read
		// drawable is used.
		ListView again = list(page(Screens.open(FrageMessage.class), 0));
		ImageView read = (ImageView) again.getChildAt(0).findViewById(R.id.read_status);
		assertEquals(R.drawable.read_message, shadowOf(read.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void thePromotionsTabPagesAndOpensAPromotion() throws Exception {
		Screens.member("15100120061");
		Activity main = Screens.open(MainActivity.class);
		main.findViewById(R.id.radiobutton3).performClick();
		Screens.idle(0);
		// layout_my_message on my assets opens the same screen.
		main.findViewById(R.id.layout_my_message).performClick();
		Activity messages = Screens.next(main);
		assertEquals(FrageMessage.class, messages.getClass());
		messages.findViewById(R.id.fragement_message_activity_rbtn).performClick();
		assertEquals(1, ((ViewPager) messages.findViewById(R.id.pager)).getCurrentItem());
		MsgActivity promotions = (MsgActivity) page(messages, 1);
		ListView list = list(promotions);
		// The first page holds 8 promotions, and one footer load adds the last 2, making 10.
		assertEquals(8, list.getCount());
		View first = list.getChildAt(0);
		assertEquals("新春存金送好礼", text(first, R.id.message_activity_title));
		assertEquals("2016-02-01", text(first, R.id.message_activity_beginTime));
		assertEquals("2016-02-29", text(first, R.id.message_activity_endTime));
		AbPullToRefreshView pull = (AbPullToRefreshView) promotions.getView().findViewById(R.id.message_abpulllistview);
		promotions.onFooterLoad(pull);
		assertEquals(10, list(promotions).getCount());
		// A further load finds nothing, shows the toast and leaves the list at 10.
		promotions.onFooterLoad(pull);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		assertEquals(10, list(promotions).getCount());
		list = list(promotions);
		// Tapping the first promotion starts WebService for its detail page.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = shadowOf(messages).getNextStartedActivity();
		assertEquals(WebService.class.getName(), detail.getComponent().getClassName());
		Activity web = Screens.open(detail);
		assertTrue(Screens.texts(web).contains("活动详情"));
		WebView view = (WebView) web.findViewById(R.id.webview);
		// The web view loads the backend file for that promotion.
		assertEquals(Backend.file("huodong10.html"), shadowOf(view).getLastLoadedUrl());
	}
}
