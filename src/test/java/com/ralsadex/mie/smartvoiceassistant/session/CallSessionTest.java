package com.ralsadex.mie.smartvoiceassistant.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.ralsadex.mie.smartvoiceassistant.MainApplication;
import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.util.Contact;
import com.ralsadex.mie.smartvoiceassistant.util.ContactEx;
import com.ralsadex.mie.smartvoiceassistant.view.CallView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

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

	private Activity activity;
	private RowsProvider contacts = new RowsProvider();
	private List<Message> posted = new ArrayList<Message>();
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override public void handleMessage(Message msg) { posted.add(Message.obtain(msg)); }
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		contacts.rows.add(new String[] { "张三", "138 0000 0001" });
		contacts.rows.add(new String[] { "王力", "13800000002" });
		contacts.rows.add(new String[] { "王丽华", "13800000003" });
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, contacts);
		MainApplication.mContactChange = true;
	}

	private CallSession say(CallSession session, String json) throws Exception {
		if (session == null) session = new CallSession(activity, handler);
		posted.clear();
		session.putProtocol(new JSONObject(json));
		shadowOf(Looper.getMainLooper()).idle();
		return session;
	}

	private Object obj(int what) {
		for (Message m : posted) if (m.what == what) return m.obj;
		return null;
	}

	private boolean has(int what) {
		for (Message m : posted) if (m.what == what) return true;
		return false;
	}

	private String str(int id, Object arg) {
		return activity.getString(id, arg);
	}

	private String dialed() {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CALL, started.intent.getAction());
		assertEquals(2, started.requestCode);
		return started.intent.getData().getSchemeSpecificPart();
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
		CallSession session = say(null, call("张三"));
		assertEquals("打电话给张三", obj(2003));
		assertEquals(str(R.string.session_call_to, "张三"), obj(2002));
		assertEquals(str(R.string.session_call_to, "张三"), obj(1009));
		CallView view = (CallView) obj(1013);
		assertTrue(view.findViewById(R.id.call_cancel).isClickable());
		view.findViewById(R.id.call_ok).performClick();
		assertEquals("13800000001", dialed());

		say(session, setting("confirm", "OK"));
		assertEquals("13800000001", dialed());
	}

	@Test
	public void aNumberSaidIsCalledAndAnUnknownNameIsNotFound() throws Exception {
		say(null, "{\"service\":\"cn.gardario.call\",\"text\":\"打电话给10086\",\"semantic\":{\"intent\":{\"number\":\"10086\"}}}");
		assertEquals(str(R.string.session_call_to_number, "10086"), obj(2002));
		((CallView) obj(1013)).findViewById(R.id.call_ok).performClick();
		assertEquals("10086", dialed());

		say(null, "{\"service\":\"cn.gardario.call\",\"text\":\"13912345678\",\"semantic\":{\"intent\":{\"name\":\"张三\"}}}");
		((CallView) obj(1013)).findViewById(R.id.call_ok).performClick();
		assertEquals("13912345678", dialed());

		say(null, call("赵六"));
		assertEquals(str(R.string.session_call_no_found, "赵六"), obj(2002));
		assertFalse(has(1013));
	}

	@Test
	public void cancelTappedOrSaidAndCallAgain() throws Exception {
		CallSession session = say(null, call("张三"));
		CallView view = (CallView) obj(1013);
		posted.clear();
		view.findViewById(R.id.call_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(has(2005));
		assertEquals(activity.getString(R.string.session_call_cancel), obj(2002));
		assertEquals(activity.getString(R.string.session_call_cancel), obj(1009));

		say(session, setting("confirm", "CANCEL"));
		assertTrue(has(2005));
		assertEquals(activity.getString(R.string.session_call_cancel), obj(2002));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		RowsProvider log = new RowsProvider();
		log.rows.add(new String[] { "10010", "客服" });
		ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, log);
		say(session, setting("operator", "ACT_REPLAY"));
		assertEquals(str(R.string.session_call_recall, "客服"), obj(2002));
		assertTrue(has(2005));
		assertEquals("10010", dialed());
	}

	@Test
	public void ofTwoSoundAlikeContactsTheShorterNameIsCalled() throws Exception {
		say(null, call("汪莉"));
		assertEquals(str(R.string.session_call_to, "王力"), obj(2002));
		((CallView) obj(1013)).findViewById(R.id.call_ok).performClick();
		assertEquals("13800000002", dialed());
	}

	@Test
	public void contactsAreCachedUntilTheyChangeAndMatchedBySound() {
		MainApplication.mContactChange = true;
		List<Contact> list = ContactEx.getInstance().getContactList(activity);
		MainApplication.mContactChange = false;
		contacts.rows.add(new String[] { "钟山", "13800000004" });
		assertEquals(3, ContactEx.getInstance().getContactList(activity).size());
		MainApplication.mContactChange = true;
		list = ContactEx.getInstance().getContactList(activity);
		assertEquals(4, list.size());
		assertEquals("zhongshan", list.get(3).getPinyin());

		assertEquals(1, ContactEx.search("宗山", list).size());
		assertEquals(2, ContactEx.search("王", list).size());
		assertEquals(0, ContactEx.search("李四", list).size());
	}
}
