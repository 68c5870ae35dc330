package com.ralsadex.mie.smartvoiceassistant.session;

import static com.ralsadex.mie.smartvoiceassistant.MainScreen.sessions;
import static com.ralsadex.mie.smartvoiceassistant.MainScreen.spoken;
import static com.ralsadex.mie.smartvoiceassistant.MainScreen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.ralsadex.mie.smartvoiceassistant.MainApplication;
import com.ralsadex.mie.smartvoiceassistant.MainScreen;
import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.activity.MainActivity;
import com.ralsadex.mie.smartvoiceassistant.util.Contact;
import com.ralsadex.mie.smartvoiceassistant.util.ContactEx;
import com.ralsadex.mie.smartvoiceassistant.view.CallView;
import com.ralsadex.mie.smartvoiceassistant.view.FunctionContainer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

/** Calls, said to the main screen; contacts and the call log come from content providers. */
@RunWith(RobolectricTestRunner.class)
public class CallSessionTest {

	/** Rows of name/number pairs, served for whatever two columns are asked for. */
	public static class RowsProvider extends ContentProvider {
		final List<String[]> rows = new ArrayList<String[]>();
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] r : rows) c.addRow(r);
			return c;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private RowsProvider contacts = new RowsProvider();
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		contacts.rows.add(new String[] { "张三", "138 0000 0001" });
		contacts.rows.add(new String[] { "王力", "13800000002" });
		contacts.rows.add(new String[] { "王丽华", "13800000003" });
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, contacts);
		MainApplication.mContactChange = true;
		main = MainScreen.start();
		// onResume hands the contacts to the recognizer from a thread of its own
		((Thread) field(main, "initPhone")).join();
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Says it to the main screen; an answer arriving late in say's window needs a moment more. */
	private void say(String protocol) {
		MainScreen.say(main, protocol);
		MainScreen.idle(100);
	}

	private String str(int id, Object arg) {
		return main.getString(id, arg);
	}

	private ShadowActivity.IntentForResult started;

	private String dialed() {
		started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CALL, started.intent.getAction());
		assertEquals(MainActivity.REQUEST_CALL_ACT, started.requestCode);
		return started.intent.getData().getSchemeSpecificPart();
	}

	private CallView callView() {
		for (int i = 0; i < sessions(main).getChildCount(); i++) {
			if (sessions(main).getChildAt(i) instanceof CallView) return (CallView) sessions(main).getChildAt(i);
		}
		return null;
	}

	private void tap(int id) {
		callView().findViewById(id).performClick();
		MainScreen.idle(100);
	}

	/** The session screen's texts: question, answer, then the call view's buttons if shown. */
	private String screen() {
		return texts(sessions(main)).toString();
	}

	private static String call(String name) {
		return "{\"service\":\"cn.gardario.call\",\"text\":\"打电话给" + name
				+ "\",\"semantic\":{\"intent\":{\"name\":\"" + name + "\"}}}";
	}

	private static String setting(String key, String value) {
		return "{\"service\":\"cn.gardario.setting\",\"text\":\"好\",\"semantic\":{\"intent\":{\"" + key
				+ "\":\"" + value + "\"}}}";
	}

	@Test
	public void callByNameOffersTheContactAndDialsOnOkTappedOrSaid() throws Exception {
		// every resume hands the contact names to the recognizer's user data
		contacts.rows.add(new String[] { "钟山", "13800000004" });
		MainApplication.mContactChange = true;
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		((Thread) field(main, "initPhone")).join();
		Object grammar = field(field(((MainApplication) main.getApplication()).getRecognizeEngine(), "mRecognizer"), "mGrammarStruct");
		assertTrue((Boolean) grammar.getClass().getMethod("containsItem", String.class, String.class).invoke(grammar, "Contact", "钟山"));

		say(call("张三"));
		String answer = str(R.string.session_call_to, "张三");
		assertEquals("[打电话给张三, " + answer + ", 确定, 取消]", screen());
		assertEquals(answer, spoken());
		tap(R.id.call_ok);
		assertEquals("13800000001", dialed());
		say(setting("confirm", "OK"));
		assertEquals("13800000001", dialed());

		// the call ends: back from the dialer, the main screen shows the function help again
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		MainScreen.idle(500);
		assertEquals(1, sessions(main).getChildCount());
		assertTrue(sessions(main).getChildAt(0) instanceof FunctionContainer);
	}

	@Test
	public void aNumberSaidIsCalledAndAnUnknownNameIsNotFound() throws Exception {
		say("{\"service\":\"cn.gardario.call\",\"text\":\"打电话给10086\",\"semantic\":{\"intent\":{\"number\":\"10086\"}}}");
		assertEquals(str(R.string.session_call_to_number, "10086"), spoken());
		tap(R.id.call_ok);
		assertEquals("10086", dialed());

		say("{\"service\":\"cn.gardario.call\",\"text\":\"13912345678\",\"semantic\":{\"intent\":{\"name\":\"张三\"}}}");
		tap(R.id.call_ok);
		assertEquals("13912345678", dialed());

		say(call("赵六"));
		assertEquals(str(R.string.session_call_no_found, "赵六"), spoken());
		assertNull(callView());
		assertFalse(screen().contains("确定"));
	}

	@Test
	public void cancelTappedOrSaidAndCallAgain() throws Exception {
		String cancelled = main.getString(R.string.session_call_cancel);
		say(call("张三"));
		tap(R.id.call_cancel);
		assertNull(callView());
		assertEquals("[打电话给张三, " + cancelled + "]", screen());
		assertEquals(cancelled, spoken());

		say(call("张三"));
		say(setting("confirm", "CANCEL"));
		assertNull(callView());
		assertEquals("[好, " + cancelled + "]", screen());
		assertNull(shadowOf(main).getNextStartedActivityForResult());

		RowsProvider log = new RowsProvider();
		log.rows.add(new String[] { "10010", "客服" });
		ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, log);
		say(setting("operator", "ACT_REPLAY"));
		assertTrue(screen().endsWith(str(R.string.session_call_recall, "客服") + "]"));
		assertEquals("10010", dialed());
	}

	@Test
	public void ofTwoSoundAlikeContactsTheShorterNameIsCalledButANameAsSaidComesFirst() throws Exception {
		say(call("汪莉"));
		assertEquals(str(R.string.session_call_to, "王力"), spoken());
		tap(R.id.call_ok);
		assertEquals("13800000002", dialed());

		String[] sunBing = { "孙兵", "13800000005" };
		contacts.rows.add(sunBing);
		contacts.rows.add(new String[] { "孙斌", "13800000006" });
		main.mObserver.onChange(false);
		say(call("孙兵"));
		assertEquals(str(R.string.session_call_to, "孙兵"), spoken());
		tap(R.id.call_ok);
		assertEquals("13800000005", dialed());

		contacts.rows.remove(sunBing);
		main.mObserver.onChange(false);
		say(call("孙兵"));
		assertEquals(str(R.string.session_call_to, "孙斌"), spoken());
		tap(R.id.call_ok);
		assertEquals("13800000006", dialed());
	}

	@Test
	public void contactsAreCachedUntilTheyChangeAndMatchedBySound() {
		MainApplication.mContactChange = true;
		List<Contact> list = ContactEx.getInstance().getContactList(main);
		MainApplication.mContactChange = false;
		contacts.rows.add(new String[] { "钟山", "13800000004" });
		assertEquals(3, ContactEx.getInstance().getContactList(main).size());
		MainApplication.mContactChange = true;
		list = ContactEx.getInstance().getContactList(main);
		assertEquals(4, list.size());
		assertEquals("zhongshan", list.get(3).getPinyin());

		assertEquals(1, ContactEx.search("宗山", list).size());
		assertEquals(2, ContactEx.search("王", list).size());
		assertEquals(0, ContactEx.search("李四", list).size());
	}
}
